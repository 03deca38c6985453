/*
 * Calendar restriction value with a shared empty instance; it reuses the base restriction
 * behaviour and only adds visitor dispatch.
 */
package com.zalralix.widgets.values;

import com.zalralix.api.query.MeRestrictionOperator;

import java.util.Calendar;

public class McDateRestrictionGuiValue extends McAbstractRestrictionGuiValue<Calendar> implements MiRestrictionGuiValue<Calendar> {

	public final static McDateRestrictionGuiValue EMPTY = new McDateRestrictionGuiValue();

	private McDateRestrictionGuiValue() {
		// Two nulls resolve to the more specific (Calendar, MeRestrictionOperator) constructor,
		// giving null valid and editor values and a null operator that reads back as EQUALS.
		super(null, null);
	}

	public McDateRestrictionGuiValue(Calendar value) {
		super(value);
	}

	public McDateRestrictionGuiValue(Calendar value, MeRestrictionOperator operator) {
		super(value, operator);
	}

	public McDateRestrictionGuiValue(Calendar value, Object editorValue) {
		super(value, editorValue);
	}

	public McDateRestrictionGuiValue(MiGuiValue<Calendar> firstValue, MiGuiValue<Calendar> secondValue, MeRestrictionOperator operator, Object editorValue) {
		// The first sub-value must not be null, because its valid value becomes this restriction's
		// own valid value.
		super(firstValue, secondValue, operator, editorValue);
	}

	public McDateRestrictionGuiValue(Object invalidValue) {
		super(invalidValue);
	}

	@Override
	public <R> R accept(MiGuiValueVisitor<R> visitor) {
		return visitor.visitDateRestriction(this);
	}

	@Override
	public MiRestrictionGuiValue<Calendar> getEmptyRestriction() {
		// Always hands back the same shared instance with no operator or value.
		return EMPTY;
	}
}
