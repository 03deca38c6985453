/*
 * Concrete background state for ordinary cells, built from the cell state alone.
 */
package com.zalralix.widgets.ui.table.style;

import com.zalralix.widgets.ui.table.McCellState;

public final class McCellBackgroundState extends McBackgroundState {

	public McCellBackgroundState(final McCellState cellState) {
		super(cellState);
	}

}
