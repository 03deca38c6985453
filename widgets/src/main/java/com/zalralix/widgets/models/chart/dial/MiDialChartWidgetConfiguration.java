/*
 * Read-only layout settings a dial chart needs: label width hints, plot and client area insets on
 * four sides, start and stop angles, minimum value spacing and a width-to-height coefficient.
 */
package com.zalralix.widgets.models.chart.dial;

import com.zalralix.widgets.models.chart.MiChartWidgetConfiguration;

public interface MiDialChartWidgetConfiguration extends MiChartWidgetConfiguration {

	int getLeftInsetWidthHint();

	int getRightInsetWidthHint();

	int getPlotInsetTop();

	int getPlotInsetLeft();

	int getPlotInsetBottom();

	int getPlotInsetRight();

	int getClientAreaInsetTop();

	int getClientAreaInsetLeft();

	int getClientAreaInsetBottom();

	int getClientAreaInsetRight();

	double getStartAngle();

	double getStopAngle();

	int getMinSpacingBetweenValues();

	double getCoefficientOfWidthToHeightRatio();

}
