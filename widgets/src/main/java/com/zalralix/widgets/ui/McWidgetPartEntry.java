/*
 * Keeps a widget part together with its last hover state, so enter and exit callbacks fire only on
 * changes.
 */
package com.zalralix.widgets.ui;

class McWidgetPartEntry {
	private final MiWidgetPart<?> part;
	private boolean isMouseOver = false;

	public McWidgetPartEntry(final MiWidgetPart<?> part) {
		this.part = part;
	}

	/**
	 * force repeats the callback even when the state is unchanged.
	 */
	public void setMouseOver(final boolean mouseOver, final boolean force) {
		if(mouseOver && (force || !isMouseOver)) {
			part.onMouseEnter();
			isMouseOver = true;
		}
		if(!mouseOver && (force || isMouseOver)) {
			part.onMouseExit();
			isMouseOver = false;
		}
	}

	public MiWidgetPart<?> getPart() {
		return part;
	}
}
