/*
 * Border state for header labels: every border color is blended from a fixed white base and a
 * black closed color, not from the cell background.
 */
package com.zalralix.widgets.ui.table.style;

import com.zalralix.widgets.ui.table.McCellState;

import org.eclipse.swt.graphics.RGB;

public final class McHeaderBorderState extends McBorderState {

	static final RGB DEFAULT_LABEL_RGB = new RGB(255, 255, 255);
	static final RGB DEFAULT_CLOSED_RGB = new RGB(0, 0, 0);

	public McHeaderBorderState(final McCellState cellState) {
		super(cellState, DEFAULT_LABEL_RGB, DEFAULT_CLOSED_RGB);
	}

}
