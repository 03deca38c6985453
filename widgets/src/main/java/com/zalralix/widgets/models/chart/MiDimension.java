package com.zalralix.widgets.models.chart;

import com.zalralix.ui.style.MiWidgetStyle;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.MiList;

/**
 * Axis description for one chart dimension: range, label step, number format, regions and style.
 */
public interface MiDimension {
	/**
	 * Returns the minimum value on this dimension
	 *
	 * @return minimum value
	 */
	public MiOpt<Double> getStart();

	/**
	 * Returns the maximum value on this dimension
	 *
	 * @return maximum value
	 */
	public MiOpt<Double> getEnd();

	/**
	 * Returns step width for axis labels. Empty result indicates that all labels have to be shown.
	 *
	 * @return step width
	 */
	public MiOpt<Double> getStep();

	/**
	 * Number format for labels on this dimension
	 *
	 * @return number format
	 */
	public MiNumberFormat getNumberFormat();

	/**
	 * Styled value ranges on this dimension. Each region may leave its start or end undefined.
	 */
	public MiList<? extends MiRegion> getRegions();

	public MiWidgetStyle getWidgetStyle();
}
