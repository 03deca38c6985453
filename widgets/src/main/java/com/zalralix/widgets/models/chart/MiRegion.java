/*
 * Styled region on a chart dimension with an optional start and end.
 */
package com.zalralix.widgets.models.chart;

import com.zalralix.ui.style.MiWidgetStyle;
import com.zalralix.util.MiOpt;

public interface MiRegion {

	public MiOpt<Double> getStart();

	public MiOpt<Double> getEnd();

	public MiWidgetStyle getWidgetStyle();

}
