/*
 * Dial chart model contract that adds a configuration and a required dimension, and narrows the
 * model value to McChartData.
 */
package com.zalralix.widgets.models.chart.dial;

import com.zalralix.widgets.models.chart.McChartData;
import com.zalralix.widgets.models.chart.MiChartWidgetModel;
import com.zalralix.widgets.models.chart.MiDimension;

public interface MiDialChartWidgetModel extends MiChartWidgetModel {

	MiDialChartWidgetConfiguration getConfiguration();

	MiDimension getDimension();

	@Override
	McChartData getModelValue();

}
