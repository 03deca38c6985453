/*
 * Maps Booleans to text: parsing yields TRUE only for text Boolean.parseBoolean accepts as true,
 * and formatting shows the localised true or false labels.
 */
package com.zalralix.widgets.formatters;

import com.zalralix.ui.messages.McUITexts;
import com.zalralix.widgets.util.McFormatParameters;
import com.zalralix.widgets.util.MiFormatParameters;
import com.zalralix.widgets.values.McBooleanGuiValue;
import com.zalralix.widgets.values.MiGuiValue;

final class McBooleanValueFormatter implements MiValueFormatter<MiGuiValue<Boolean>, Boolean> {
	static final MiValueFormatter<MiGuiValue<Boolean>, Boolean> BOOLEAN_VALUE_FORMATTER = new McBooleanValueFormatter();

	@Override
	public MiGuiValue<Boolean> stringToValue(final String string) throws McParseException {
		return Boolean.parseBoolean(string) ? McBooleanGuiValue.TRUE : McBooleanGuiValue.FALSE;
	}

	@Override
	public String valueToString(final MiGuiValue<Boolean> value) {
		return valueToString(value, McFormatParameters.getDefault());
	}

	/**
	 * An empty value formats as "", so getValidValue is unboxed only for non-empty values.
	 */
	@Override
	public String valueToString(final MiGuiValue<Boolean> value, MiFormatParameters formatParameters) {
		if (!value.isEmpty()) {
			return value.getValidValue() ? McUITexts.searchRowComboTrueOption().asString() : McUITexts.searchRowComboFalseOption().asString();
		}
		return "";
	}

}
