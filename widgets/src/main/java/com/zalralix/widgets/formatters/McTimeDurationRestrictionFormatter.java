/*
 * Builds time-duration restriction values for the GUI, using the shared time-duration value
 * formatter for the operands. ALL_MATCHES and PREFIX are refused, and every other operator is
 * allowed. getRestrictionValue simply wraps the operands, the operator and the editor text in a
 * time-duration restriction value.
 */
package com.zalralix.widgets.formatters;

import com.zalralix.api.query.MeRestrictionOperator;
import com.zalralix.widgets.values.McTimeDuration;
import com.zalralix.widgets.values.McTimeDurationRestrictionGuiValue;
import com.zalralix.widgets.values.MiGuiValue;
import com.zalralix.widgets.values.MiRestrictionGuiValue;

final class McTimeDurationRestrictionFormatter extends
		McAbstractRestrictionFormatter<MiRestrictionGuiValue<McTimeDuration>, MiValueFormatter<MiGuiValue<McTimeDuration>, McTimeDuration>, McTimeDuration> {

	/**
	 * Shared instance built on the single time-duration value formatter.
	 */
	final static MiValueFormatter<MiRestrictionGuiValue<McTimeDuration>, McTimeDuration> TIME_DURATION_RESTRICTION_FORMATTER = new McTimeDurationRestrictionFormatter(
			McTimeDurationValueFormatter.TIME_DURATION_VALUE_FORMATTER);

	public McTimeDurationRestrictionFormatter(final MiValueFormatter<MiGuiValue<McTimeDuration>, McTimeDuration> valueFormatter) {
		super(valueFormatter);
	}

	@Override
	protected boolean allow(final MeRestrictionOperator operator) {
		// Matching-style operators make no sense for durations, so only these two are refused.
		return operator != MeRestrictionOperator.ALL_MATCHES && operator != MeRestrictionOperator.PREFIX;
	}

	@Override
	public McTimeDurationRestrictionGuiValue getRestrictionValue(final MiGuiValue<McTimeDuration> value1, final MiGuiValue<McTimeDuration> value2,
			final MeRestrictionOperator operator, final String editorValue) {
		return new McTimeDurationRestrictionGuiValue(value1, value2, operator, editorValue);
	}

}
