/*
 * Wraps a String for the GUI value model, keeping a typed valid value next to the raw editor
 * value. Valid instances come from factories that reuse the string as editor value or take a
 * separate one; invalid ones carry a null valid value, the raw input and a validation message.
 */
package com.zalralix.widgets.values;

import com.zalralix.util.MiText;

public final class McStringGuiValue extends McAbstractGuiValue<String> {

	public static final McStringGuiValue EMPTY = createValidGuiValue("");

	public static McStringGuiValue createValidGuiValue(final String value) {
		return new McStringGuiValue(value, value);
	}

	public static McStringGuiValue createInvalid(final Object invalidValue, final MiText validationMessage) {
		final McStringGuiValue guiValue = new McStringGuiValue(null, invalidValue);
		guiValue.setValidationMessage(validationMessage);
		return guiValue;
	}

	public static McStringGuiValue createValidGuiValue(final String value, final Object editorValue) {
		return new McStringGuiValue(value, editorValue);
	}

	private McStringGuiValue(final String value, final Object editorValue) {
		super(value, editorValue);
	}

	@Override
	public <R> R accept(final MiGuiValueVisitor<R> visitor) {
		return visitor.visitString(this);
	}

	@Override
	public boolean isEmpty() {
		// A zero-length valid value also counts as empty, whatever the superclass decides, so an
		// instance built from "" reports empty.
		return super.isEmpty()
				|| (getValidValue() != null && getValidValue().isEmpty());
	}

}
