/*
 * An Integer GUI value that holds a valid number (optionally with an editor value) or an invalid
 * raw input, and that sends visitors to the integer callback.
 */
package com.zalralix.widgets.values;

import com.zalralix.util.MiText;

public final class McIntegerGuiValue extends McAbstractNumberGuiValue<Integer> {
	public static final McIntegerGuiValue EMPTY = new McIntegerGuiValue();

	private McIntegerGuiValue() {
		// nil value
	}

	public McIntegerGuiValue(final Integer value) {
		super(value);
	}

	public McIntegerGuiValue(final Integer value, final Object editorValue) {
		super(value, editorValue);
	}

	public McIntegerGuiValue(final Object invalidValue) {
		super(invalidValue);
	}

	/**
	 * Builds an invalid value from raw input and attaches the message that explains the failure.
	 * The message is set after construction because no constructor accepts one.
	 */
	public static McIntegerGuiValue createInvalid(final Object invalidValue, final MiText validationMessage) {
		final McIntegerGuiValue guiValue = new McIntegerGuiValue(invalidValue);
		guiValue.setValidationMessage(validationMessage);
		return guiValue;
	}

	@Override
	public <R> R accept(final MiGuiValueVisitor<R> visitor) {
		return visitor.visitInteger(this);
	}

}
