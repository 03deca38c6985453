/*
 * Marks pie chart models as their own kind of chart widget model and adds no members.
 */
package com.zalralix.widgets.models.chart.pie;

import com.zalralix.widgets.models.chart.MiChartWidgetModel;

public interface MiPieChartWidgetModel extends MiChartWidgetModel {

}
