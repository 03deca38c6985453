/*
 * Formats decimal restriction values on top of the decimal value formatter handed to the base
 * class. It refuses the ALL_MATCHES and PREFIX operators and packs two operands, an operator and
 * the editor text into a McDecimalRestrictionGuiValue.
 */
package com.zalralix.widgets.formatters;

import com.zalralix.api.query.MeRestrictionOperator;
import com.zalralix.widgets.values.McDecimalRestrictionGuiValue;
import com.zalralix.widgets.values.MiGuiValue;
import com.zalralix.widgets.values.MiRestrictionGuiValue;

import java.math.BigDecimal;

final class McDecimalRestrictionFormatter extends McAbstractRestrictionFormatter<MiRestrictionGuiValue<BigDecimal>, MiValueFormatter<MiGuiValue<BigDecimal>, BigDecimal>, BigDecimal> {

	/**
	 * Shared instance wired to the shared decimal value formatter.
	 */
	static final MiValueFormatter<MiRestrictionGuiValue<BigDecimal>, BigDecimal> DECIMAL_RESTRICTION_FORMATTER = new McDecimalRestrictionFormatter(
			McDecimalValueFormatter.DECIMAL_VALUE_FORMATTER);

	public McDecimalRestrictionFormatter(final MiValueFormatter<MiGuiValue<BigDecimal>, BigDecimal> valueFormatter) {
		super(valueFormatter);
	}

	@Override
	protected boolean allow(final MeRestrictionOperator operator) {
		// Every other operator, null included, is allowed.
		if (operator == MeRestrictionOperator.ALL_MATCHES || operator == MeRestrictionOperator.PREFIX) {
			return false;
		}
		else {
			return true;
		}
	}

	@Override
	public McDecimalRestrictionGuiValue getRestrictionValue(MiGuiValue<BigDecimal> value1, MiGuiValue<BigDecimal> value2, MeRestrictionOperator operator,
			String editorValue) {
		return new McDecimalRestrictionGuiValue(value1, value2, operator, editorValue);
	}
}
