/*
 * Restriction formatter for Long amounts that reuses the shared amount value formatter for every
 * operand. It refuses the ALL_MATCHES and PREFIX operators and builds McAmountRestrictionGuiValue
 * nodes.
 */
package com.zalralix.widgets.formatters;

import com.zalralix.api.query.MeRestrictionOperator;
import com.zalralix.widgets.values.McAmountRestrictionGuiValue;
import com.zalralix.widgets.values.MiGuiValue;
import com.zalralix.widgets.values.MiRestrictionGuiValue;

final class McAmountRestrictionFormatter extends McAbstractRestrictionFormatter<MiRestrictionGuiValue<Long>, MiValueFormatter<MiGuiValue<Long>, Long>, Long> {

	static final MiValueFormatter<MiRestrictionGuiValue<Long>, Long> AMOUNT_RESTRICTION_FORMATTER = new McAmountRestrictionFormatter(
			McAmountValueFormatter.AMOUNT_VALUE_FORMATTER);

	public McAmountRestrictionFormatter(final MiValueFormatter<MiGuiValue<Long>, Long> valueFormatter) {
		super(valueFormatter);
	}

	/**
	 * A false result here makes stringToValue fail with the unsupported-operator message at
	 * position 0.
	 */
	@Override
	protected boolean allow(final MeRestrictionOperator operator) {
		if (operator == MeRestrictionOperator.ALL_MATCHES || operator == MeRestrictionOperator.PREFIX) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Narrows the return type; assembleValue sets the complex flag on the result afterwards.
	 */
	@Override
	public McAmountRestrictionGuiValue getRestrictionValue(final MiGuiValue<Long> value1, final MiGuiValue<Long> value2, final MeRestrictionOperator operator, final String editorValue) {
		return new McAmountRestrictionGuiValue(value1, value2, operator, editorValue);
	}

}
