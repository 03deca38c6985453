/*
 * Pie chart model with no data. It passes REAL to the base type, is never waiting, always reports
 * itself empty with the shared empty chart data, and takes its style from the current theme's
 * text-based field style.
 */
package com.zalralix.widgets.models.chart.pie;

import com.zalralix.api.gui.MeGuiValueType;
import com.zalralix.ui.style.MiWidgetStyle;
import com.zalralix.widgets.models.chart.McChartData;
import com.zalralix.widgets.util.McStyleManager;

public class McEmptyPieChartWidgetModel extends McAbstractPieWidgetModel {

	public McEmptyPieChartWidgetModel() {
		super(MeGuiValueType.REAL);
	}

	@Override
	public boolean isWaiting() {
		return false;
	}

	@Override
	public McChartData getModelValue() {
		return McChartData.EMPTY;
	}

	@Override
	public boolean isEmpty() {
		return true;
	}

	@Override
	public MiWidgetStyle getWidgetStyle() {
		return McStyleManager.getInstance().getTheme().getTextBasedFieldStyle();
	}

	/**
	 * Focus and Tab change nothing in a placeholder.
	 */
	@Override
	public void focusGained() {
	}

	@Override
	public void tabPressed() {
	}

	@Override
	public void shiftTabPressed() {
	}

}
