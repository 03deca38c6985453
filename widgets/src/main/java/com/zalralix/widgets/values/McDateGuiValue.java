/*
 * Calendar GUI value whose toString shows raw input when the value is empty or invalid, and a
 * year-month-day form otherwise.
 */
package com.zalralix.widgets.values;

import com.zalralix.util.MiText;

import java.util.Calendar;

public final class McDateGuiValue extends McAbstractGuiValue<Calendar> {

	public final static McDateGuiValue EMPTY = new McDateGuiValue();

	private McDateGuiValue() {
		super();
	}

	public McDateGuiValue(Calendar value) {
		super(value);
	}

	public McDateGuiValue(Calendar value, Object editorValue) {
		super(value, editorValue);
	}

	public McDateGuiValue(Object invalidValue) {
		super(invalidValue);
	}

	/**
	 * Keeps only the raw input, so isValid is false, and attaches the message explaining why.
	 */
	public static McDateGuiValue createInvalid(Object invalidValue, MiText validationMessage) {
		McDateGuiValue guiValue = new McDateGuiValue(invalidValue);
		guiValue.setValidationMessage(validationMessage);
		return guiValue;
	}

	@Override
	public <R> R accept(MiGuiValueVisitor<R> visitor) {
		return visitor.visitDate(this);
	}

	@Override
	public String toString() {
		StringBuilder buffer = new StringBuilder();
		if (!isValid() || isEmpty()) {
			// An empty value appends its null editor value, which prints as "null".
			buffer.append(getEditorValue());
		}
		else {
			Calendar c = getValidValue();
			// Calendar.MONTH is zero-based, so a March date prints with month 2.
			buffer.append(c.get(Calendar.YEAR)).append("-").append(c.get(Calendar.MONTH)).append("-").append(c.get(Calendar.DAY_OF_MONTH));
		}
		return buffer.toString();
	}
}
