/*
 * Placeholder date picker model that keeps no date: setting a date, caret updates, focus requests,
 * state-change notifications, and popup or search calls are all ignored. Text, style and delegated
 * state come from McEmptyAbstractPickerModel. The date-specific queries return fixed answers: no
 * selection period, no week selection, no maximum length and an undefined tooltip.
 */
package com.zalralix.widgets.models.empty;

import com.zalralix.ui.attributes.MeSelectionPeriod;
import com.zalralix.ui.style.MiWidgetStyle;
import com.zalralix.util.McOpt;
import com.zalralix.util.McText;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.widgets.models.MeDirection;
import com.zalralix.widgets.models.MiDateWidgetModel;
import com.zalralix.widgets.values.MiGuiValue;

import java.util.Calendar;

@edu.umd.cs.findbugs.annotations.SuppressWarnings(value="ACEM_ABSTRACT_CLASS_EMPTY_METHODS", justification="Intentionally empty in empty model")
public class McEmptyDatePickerModel extends McEmptyAbstractPickerModel implements MiDateWidgetModel {

	public McEmptyDatePickerModel(final MiWidgetStyle widgetStyle) {
		super(widgetStyle);
	}

	@Override
	public Calendar getGuiValueAsCalendar() {
		// Returns a new Calendar set to the current time on every call, so unlike
		// McEmptyCalendarModel it never yields null, and changes made to it are not kept.
		return Calendar.getInstance();
	}

	/**
	 * The given date is dropped, so getGuiValueAsCalendar keeps returning the current time.
	 */
	@Override
	public void setGuiValueAsCalendar(final Calendar dateToSet) {
	}

	@Override
	public void updateCaretPosition(final int newCaretPosition) {
	}

	@Override
	public int getFieldCaretPosition() {
		return 0;
	}

	@Override
	public boolean isWaiting() {
		return false;
	}

	@Override
	public void updateCaretPosition() {
	}

	@Override
	public void closeStateChanged() {
	}

	@Override
	public void mandatoryStateChanged() {
	}

	@Override
	public void valueChanged(final boolean isTriggeredByUserAction) {
	}

	@Override
	public void waitingStateChanged() {
	}

	@Override
	public void shadowTitleChanged() {
	}

	@Override
	public String getId() {
		// Every instance has an empty id, so ids cannot tell these models apart.
		return "";
	}

	@Override
	public MiText getTooltip() {
		return McText.undefined();
	}

	@Override
	public MiText resolveToolTip(final MiGuiValue<Calendar> value) {
		return McText.undefined();
	}

	@Override
	public MiList<Calendar> getCurrentWeekSelection() {
		return McTypeSafe.emptyList();
	}

	@Override
	public MiOpt<MeSelectionPeriod> getSelectionPeriod() {
		return McOpt.none();
	}

	/**
	 * The value is ignored, and every date gets the constructor's style.
	 */
	@Override
	public MiWidgetStyle resolveWidgetStyle(final MiGuiValue<Calendar> value) {
		return getWidgetStyle();
	}

	@Override
	public void endEditing() {
	}

	@Override
	public void selectionChanged() {
	}

	@Override
	public boolean isAutoSelection() {
		return false;
	}

	@Override
	public boolean isDateFieldVisible() {
		// Always true, whereas McEmptyCalendarModel takes this flag from its constructor.
		return true;
	}

	@Override
	public void enableGridContext() {
	}

	@Override
	public void disableDateGridContext() {
	}

	@Override
	public void acquireFocus(final MeDirection direction) {
	}

	@Override
	public void acquireFocusWithoutSelection() {
	}

	@Override
	public void widgetStyleChanged() {
	}

	@Override
	public MiOpt<Integer> getMaxLength() {
		return McOpt.none();
	}

	@Override
	public void openPopup() {
	}

	@Override
	public void touch() {
	}

	@Override
	public boolean wasTouched() {
		return false;
	}

	@Override
	public void untouch() {
	}

	@Override
	public void doAdvancedSearch(final boolean useRecord) {
	}

}
