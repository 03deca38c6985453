/*
 * A tool item control whose preferred size is the width and height fixed at construction, whatever
 * the hints or content; it is created as not compactible, and compact and restore do nothing.
 */
package com.zalralix.widgets.tabs.toolbar;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;

public class FixedSizeToolItemControl extends AbstractToolItemControl {

	private final int width;
	private final int height;

	public FixedSizeToolItemControl(final Composite parent,
			final int width, final int height) {
		super(parent,false);
		this.width = width;
		this.height = height;
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		return new Point(width, height);
	}

	//A fixed size tool item is always shown.
	@Override
	public void compact() {}
	
	@Override
	public void restore() {}
}
