/*
 * Date picker model that exchanges its value as a Calendar and resolves style and tooltip per
 * calendar value. It also reports the current week selection and an optional selection period, and
 * switches its grid context on and off. OPEN_POPUP is a shared change id labelled for opening the
 * popup.
 */
package com.zalralix.widgets.models;

import com.zalralix.ui.attributes.MeSelectionPeriod;
import com.zalralix.ui.style.MiWidgetStyle;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.listener.McSimpleChangeId;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.widgets.values.MiGuiValue;

import java.util.Calendar;

public interface MiDateWidgetModel extends MiPickerModel {

	public static final McSimpleChangeId OPEN_POPUP = new McSimpleChangeId("Open popup");

	Calendar getGuiValueAsCalendar();
	void setGuiValueAsCalendar(Calendar newValue);
	MiWidgetStyle resolveWidgetStyle(MiGuiValue<Calendar> calendar);
	MiText resolveToolTip(MiGuiValue<Calendar> calendar);
	MiList<Calendar> getCurrentWeekSelection();
	MiOpt<MeSelectionPeriod> getSelectionPeriod();

	void openPopup();
	@Override
	void endEditing();

	boolean isAutoSelection();
	boolean isDateFieldVisible();
	void enableGridContext();
	void disableDateGridContext();
}
