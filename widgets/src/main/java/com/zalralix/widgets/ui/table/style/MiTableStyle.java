/*
 * Contract a table uses to get colors: cell and label colors from a cell state, border colors by
 * direction and state, and selected or hover backgrounds from an optional base color.
 */
package com.zalralix.widgets.ui.table.style;

import com.zalralix.util.MiOpt;
import com.zalralix.widgets.ui.table.McCellState;

import org.eclipse.swt.graphics.RGB;

public interface MiTableStyle {

	RGB getCellBackgroundColor(McCellState cellState);

	RGB getCellBorderColor(int direction, McCellState cellState);

	RGB getLabelBorderColor(int direction, McCellState cellState);

	RGB getCellForegroundColor(McCellState cellState);

	RGB getDefaultBackgroundRo();

	RGB getLabelColor(McCellState cellState);

	RGB getSelectedBackgroundColor(MiOpt<RGB> backgroundBase);

	RGB getHoverBackgroundColor(MiOpt<RGB> backgroundBase);


}
