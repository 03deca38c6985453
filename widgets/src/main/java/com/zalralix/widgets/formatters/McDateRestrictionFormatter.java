/*
 * Restriction formatter for Calendar dates that handles each operand with the shared date value
 * formatter and builds McDateRestrictionGuiValue nodes.
 */
package com.zalralix.widgets.formatters;

import com.zalralix.api.query.MeRestrictionOperator;
import com.zalralix.widgets.values.McDateRestrictionGuiValue;
import com.zalralix.widgets.values.MiGuiValue;
import com.zalralix.widgets.values.MiRestrictionGuiValue;

import java.util.Calendar;

final class McDateRestrictionFormatter extends McAbstractRestrictionFormatter<MiRestrictionGuiValue<Calendar>, MiValueFormatter<MiGuiValue<Calendar>, Calendar>, Calendar> {

	static final MiValueFormatter<MiRestrictionGuiValue<Calendar>, Calendar> DATE_RESTRICTION_FORMATTER = new McDateRestrictionFormatter(
			McDateValueFormatter.DATE_VALUE_FORMATTER);

	public McDateRestrictionFormatter(final MiValueFormatter<MiGuiValue<Calendar>, Calendar> valueFormatter) {
		super(valueFormatter);
	}

	@Override
	protected boolean allow(final MeRestrictionOperator operator) {
		if (operator == MeRestrictionOperator.ALL_MATCHES || operator == MeRestrictionOperator.PREFIX) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	public McDateRestrictionGuiValue getRestrictionValue(final MiGuiValue<Calendar> value1, final MiGuiValue<Calendar> value2, final MeRestrictionOperator operator, final String editorValue) {
		return new McDateRestrictionGuiValue(value1, value2, operator, editorValue);
	}

}
