package com.zalralix.ui.style;

import com.zalralix.util.MiOpt;

/**
 * Chart flags of a widget style.
 */
public interface MiChartStyle {

	MiOpt<Boolean> getShowLegend();

	/** Labels on pie slices. */
	MiOpt<Boolean> getShowLabels();
}
