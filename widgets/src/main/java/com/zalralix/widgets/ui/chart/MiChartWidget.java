/*
 * A widget type bound to a chart model type that adds no members.
 */
package com.zalralix.widgets.ui.chart;

import com.zalralix.widgets.MiWidget;
import com.zalralix.widgets.models.chart.MiChartWidgetModel;

public interface MiChartWidget<MODEL extends MiChartWidgetModel> extends MiWidget {

}
