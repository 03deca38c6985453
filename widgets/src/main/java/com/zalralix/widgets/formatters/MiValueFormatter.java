package com.zalralix.widgets.formatters;

import com.zalralix.widgets.util.MiFormatParameters;
import com.zalralix.widgets.values.MiGuiValue;

/**
 * Converts between text and GUI values of one kind. stringToValue expects "" rather than null for
 * an empty value.
 */
public interface MiValueFormatter<S extends MiGuiValue<T>, T> {
	
	/**
	 * Parses the valueString and creates the corresponding GuiValue
	 * @param valueString must not be null. Use the empty string as empty values.
	 * @return the corresponding GuiValue. 
	 */
	S stringToValue(final String valueString) throws McParseException;
	
	/**
	 * Converts the value to a String.
	 * @param value - may not be null
	 * @param formatParameters 
	 * @return the String value. The field <i>isEditMode</i> must be included in the formatting.
	 */
	String valueToString(final S value, final MiFormatParameters formatParameters);

	/**
	 * Converts the value to a String.
	 * @param value - may not be null
	 * @return the String value.
	 */
	String valueToString(final S value);
	
}
