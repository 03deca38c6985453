/*
 * Basic widget model whose value is chart data, reported together with its GUI value type.
 */
package com.zalralix.widgets.models.chart;

import com.zalralix.api.gui.MeGuiValueType;
import com.zalralix.widgets.models.MiBasicWidgetModel;

public interface MiChartWidgetModel extends MiBasicWidgetModel {
	McChartData getModelValue();
	MeGuiValueType getGuiType();
}
