/*
 * GUI value for a time held as a Calendar. It can be built valid, optionally with a separate
 * editor value, or invalid from raw input, and createInvalid adds a validation message. Visitors
 * dispatch to visitTime.
 */
package com.zalralix.widgets.values;

import com.zalralix.util.MiText;

import java.util.Calendar;

public final class McTimeGuiValue extends McAbstractGuiValue<Calendar> {

	/**
	 * Uses the no-argument superclass constructor, leaving value and editor value at its defaults.
	 */
	public static final McTimeGuiValue EMPTY = new McTimeGuiValue();

	private McTimeGuiValue() {
	}

	public McTimeGuiValue(final Calendar value) {
		super(value);
	}

	public McTimeGuiValue(final Calendar value, final Object editorValue) {
		super(value, editorValue);
	}

	public McTimeGuiValue(final Object invalidValue) {
		super(invalidValue);
	}

	public static McTimeGuiValue createInvalid(final Object invalidValue, final MiText validationMessage) {
		final McTimeGuiValue guiValue = new McTimeGuiValue(invalidValue);
		guiValue.setValidationMessage(validationMessage);
		return guiValue;
	}

	@Override
	public <R> R accept(final MiGuiValueVisitor<R> visitor) {
		return visitor.visitTime(this);
	}

}
