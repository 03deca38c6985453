/*
 * Joins the chart-widget contract for the dial chart model with the general widget interface, and
 * adds no members.
 */
package com.zalralix.widgets.ui.chart.dial;

import com.zalralix.widgets.MiZalralixWidget;
import com.zalralix.widgets.models.chart.dial.MiDialChartWidgetModel;
import com.zalralix.widgets.ui.chart.MiChartWidget;

public interface MiDialChartWidget extends MiChartWidget<MiDialChartWidgetModel>, MiZalralixWidget {

}
