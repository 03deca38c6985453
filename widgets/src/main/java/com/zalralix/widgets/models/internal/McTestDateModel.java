/*
 * A test date field built on McTestTextModel with the date data type. It converts between the
 * stored GUI value and a Calendar in both directions. Every other date feature, such as tooltips,
 * week selection, popups and grid context, returns a fixed value or does nothing.
 */
package com.zalralix.widgets.models.internal;

import com.zalralix.api.data.type.McDateDataType;
import com.zalralix.ui.attributes.MeSelectionPeriod;
import com.zalralix.ui.style.MiWidgetStyle;
import com.zalralix.util.McOpt;
import com.zalralix.util.McText;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.widgets.models.MiDateWidgetModel;
import com.zalralix.widgets.util.McStyleManager;
import com.zalralix.widgets.values.McDateGuiValue;
import com.zalralix.widgets.values.MiGuiValue;

import java.util.Calendar;

public class McTestDateModel<S extends MiGuiValue<Calendar>> extends McTestTextModel<S, Calendar>
		implements
			MiDateWidgetModel {

	public McTestDateModel(S initialValue, boolean mandatory, boolean closed) {
		// The short form creates a non-link field.
		this(initialValue, mandatory, closed, false);
	}

	public McTestDateModel(S initialValue, boolean mandatory, boolean closed, boolean isLink) {
		super(McDateDataType.get(), initialValue, mandatory, closed, isLink);
	}

	@Override
	public Calendar getGuiValueAsCalendar() {
		// Reads the valid value out of the current model value.
		return getModelValue().getValidValue();
	}

	@Override
	public void setGuiValueAsCalendar(Calendar value) {
		// Wraps the Calendar in a McDateGuiValue and stores it through an unchecked cast to S.
		setModelValue((S)new McDateGuiValue(value));
	}

	@Override
	public void enableGridContext() {
		// No-op
	}

	@Override
	public void disableDateGridContext() {
		// No-op
	}

	@Override
	public MiText resolveToolTip(MiGuiValue<Calendar> value) {
		return McText.empty();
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
	public MiWidgetStyle resolveWidgetStyle(MiGuiValue<Calendar> value) {
		// Returns the theme's calendar style regardless of the value given.
		return McStyleManager.getInstance().getTheme().getCalendarStyle();
	}

	@Override
	public boolean isAutoSelection() {
		return false;
	}

	@Override
	public boolean isDateFieldVisible() {
		return true;
	}

	@Override
	public void openPopup() {
		// No op
	}

	@Override
	public void doAdvancedSearch(boolean isSearchRow) {

	}

	@Override
	public void endEditing() {}

}
