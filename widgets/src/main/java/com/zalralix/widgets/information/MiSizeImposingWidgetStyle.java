/*
 * Pairs a widget style with optional font and height settings, each getter returning an MiOpt that
 * may be empty.
 */
package com.zalralix.widgets.information;

import com.zalralix.ui.style.MiWidgetStyle;
import com.zalralix.util.MiOpt;

public interface MiSizeImposingWidgetStyle {
	MiWidgetStyle getWidgetStyle();

	MiOpt<String> getFontName();

	MiOpt<Integer> getFontHeight();

	MiOpt<Boolean> isBold();

	MiOpt<Boolean> isItalic();

	MiOpt<Boolean> isUnderline();

	MiOpt<Integer> getHeight();
}
