package com.zalralix.widgets.models.chart;

/**
 * Place holder for chart widget specific configuration data (individual for each type of chart)
 */
public interface MiChartWidgetConfiguration {

}
