/*
 * Background state for header labels that hands McBackgroundState a fixed white base and a black
 * closed color instead of theme-derived values.
 */
package com.zalralix.widgets.ui.table.style;

import com.zalralix.widgets.ui.table.McCellState;

import org.eclipse.swt.graphics.RGB;

public final class McHeaderBackgroundState extends McBackgroundState {

	static final RGB DEFAULT_LABEL_RGB = new RGB(255, 255, 255);
	static final RGB DEFAULT_CLOSED_RGB = new RGB(0, 0, 0);

	public McHeaderBackgroundState(final McCellState cellState) {
		super(cellState, DEFAULT_LABEL_RGB, DEFAULT_CLOSED_RGB);
	}

}
