/*
 * Builds time-of-day restriction values for the GUI, using the shared time value formatter for
 * Calendar operands. ALL_MATCHES and PREFIX are refused, and every other operator is allowed.
 * getRestrictionValue wraps the operands, the operator and the editor text in a time restriction
 * value.
 */
package com.zalralix.widgets.formatters;

import com.zalralix.api.query.MeRestrictionOperator;
import com.zalralix.widgets.values.McTimeRestrictionGuiValue;
import com.zalralix.widgets.values.MiGuiValue;
import com.zalralix.widgets.values.MiRestrictionGuiValue;

import java.util.Calendar;

final class McTimeRestrictionFormatter
		extends
		McAbstractRestrictionFormatter<MiRestrictionGuiValue<Calendar>, MiValueFormatter<MiGuiValue<Calendar>, Calendar>, Calendar> {
	/**
	 * Shared instance built on the single time value formatter.
	 */
	final static MiValueFormatter<MiRestrictionGuiValue<Calendar>, Calendar> TIME_RESTRICTION_FORMATTER = new McTimeRestrictionFormatter(
			McTimeValueFormatter.TIME_VALUE_FORMATTER);

	public McTimeRestrictionFormatter(final MiValueFormatter<MiGuiValue<Calendar>, Calendar> valueFormatter) {
		super(valueFormatter);
	}

	@Override
	protected boolean allow(final MeRestrictionOperator operator) {
		// The same refusal as for durations, since these operators do not apply to times.
		return operator != MeRestrictionOperator.ALL_MATCHES && operator != MeRestrictionOperator.PREFIX;
	}

	@Override
	public McTimeRestrictionGuiValue getRestrictionValue(
			final MiGuiValue<Calendar> value1,
			final MiGuiValue<Calendar> value2,
			final MeRestrictionOperator operator,
			final String editorValue) {
		return new McTimeRestrictionGuiValue(value1, value2, operator, editorValue);
	}

}
