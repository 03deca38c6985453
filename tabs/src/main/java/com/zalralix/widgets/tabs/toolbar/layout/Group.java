/*
 * Base for a set of tool item controls that are laid out and compacted together. Each group
 * carries an order that decides its position when groups are sorted. Subclasses define how the set
 * compacts, restores and reports its size.
 */
package com.zalralix.widgets.tabs.toolbar.layout;

import com.zalralix.widgets.tabs.toolbar.ToolItemControl;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;

public abstract class Group implements Comparable<Group> {
	/**
	 * Stays -1 until it is set, so groups that are never ordered compare equal to each other.
	 */
	private int order = -1;

	protected final List<ToolItemControl> controls = new LinkedList<ToolItemControl>();

	public void add(ToolItemControl control) {
		controls.add(control);
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public Control[] getControls() {
		return controls.toArray(new Control[controls.size()]);
	}

	@Override
	public int compareTo(Group layoutGroup) {
		if (layoutGroup.getOrder() == getOrder()) {
			return 0;
		}
		int thisOrder = order;
		int anotherOrder = layoutGroup.getOrder();
		// Example: order 2 against order 5 gives -1. Lower orders sort first, which GroupLayout
		// uses to pick the groups it compacts first.
		return thisOrder < anotherOrder ? -1 : (thisOrder == anotherOrder ? 0 : 1);
	}

	/**
	 * Subclasses return true when nothing is left to compact. MultiGroup always returns true.
	 */
	protected abstract boolean compact();

	protected abstract void restore();

	protected abstract Point getSize();
}
