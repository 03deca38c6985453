/*
 * SWT layout that places groups of tool item controls left to right in a single row, each centred
 * vertically. Each pass first restores every group. It then compacts groups in ascending order
 * until the row fits, and finally positions the controls each group returns. Two lists hold the
 * same groups: insertion order drives measuring and placement, and sorted order drives which group
 * compacts next.
 */
package com.zalralix.widgets.tabs.toolbar.layout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

public final class GroupLayout extends Layout {

	private final List<Group> layoutGroups = new ArrayList<Group>();
	private final List<Group> sortedGroups = new ArrayList<Group>();

	private int spacing = 0;
	private final int horizontalMargin = 5, verticalMargin = 3;

	private static final int BOTTOM_BORDER = 1;

	@Override
	public void layout(Composite parent, boolean flush) {
		Rectangle area = parent.getClientArea();
		// A client area with zero width or height skips the whole pass, so controls keep their
		// last bounds.
		if (area.isEmpty()) {
			return;
		}

		// reset group to be visible/not compacted
		restoreLayoutGroups();

		// calculate group sizes based on allocated area
		compactGroups(area);

		// place controls within groups
		layoutControls(parent, area);
	}

	@Override
	protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
		// Measures every child of the composite directly rather than going through the groups, so
		// hidden or compacted state in the groups plays no part here.
		Control[] children = composite.getChildren();

		int height = 0, width = 0;

		if (children.length < 1) {
			return new Point(width, height);
		}

		for (int i = 0; i < children.length; i++) {
			Control control = children[i];
			Point prefferedSize = control.computeSize(SWT.DEFAULT, SWT.DEFAULT);

			// Spacing goes only between children. Children 20 and 30 wide with spacing 2 give 52,
			// plus margins 10, for 62.
			width += prefferedSize.x + (i == children.length - 1 ? 0 : spacing);
			height = Math.max(height, prefferedSize.y);
		}

		// One extra pixel is added below for the bottom border line.
		return new Point(width + horizontalMargin * 2, height + verticalMargin * 2 + BOTTOM_BORDER);
	}

	private void layoutControls(Composite parent, Rectangle area) {
		int x = horizontalMargin + area.x;

		for (Iterator<Group> groupsIterator = layoutGroups.iterator(); groupsIterator.hasNext();) {
			for (Control groupControl : groupsIterator.next().getControls()) {
				Point controlSize = groupControl.computeSize(SWT.DEFAULT, SWT.DEFAULT);
				// Centred vertically: an area 30 high and a control 22 high put the control 4
				// pixels below area.y.
				groupControl.setLocation(x, area.y + (area.height - controlSize.y) / 2);
				groupControl.setSize(controlSize);
				x += controlSize.x + spacing;
			}
		}
	}

	private void compactGroups(Rectangle area) {
		// Room is rechecked before each compaction, so compaction stops as soon as the row fits.
		// Each group is compacted at most once per pass. If every group has been compacted,
		// placement goes ahead even when the row is still too wide.
		for (Iterator<Group> iterator = sortedGroups.iterator(); (iterator.hasNext() && !isEnoughRoom(area));) {
			iterator.next().compact();
		}
	}

	private void restoreLayoutGroups() {
		for (Group layoutGroup : layoutGroups) {
			layoutGroup.restore();
		}
	}

	private boolean isEnoughRoom(Rectangle area) {
		int x = horizontalMargin + area.x;
		for (Group layoutGroup : layoutGroups) {
			int groupWidth = layoutGroup.getSize().x;
			x += groupWidth;
			// Example: area x 0, width 100, margin 5, spacing 2, groups 40 and 50 wide. After the
			// first group x is 45, and 50 fits. After the second, x is 47+50=97, and 97+5=102
			// exceeds 100, so the answer is false.
			if (x + horizontalMargin > area.x + area.width) {
				return false;
			}
			x += spacing;
		}
		return true;
	}

	public void setHorizontalSpacing(int spacing) {
		this.spacing = spacing;
	}

	/**
	 * Sorting after each add keeps sortedGroups ordered. Collections.sort is stable, so groups
	 * with equal order keep the order they were added in.
	 */
	public void add(Group layoutGroup) {
		layoutGroups.add(layoutGroup);
		sortedGroups.add(layoutGroup);
		Collections.sort(sortedGroups);
	}
}
