/*
 * GUI value holding a McTimeDuration: it is built from a parsed duration, or from raw invalid
 * input with an optional validation message, and it dispatches visitors to visitTimeDuration.
 */
package com.zalralix.widgets.values;

import com.zalralix.util.MiText;

import java.math.BigDecimal;

public final class McTimeDurationGuiValue extends McAbstractGuiValue<McTimeDuration> {

	public static final McTimeDurationGuiValue EMPTY = new McTimeDurationGuiValue();

	private McTimeDurationGuiValue() {
	}

	public McTimeDurationGuiValue(final McTimeDuration value) {
		super(value);
	}

	public McTimeDurationGuiValue(final Object invalidValue) {
		super(invalidValue);
	}

	public static McTimeDurationGuiValue createInvalid(final Object invalidValue, final MiText validationMessage) {
		final McTimeDurationGuiValue guiValue = new McTimeDurationGuiValue(invalidValue);
		guiValue.setValidationMessage(validationMessage);
		return guiValue;
	}

	@Override
	public <R> R accept(final MiGuiValueVisitor<R> visitor) {
		return visitor.visitTimeDuration(this);
	}

	public BigDecimal getValidDecimalHours() {
		final McTimeDuration validValue = getValidValue();
		// A null valid value reads as zero hours, so callers doing arithmetic on the result need
		// no null check.
		return validValue == null ? BigDecimal.ZERO : validValue.getRealHours();
	}
}
