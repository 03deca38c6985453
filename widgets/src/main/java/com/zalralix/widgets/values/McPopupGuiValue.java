/*
 * A GUI value that wraps a popup selection and sends visitors to the popup callback. It counts as
 * empty when it holds no popup or when the popup's own isEmpty is true.
 */
package com.zalralix.widgets.values;

import com.zalralix.util.MiKey;
import com.zalralix.util.MiText;

public final class McPopupGuiValue extends McAbstractGuiValue<MiPopupValue> {

	public McPopupGuiValue(final MiPopupValue value) {
		super(value);
	}

	public McPopupGuiValue(final MiPopupValue value, final Object editorValue) {
		super(value, editorValue);
	}

	public McPopupGuiValue(final Object invalidValue) {
		super(invalidValue);
	}

	public static McPopupGuiValue createInvalid(final Object invalidValue, final MiText validationMessage) {
		final McPopupGuiValue guiValue = new McPopupGuiValue(invalidValue);
		guiValue.setValidationMessage(validationMessage);
		return guiValue;
	}

	@Override
	public <R> R accept(final MiGuiValueVisitor<R> visitor) {
		return visitor.visitPopup(this);
	}

	@Override
	public boolean isEmpty() {
		// The null check runs first, so isEmpty is only called on the popup when a value is
		// present.
		if (getValidValue() == null || getValidValue().isEmpty()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Wraps the type's nil selection instead of null, so the popup type is kept. The wrapped popup
	 * still reports isEmpty, because its ordinal is the nil ordinal.
	 */
	public static McPopupGuiValue createEmptyValue(final MiKey typeName) {
		return new McPopupGuiValue(McPopupValue.empty(typeName));
	}
}
