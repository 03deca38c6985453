/*
 * BigDecimal GUI value with numeric editor comparison, plus a valid-value comparison that ignores
 * scale after placing nulls first.
 */
package com.zalralix.widgets.values;

import com.zalralix.util.MiText;

import java.math.BigDecimal;

public final class McDecimalGuiValue extends McAbstractNumberGuiValue<BigDecimal> {

	public final static McDecimalGuiValue EMPTY = new McDecimalGuiValue();

	private McDecimalGuiValue() {
		super();
	}

	public McDecimalGuiValue(BigDecimal value) {
		super(value);
	}

	public McDecimalGuiValue(BigDecimal value, Object editorValue) {
		super(value, editorValue);
	}

	public McDecimalGuiValue(Object invalidValue) {
		super(invalidValue);
	}

	/**
	 * Builds an invalid value from raw input alone and attaches the validation message.
	 */
	public static McDecimalGuiValue createInvalid(Object invalidValue, MiText validationMessage) {
		McDecimalGuiValue guiValue = new McDecimalGuiValue(invalidValue);
		guiValue.setValidationMessage(validationMessage);
		return guiValue;
	}

	@Override
	protected int compareValidValues(MiGuiValue<BigDecimal> other) {
		if (getValidValue() == null && other.getValidValue() == null) {
			return EQUAL;
		}
		else if (getValidValue() == null && other.getValidValue() != null) {
			return BEFORE;
		}
		else if (getValidValue() != null && other.getValidValue() == null) {
			return AFTER;
		}
		else {
			// Trailing zeros are stripped before comparing, so 1.50 and 1.5 compare EQUAL;
			// together with the editor trimming, McDecimalGuiValue values for "1.50" and "1.5" are
			// equal.
			BigDecimal editorValue = getValidValue().stripTrailingZeros();
			BigDecimal otherEditorValue = other.getValidValue().stripTrailingZeros();
			// BigDecimal.compareTo returns -1, 0 or 1, matching the BEFORE, EQUAL and AFTER
			// constants.
			return editorValue.compareTo(otherEditorValue);
		}
	}

	@Override
	public <R> R accept(MiGuiValueVisitor<R> visitor) {
		return visitor.visitDecimal(this);
	}
}
