/*
 * Renders value picker column headers whose height follows the font plus the picker's top header
 * margin, with text centred vertically and the background taken from the picker grid's bottom
 * gradient colour.
 */
package com.zalralix.widgets.ui.valuepicker;

import com.zalralix.ui.style.McColor;
import com.zalralix.ui.style.McWidgetStyle;
import com.zalralix.widgets.models.table.MiTableWidgetColumnModel;
import com.zalralix.widgets.ui.table.McCellState;
import com.zalralix.widgets.ui.table.renderers.McColumnHeaderRenderer;
import com.zalralix.widgets.util.McStyleManager;
import com.zalralix.widgets.util.McValuePickerGridStyle;

import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;

final class McPickerColumnHeaderRenderer extends McColumnHeaderRenderer {

	McPickerColumnHeaderRenderer(MiTableWidgetColumnModel columnModel) {
		super(columnModel);
	}

	@Override
	public Point computeSize(GC gc, int wHint, int hHint, Object value) {
		// Width comes from the base renderer; only the height is replaced, e.g. font height 15 and
		// margin 6 give 21.
		Point point = super.computeSize(gc, wHint, hHint, value);
		/*
		 * Set the height according to the font height plus the picker's top header margin.
		 */
		point.y = gc.getFontMetrics().getHeight() + McStyleManager.getInstance().getValuePickerGridStyle().getTopHeaderMargin();
		return point;
	}

	/**
	 * Example: bounds y 0, header height 21 and font height 15 give 0 + 10 - 7 = 3, using integer
	 * division.
	 */
	@Override
	protected int getCenterAlignmentY(GC gc) {
		/*
		 * Center the text vertically within the header height.
		 */
		return getBounds().y + super.getHeaderHeight() / 2 - gc.getFontMetrics().getHeight() / 2;
	}

	@Override
	protected McCellState getColumnHeaderState(GridColumn gridColumn) {

		McCellState cellState = super.getColumnHeaderState(gridColumn);

		/*
		 * Use the bottom gradient color of the picker grid as the header background.
		 */
		RGB foregroundRgb = McValuePickerGridStyle.getInstance(gridColumn.getDisplay()).getBottomGradient().getRGB();

		// Replaces any style set by the base state with one that defines only the background
		// colour.
		McWidgetStyle.McBuilder builder = McWidgetStyle.McBuilder.newInstance().backgroundColor(McColor.rgb(foregroundRgb.red, foregroundRgb.green, foregroundRgb.blue));
		cellState.setCellStyle(builder.build());
		return cellState;
	}

}
