/*
 * A tab of a PTabFolder that registers itself with the folder when constructed. It keeps per-tab
 * state: a content control, a tooltip, close, visibility, busy and focus flags, and its tool
 * items. Most setters store the value and then call parent.updateTabItem so the folder can refresh
 * the tab. Visibility and tool-item changes reach the folder's content and tool area only when
 * this item is selected. Disposing the item disposes its tool items, and each tool item's dispose
 * listener removes it from the list.
 */
package com.zalralix.widgets.tabs;

import com.zalralix.ui.presentation.MePresentationPart;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.TypedListener;
import org.eclipse.swt.widgets.Widget;

/**
 *         A PTabItem is a selectable user interface object
 *         corresponding to a tab for a page in a PTabFolder.
 */
public final class PTabItem extends Item {
	private final List<PToolItem> toolItems = new LinkedList<PToolItem>();
	private Control content;
	private final PTabFolder parent;
	private String tooltipText;
	private boolean isCloseEnabled = true;
	private boolean isVisible = true;
	private boolean isBusy;
	private boolean isFocused;

	public PTabItem(PTabFolder parent) {
		this(parent, SWT.NONE, McOpt.<MePresentationPart> none());
	}

	public PTabItem(PTabFolder parent, int style, MiOpt<MePresentationPart> presentationPart) {
		// Only the style bits in the mask reach Item. The folder creates the tab before the
		// dispose listener is registered.
		super(parent, style & 0x10004c9);
		this.parent = parent;
		parent.createTabItem(this, presentationPart);
		addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				onDispose();
			}
		});
	}

	@Override
	public void setText(String text) {
		super.setText(text);
		parent.updateTabItem(this);
	}

	/**
	 * Needs a non-null control. The new layout data replaces any the caller set, and exclude keeps
	 * the folder's layout from sizing the control. Unlike most setters, this one does not call
	 * updateTabItem.
	 */
	public void setControl(Control control) {
		this.content = control;
		// when setting a new control, make sure it's not visible already
		final GridData controlLayoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
		controlLayoutData.exclude = true;
		this.content.setLayoutData(controlLayoutData);
		this.content.setVisible(false);
	}

	public Control getControl() {
		return content;
	}

	public PTabFolder getContainer() {
		return parent;
	}

	public void setTooltipText(String tooltip) {
		this.tooltipText = tooltip;
		parent.updateTabItem(this);
	}

	@Override
	public void setImage(Image image) {
		super.setImage(image);
		parent.updateTabItem(this);
	}

	public void setCloseEnabled(boolean isEnabled) {
		this.isCloseEnabled = isEnabled;
		parent.updateTabItem(this);
	}

	public boolean isCloseEnabled() {
		return isCloseEnabled;
	}

	public String getTooltipText() {
		return tooltipText;
	}

	/**
	 * Returns the live list, not a copy. Items added to it directly lack the dispose listener that
	 * createToolItem installs.
	 */
	public List<PToolItem> getToolItems() {
		return toolItems;
	}

	/**
	 * The listener is attached before the tool item joins the list. Adding the same tool item
	 * twice lists it twice, with two listeners.
	 */
	public void createToolItem(final PToolItem toolItem) {
		toolItem.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				toolItems.remove(toolItem);
				// Only the selected item's tool items are on show. A removed item has index -1; its
				// tools are cleared here only when no item is left to select.
				if (getContainer().getSelectionIndex() == getContainer().indexOf(PTabItem.this) || getContainer().getItemCount() == 0) {
					getContainer().updateToolItems(PTabItem.this);
				}
			}
		});
		toolItems.add(toolItem);
	}

	public Widget getWidget() {
		return this;
	}

	/**
	 * One TypedListener wraps the listener for mouse down, up and double-click. A null listener
	 * raises SWT.ERROR_NULL_ARGUMENT.
	 */
	public void addMouseListener(MouseListener mouseListener) {
		checkWidget();
		if (mouseListener == null) {
			SWT.error(SWT.ERROR_NULL_ARGUMENT);
		}
		TypedListener typedListener = new TypedListener(mouseListener);
		addListener(SWT.MouseDown, typedListener);
		addListener(SWT.MouseUp, typedListener);
		addListener(SWT.MouseDoubleClick, typedListener);
	}

	public void removeMouseListener(MouseListener mouseListener) {
		checkWidget();
		if (mouseListener == null) {
			SWT.error(SWT.ERROR_NULL_ARGUMENT);
		}
		// Passing the raw listener removes the TypedListener wrapping it for each event.
		removeListener(SWT.MouseDown, mouseListener);
		removeListener(SWT.MouseUp, mouseListener);
		removeListener(SWT.MouseDoubleClick, mouseListener);
	}

	public void setVisible(boolean isVisible) {
		boolean oldVisibleState = this.isVisible;

		// The selection index is read before any change. Calling with the current visibility
		// returns without a refresh.
		int selectionIndex = parent.getSelectionIndex();
		if (oldVisibleState == isVisible) {
			return;
		}

		this.isVisible = isVisible;
		parent.updateTabItem(this);

		if (selectionIndex <= -1) {
			// there's no selected item -> nothing to do here
			return;
		}

		// For an item that is not selected, only the tab is refreshed.
		if (parent.getItem(selectionIndex) != this) {
			return;
		}

		// this item is the selected item
		getContainer().updateToolItems(this);
		Control tabContent = getControl();
		if (tabContent != null && !tabContent.isDisposed()) {
			// excludes the current tab item control from layouting,
			// as otherwise the folder's layouting will make it visible
			// even though it should not be.
			final GridData tabContentLayoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
			// Hiding the selected tab sets exclude to true and hides its content; showing it
			// reverses both. The folder is then laid out again.
			tabContentLayoutData.exclude = !isVisible();
			tabContent.setLayoutData(tabContentLayoutData);
			tabContent.setVisible(isVisible());
		}
		getContainer().layout();
	}

	public boolean isVisible() {
		return isVisible;
	}

	/**
	 * Iterates over a copy because each tool item's dispose listener removes it from toolItems
	 * while the loop is still running.
	 */
	private void onDispose() {
		// will dispose all tool items and remove itself from list
		List<PToolItem> toolItemsCopy = new ArrayList<PToolItem>(toolItems);
		for (PToolItem toolItem : toolItemsCopy) {
			if (toolItem != null && !toolItem.isDisposed()) {
				toolItem.dispose();
			}
		}
	}

	public void select() {
		parent.select(this, null);
	}

	/**
	 * Sets the focus flag, switches the folder to focus mode, scrolls the folder to this tab and
	 * refreshes it. retrieveFocus reverses the flag and the mode in the same order.
	 */
	public void setFocus() {
		isFocused = true;
		parent.setFocusMode(true);
		parent.scrollTo(this);
		parent.updateTabItem(this);
	}

	public void retrieveFocus() {
		isFocused = false;
		parent.setFocusMode(false);
		parent.scrollTo(this);
		parent.updateTabItem(this);
	}

	public boolean isFocused() {
		return isFocused;
	}

	public void setBusy(boolean isBusy) {
		this.isBusy = isBusy;
		parent.updateTabItem(this);
	}

	public boolean isBusy() {
		return isBusy;
	}

	/**
	 * Sorts the live list in place by PToolItem's natural order, without refreshing the folder.
	 */
	public void sortToolItems() {
		Collections.sort(toolItems);
	}

	/**
	 * Looked up from the folder on each call.
	 */
	public Control getTabControl() {
		return parent.getTabControl(this);
	}
}
