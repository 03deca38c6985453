/*
 * Holds a numeric amount as a Long, with number-aware editor comparison inherited from the numeric
 * base class.
 */
package com.zalralix.widgets.values;

import com.zalralix.util.MiText;

public final class McAmountGuiValue extends McAbstractNumberGuiValue<Long> {

	/**
	 * Shared instance with both valid and editor value null, so isEmpty and isValid are both true.
	 */
	public final static McAmountGuiValue EMPTY = new McAmountGuiValue();

	private McAmountGuiValue() {
		super();
	}

	public McAmountGuiValue(Long value) {
		super(value);
	}

	public McAmountGuiValue(Long value, Object editorValue) {
		super(value, editorValue);
	}

	public McAmountGuiValue(Object invalidValue) {
		super(invalidValue);
	}

	/**
	 * Builds a value holding only the raw input, so isValid is false, then attaches the message
	 * explaining why.
	 */
	public static McAmountGuiValue createInvalid(Object invalidValue, MiText validationMessage) {
		McAmountGuiValue guiValue = new McAmountGuiValue(invalidValue);
		guiValue.setValidationMessage(validationMessage);
		return guiValue;
	}

	@Override
	public <R> R accept(MiGuiValueVisitor<R> visitor) {
		return visitor.visitAmount(this);
	}
}
