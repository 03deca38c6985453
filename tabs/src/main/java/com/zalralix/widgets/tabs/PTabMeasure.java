package com.zalralix.widgets.tabs;

/**
 * The margins and spacings of a tab control, in pixels, and the style of the minimize button.
 * Immutable, so one measure is shared by all tabs of a folder.
 */
public class PTabMeasure {
	private final int leftMargin;
	private final int rightMargin;
	private final int topMargin;
	private final int bottomMargin;
	private final int iconTextDistance;
	private final int textCloseDistance;
	private final TabMinimizeStyle minimizeStyle;

	public PTabMeasure(final int leftMargin, final int rightMargin, final int topMargin, final int bottomMargin, final int iconTextDistance,
		final int textCloseDistance, final TabMinimizeStyle minimizeStyle) {
		this.leftMargin = leftMargin;
		this.rightMargin = rightMargin;
		this.topMargin = topMargin;
		this.bottomMargin = bottomMargin;
		this.iconTextDistance = iconTextDistance;
		this.textCloseDistance = textCloseDistance;
		this.minimizeStyle = minimizeStyle;
	}

	public int getLeftMargin() {
		return this.leftMargin;
	}

	public int getRightMargin() {
		return this.rightMargin;
	}

	public int getTopMargin() {
		return this.topMargin;
	}

	public int getBottomMargin() {
		return this.bottomMargin;
	}

	public int getIconTextDistance() {
		return this.iconTextDistance;
	}

	public int getTextCloseDistance() {
		return this.textCloseDistance;
	}

	public TabMinimizeStyle getMinimizeStyle() {
		return this.minimizeStyle;
	}
}
