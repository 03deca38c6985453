package com.zalralix.ui.style;

import com.zalralix.util.typesafe.MiList;

/**
 * The series colours of a chart: the background colour of each style, used in order.
 */
public interface MiWidgetStylePalette {

	MiList<MiWidgetStyle> getStyles();
}
