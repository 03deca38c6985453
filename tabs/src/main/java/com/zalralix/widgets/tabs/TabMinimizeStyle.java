/*
 * Minimize control styles, each with a padding and a fixed pixel size: a 9x9 minus sign or a 16x16
 * dock icon.
 */
package com.zalralix.widgets.tabs;

import org.eclipse.swt.graphics.Point;

public enum TabMinimizeStyle {
	MinusSign(4, new Point(9, 9)),
	DockIcon(0, new Point(16, 16));

	private final int padding;
	private final Point size;

	private TabMinimizeStyle(int padding, Point size) {
		this.padding = padding;
		this.size = size;
	}

	int getPadding() {
		return this.padding;
	}

	public Point getSize() {
		return this.size;
	}
}
