/*
 * Group mixing group tool items with the single items that follow them. Compacting compacts each
 * visible compactible control and collapses expanded collapsible groups. Items after a group are
 * hidden unless that group is neither collapsed nor collapsible. Restoring re-expands collapsible
 * groups and resets visibility. Size and control list count only visible, undisposed controls, so
 * both follow the current state.
 */
package com.zalralix.widgets.tabs.toolbar.layout;

import com.zalralix.widgets.tabs.toolbar.GroupToolItemControl;
import com.zalralix.widgets.tabs.toolbar.SingleToolItemControl;
import com.zalralix.widgets.tabs.toolbar.ToolItemControl;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;

public final class MultiGroup extends Group {

	/**
	 * Defaults to 0 until setSpacing is called.
	 */
	private int spacing;

	@Override
	public boolean compact() {
		// Tracks the most recent group item seen. Items before any group see null and are hidden.
		GroupToolItemControl currentGroup = null;
		for (Object element : controls) {
			ToolItemControl control = (ToolItemControl) element;
			if (control.isCompactible() && !control.isCompacted() && control.isVisible()) {
				control.compact();
			}

			if (control instanceof GroupToolItemControl) {
				currentGroup = (GroupToolItemControl) control;
				// Only collapsible groups that are currently expanded are collapsed, and they are
				// kept visible.
				if (isDynamiclyCollapsibleGroupToolItem(currentGroup)) {
					((GroupToolItemControl) control).setCollapsed(true);
					control.setVisible(true);
				}
			} else {
				// Group items that do not match the test above keep their visibility. Only
				// non-group items are shown or hidden here.
				control.setVisible(isNeverCollapsedGroupToolItem(currentGroup));
			}
		}
		return true;
	}

	@Override
	public void restore() {
		for (Object element : controls) {
			ToolItemControl control = (ToolItemControl) element;
			// Disposed widgets throw on setVisible, so they are skipped.
			if (control.isDisposed()) {
				continue;
			}
			if (control instanceof GroupToolItemControl) {
				GroupToolItemControl currentGroup = (GroupToolItemControl) control;
				if (isDynamiclyCollapsedGroupToolItem(currentGroup)) {
					currentGroup.setCollapsed(false);
				}
			}

			// After this, only single tool items and groups that are collapsed but not collapsible
			// are visible. An expanded collapsible group is hidden here, because its collapsed
			// flag was just cleared.
			control.setVisible(isSingleToolItem(control) || isCollapsedToolItem(control));
			control.restore();
		}
	}

	private boolean isDynamiclyCollapsibleGroupToolItem(GroupToolItemControl control) {
		return (control.isCollapsible() && !control.isCollapsed());
	}

	private boolean isDynamiclyCollapsedGroupToolItem(GroupToolItemControl control) {
		return (control.isCollapsible() && control.isCollapsed());
	}

	private boolean isAlwaysCollapsedGroupToolItem(GroupToolItemControl control) {
		return (control.isCollapsed() && !control.isCollapsible());
	}

	private boolean isNeverCollapsedGroupToolItem(GroupToolItemControl control) {
		// The null check covers items that come before any group.
		return (control != null && !control.isCollapsed() && !control.isCollapsible());
	}

	private boolean isCollapsedToolItem(ToolItemControl control) {
		return (control instanceof GroupToolItemControl && isAlwaysCollapsedGroupToolItem((GroupToolItemControl) control));
	}

	private boolean isSingleToolItem(ToolItemControl control) {
		return (control instanceof SingleToolItemControl);
	}

	@Override
	public Point getSize() {
		int x = 0, y = 0;
		for (Object element : controls) {
			Control control = (Control) element;
			if (control.isDisposed() || !control.getVisible()) {
				continue;
			}
			Point controlSize = control.computeSize(SWT.DEFAULT, SWT.DEFAULT);
			// Spacing is added after each control and taken off once at the end. For example,
			// widths 20 and 30 with spacing 4 give 54-4=50. With no visible controls the width is
			// minus the spacing.
			x += controlSize.x + spacing;
			y = Math.max(y, controlSize.y);
		}
		return new Point(x - spacing, y);
	}

	@Override
	public Control[] getControls() {
		// Overrides the base version so GroupLayout places only visible, undisposed controls.
		List visibleControls = new LinkedList();
		for (int i = 0; i < controls.size(); i++) {
			Control control = (Control) controls.get(i);
			if (control.isDisposed() || !control.getVisible()) {
				continue;
			}
			visibleControls.add(control);
		}
		return (Control[]) visibleControls.toArray(new Control[visibleControls.size()]);
	}

	public void setSpacing(int spacing) {
		this.spacing = spacing;
	}
}
