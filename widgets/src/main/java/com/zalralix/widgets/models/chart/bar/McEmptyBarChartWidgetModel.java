/*
 * Supplies a placeholder bar chart model with fixed answers: it always reports empty and never
 * waiting, and returns the shared empty chart data and no dimension. Its style is the chart style
 * of the current theme, and its value type is REAL.
 */
package com.zalralix.widgets.models.chart.bar;

import com.zalralix.api.gui.MeGuiValueType;
import com.zalralix.ui.style.MiWidgetStyle;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;
import com.zalralix.widgets.models.chart.McAbstractChartWidgetModel;
import com.zalralix.widgets.models.chart.McChartData;
import com.zalralix.widgets.models.chart.MiDimension;
import com.zalralix.widgets.util.McStyleManager;

public class McEmptyBarChartWidgetModel extends McAbstractChartWidgetModel implements MiBarChartWidgetModel {

	public McEmptyBarChartWidgetModel() {
		super(MeGuiValueType.REAL);
	}

	@Override
	public MiWidgetStyle getWidgetStyle() {
		// The theme is looked up on every call, so a theme change in the style manager shows on
		// the next call.
		return McStyleManager.getInstance().getTheme().getChartStyle();
	}

	@Override
	public McChartData getModelValue() {
		return McChartData.EMPTY;
	}

	@Override
	public MiOpt<MiDimension> getDimension() {
		return McOpt.none();
	}

	@Override
	public boolean isWaiting() {
		return false;
	}

	@Override
	public boolean isEmpty() {
		return true;
	}

}
