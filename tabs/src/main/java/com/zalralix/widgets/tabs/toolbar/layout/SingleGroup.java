/*
 * Group built around a single tool item control. Each compact call compacts at most one control,
 * searching from the end of the list, and the group's size is that of its first control.
 */
package com.zalralix.widgets.tabs.toolbar.layout;

import com.zalralix.widgets.tabs.toolbar.ToolItemControl;

import java.util.ListIterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;

public final class SingleGroup extends Group {

	public SingleGroup(ToolItemControl control) {
		add(control);
	}

	@Override
	public boolean compact() {
		// Walks from last to first. It returns false right after compacting one control, and true
		// only when no compactible, uncompacted control is left.
		for (ListIterator iterator = controls.listIterator(controls.size()); iterator.hasPrevious();) {
			ToolItemControl toolItemControl = (ToolItemControl) iterator.previous();
			if (toolItemControl.isCompactible() && !toolItemControl.isCompacted()) {
				toolItemControl.compact();
				return false;
			}
		}
		return true;
	}

	@Override
	public void restore() {
		for (Object element : controls) {
			((ToolItemControl) element).restore();
		}
	}

	@Override
	protected Point getSize() {
		// Needs at least one control, which the constructor always adds. Index 0 is that
		// constructor control.
		return getControls()[0].computeSize(SWT.DEFAULT, SWT.DEFAULT);
	}
}
