/*
 * Groups the styles for each kind of widget, with one getter per field, label, picker, container,
 * table and chart kind, plus a font height lookup by size hint.
 */
package com.zalralix.widgets.util;

import com.zalralix.ui.attributes.MeSizeHint;
import com.zalralix.ui.style.MiWidgetStyle;

public interface MiWidgetTheme {

	MiWidgetStyle getTextBasedFieldStyle();

	MiWidgetStyle getMultilineTextFieldStyle();

	MiWidgetStyle getLabelStyle();

	MiWidgetStyle getMultilineLabelStyle();

	MiWidgetStyle getValuePickerStyle();

	MiWidgetStyle getMultilineValuePickerStyle();

	MiWidgetStyle getPopupPickerStyle();

	MiWidgetStyle getDatePickerStyle();

	MiWidgetStyle getCheckBoxStyle();

	MiWidgetStyle getCalendarStyle();

	MiWidgetStyle getGroupStyle();

	MiWidgetStyle getPaneStyle();

	MiWidgetStyle getTableStyle();

	/**
	 * The result is a boxed Integer, so unboxing it directly throws if an implementation returns
	 * null.
	 */
	Integer getFontHeightBySizeHint(final MeSizeHint lines);

	MiWidgetStyle getChartStyle();

}
