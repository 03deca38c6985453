/*
 * Extends the chart model contract with an optional dimension, which the empty bar model leaves
 * unset.
 */
package com.zalralix.widgets.models.chart.bar;

import com.zalralix.util.MiOpt;
import com.zalralix.widgets.models.chart.MiChartWidgetModel;
import com.zalralix.widgets.models.chart.MiDimension;

public interface MiBarChartWidgetModel extends MiChartWidgetModel {

	MiOpt<MiDimension> getDimension();

}
