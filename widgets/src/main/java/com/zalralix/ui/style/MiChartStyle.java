package com.zalralix.ui.style;

import com.zalralix.util.MiOpt;

/**
 * Chart settings of a widget style.
 */
public interface MiChartStyle {

	MiOpt<Boolean> getShowLegend();

	/** Labels on pie slices and bars. */
	MiOpt<Boolean> getShowLabels();

	MiOpt<Boolean> getShowGridLines();

	MiOpt<McColor> getGridLinesColor();

	MiOpt<MeOrientation> getChartOrientation();

	/** Chart text angle in degrees; 0.0 is horizontal. */
	MiOpt<Double> getTextOrientation();
}
