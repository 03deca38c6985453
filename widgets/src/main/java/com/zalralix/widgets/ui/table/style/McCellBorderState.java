/*
 * Concrete border state for ordinary cells, using the cell background and the theme's closed
 * color.
 */
package com.zalralix.widgets.ui.table.style;

import com.zalralix.widgets.ui.table.McCellState;

public final class McCellBorderState extends McBorderState {

	public McCellBorderState(final McCellState cellState) {
		super(cellState);
	}


}
