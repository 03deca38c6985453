/*
 * Pie-chart widget contract: a chart widget bound to a pie-chart model that is also a common
 * widget.
 */
package com.zalralix.widgets.ui.chart.pie;

import com.zalralix.widgets.MiZalralixWidget;
import com.zalralix.widgets.models.chart.pie.MiPieChartWidgetModel;
import com.zalralix.widgets.ui.chart.MiChartWidget;

public interface MiPieChartWidget extends MiChartWidget<MiPieChartWidgetModel>, MiZalralixWidget {

}
