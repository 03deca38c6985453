/*
 * Lists the kinds of GUI widget a model can be shown as, with two checks that group the calendar
 * kinds and the chart kinds.
 */
package com.zalralix.widgets.models;

public enum MeGuiWidgetType {
	CHECKBOX,
	LABELED_CHECKBOX,
	DROPDOWN_CHECKBOX,
	CALENDAR_WITH_INPUT_FIELD,
	CALENDAR_WITHOUT_INPUT_FIELD,
	DATE_PICKER,
	TEXT_FIELD,
	LONG_TEXT_FIELD,
	COMBO_TEXT_FIELD_POSTFIX,
	COMBO_TEXT_FIELD_PREFIX,
	COMBO_TEXT_FIELD_CURRENCY,
	PASSWORD_TEXT_FIELD,
	VALUE_PICKER,
	POPUP_FIELD,
	LINK_LABEL_NO_ICON,
	LINK_LABEL_PREFIX_ICON,
	LINK_LABEL_POSTFIX_ICON,
	LABEL,
	DIAL_CHART,
	BAR_CHART,
	PIE_CHART;

	/**
	 * True only for the two calendar kinds; DATE_PICKER does not count.
	 */
	public boolean isCalendar() {
		if(this == CALENDAR_WITH_INPUT_FIELD || this == CALENDAR_WITHOUT_INPUT_FIELD) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isChart() {
		if(this == DIAL_CHART || this == BAR_CHART || this == PIE_CHART) {
			return true;
		} else {
			return false;
		}
	}
}
