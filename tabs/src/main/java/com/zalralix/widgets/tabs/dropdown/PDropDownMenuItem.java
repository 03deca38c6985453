/*
 * Holds the state one dropdown row is drawn from: text and image from Item plus checked, enabled
 * and colour settings. It joins its menu's item list when constructed and leaves it on dispose.
 * The menu reads these getters when it opens, so changes appear at the next open. Selection
 * listeners get the SWT.Selection events the menu sends when an enabled row is clicked.
 */
package com.zalralix.widgets.tabs.dropdown;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.TypedListener;

public final class PDropDownMenuItem extends Item {
	private boolean isChecked;

	private Color background;

	private Color foreground;

	private boolean isEnabled = true;

	private final PDropDownMenu menu;

	public PDropDownMenuItem(PDropDownMenu menu) {
		// Parent widget is the menu's control, so the item belongs to that control's display.
		super(menu.getControl(), 0);
		this.menu = menu;
		this.menu.createItem(this);
	}

	public boolean isChecked() {
		return this.isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public Color getBackground() {
		// An unset colour falls back to the list system colour of the current display, looked up
		// on each call.
		return this.background == null ? Display.getCurrent().getSystemColor(SWT.COLOR_LIST_BACKGROUND) : this.background;
	}

	public void setBackground(Color color) {
		this.background = color;
	}

	public Color getForeground() {
		return this.foreground == null ? Display.getCurrent().getSystemColor(SWT.COLOR_LIST_FOREGROUND) : this.foreground;
	}

	public void setForeground(Color color) {
		this.foreground = color;
	}

	public boolean isEnabled() {
		return this.isEnabled;
	}

	public void setEnabled(boolean isEnabled) {
		this.isEnabled = isEnabled;
	}

	public void addSelectionListener(SelectionListener listener) {
		checkWidget();
		if (listener == null) {
			SWT.error(SWT.ERROR_NULL_ARGUMENT);
		}
		TypedListener typedListener = new TypedListener(listener);
		// Registered for both Selection and DefaultSelection; the menu fires only Selection.
		addListener(SWT.Selection, typedListener);
		addListener(SWT.DefaultSelection, typedListener);
	}

	public void removeSelectionListener(SelectionListener listener) {
		checkWidget();
		if (listener == null) {
			SWT.error(SWT.ERROR_NULL_ARGUMENT);
		}
		// Passes the listener itself; SWT matches it against the one wrapped in the TypedListener.
		removeListener(SWT.Selection, listener);
		removeListener(SWT.DefaultSelection, listener);
	}

	@Override
	public void dispose() {
		// Leaves the menu's list first, so a later open no longer shows this row.
		this.menu.removeItem(this);
		super.dispose();
	}
}
