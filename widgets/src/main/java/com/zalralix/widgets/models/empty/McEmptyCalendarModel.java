/*
 * Placeholder date model for a calendar widget that holds a date value but reports itself empty,
 * not closed, not mandatory and never waiting. It starts with the current date, accepts new values
 * through setModelValue or setGuiValueAsCalendar, and fires VALUE_CHANGED when the value changes,
 * while caret, popup, search and grid-context calls do nothing. Its style falls back to the
 * theme's calendar style when none is given.
 */
package com.zalralix.widgets.models.empty;

import com.zalralix.ui.attributes.MeSelectionPeriod;
import com.zalralix.ui.messages.McUITexts;
import com.zalralix.ui.style.MeTextJustification;
import com.zalralix.ui.style.MiWidgetStyle;
import com.zalralix.util.McOpt;
import com.zalralix.util.McText;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.widgets.models.McAbstractTextModel;
import com.zalralix.widgets.models.MiDateWidgetModel;
import com.zalralix.widgets.ui.link.McLink;
import com.zalralix.widgets.util.McStyleManager;
import com.zalralix.widgets.values.McDateGuiValue;
import com.zalralix.widgets.values.MiGuiValue;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class McEmptyCalendarModel extends McAbstractTextModel<MiGuiValue<Calendar>, Calendar> implements MiDateWidgetModel {
	private final boolean isDateFieldVisible;
	private static final String INVALID_VALUE = "invalid";
	private final MiWidgetStyle widgetStyle;
	/**
	 * Never null: it starts as the current date, and setModelValue replaces null or empty input
	 * with McDateGuiValue.EMPTY.
	 */
	private MiGuiValue<Calendar> value;
	/**
	 * Calendar handed out by getGuiValueAsCalendar and updated in place on each call.
	 */
	private Calendar calVal;

	public McEmptyCalendarModel(final MiWidgetStyle widgetStyle, final boolean isDateFieldVisible) {
		this.isDateFieldVisible = isDateFieldVisible;
		final Calendar c = new GregorianCalendar();
		this.value = new McDateGuiValue(c);
		this.calVal = value.getValidValue();
		if(widgetStyle == null) {
			this.widgetStyle = McStyleManager.getInstance().getTheme().getCalendarStyle();
		}
		else {
			this.widgetStyle = widgetStyle;
		}
	}

	@Override
	public MiGuiValue<Calendar> getModelValue() {
		return value;
	}

	@Override
	public void setModelValue(final MiGuiValue<Calendar> value) {
		// Equal values are ignored, so no event fires for them.
		if(!this.value.equalsTS(value)) {
			if(value == null || value.isEmpty()) {
				this.value = McDateGuiValue.EMPTY;
			}
			else {
				this.value = value;
			}
			fireSimpleChanged(VALUE_CHANGED);
		}
	}

	@Override
	public Calendar getGuiValueAsCalendar() {
		if(!value.isEmpty() && value.isValid()) {
			// Recreated when the held calendar is null, for example after
			// setGuiValueAsCalendar(null).
			if(calVal == null) {
				calVal = new GregorianCalendar();
			}
			// Copies the time into the held instance, so every call returns the same object, and
			// callers that keep it see it change on the next call.
			calVal.setTime(value.getValidValue().getTime());
			return calVal;
		}
		else {
			// An empty or invalid value gives null rather than a calendar.
			return null;
		}
	}

	@Override
	public void setGuiValueAsCalendar(final Calendar value) {
		// The caller's Calendar itself is kept, so a later getGuiValueAsCalendar writes into that
		// object.
		calVal = value;
		setModelValue(new McDateGuiValue(value));
		// Fires unconditionally, so a changed value gives two VALUE_CHANGED events, one from
		// setModelValue and one here.
		fireSimpleChanged(VALUE_CHANGED);
	}

	@Override
	public boolean isValueValid() {
		if(INVALID_VALUE.equals(getModelValue().getValidValue())) {
			return false;
		}
		return getModelValue().isValid();
	}

	@Override
	public boolean isEmpty() {
		// Reports empty even while a date is held.
		return true;
	}

	@Override
	public String getId() {
		return "";
	}

	@Override
	public MiWidgetStyle getWidgetStyle() {
		return widgetStyle;
	}

	@Override
	public boolean isClosed() {
		return false;
	}

	@Override
	public boolean isMandatory() {
		return false;
	}

	@Override
	public boolean isWaiting() {
		return false;
	}

	@Override
	public void shiftTabPressed() {
	}

	@Override
	public void tabPressed() {
	}

	@Override
	public void focusGained() {
	}

	@Override
	public MeTextJustification getDefaultTextAlignment() {
		return MeTextJustification.CENTER;
	}

	@Override
	public int getFieldCaretPosition() {
		return 0;
	}

	@Override
	public void updateCaretPosition(final int position) {
		// Intentionally empty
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
		return this.isDateFieldVisible;
	}

	@Override
	public void enableGridContext() {
	}

	@Override
	public void disableDateGridContext() {
	}

	@Override
	public MiText getShadowTitle() {
		// Shown as the hint text in place of a date.
		return McText.text(McUITexts.getCalendarNoDateSelected().asString());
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
	public MiList<McLink> getLinks(final boolean editable, final boolean isFocused) {
		return McTypeSafe.emptyList();
	}

	@Override
	public void doAdvancedSearch(final boolean useRecord) {
	}
}
