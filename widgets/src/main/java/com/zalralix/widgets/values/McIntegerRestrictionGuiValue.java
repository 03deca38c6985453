/*
 * A restriction value over Integer that can be built from a single value, a value with an operator
 * or editor value, a two-sided pair, or invalid input. The shared base class handles all of these
 * forms, and getEmptyRestriction returns one shared instance.
 */
package com.zalralix.widgets.values;

import com.zalralix.api.query.MeRestrictionOperator;

public class McIntegerRestrictionGuiValue extends McAbstractRestrictionGuiValue<Integer> implements MiRestrictionGuiValue<Integer> {

	/**
	 * Built through the private no-argument constructor, which passes a null value and a null
	 * operator to the base. getEmptyRestriction returns this same object every time instead of
	 * building a new one.
	 */
	public static final McIntegerRestrictionGuiValue EMPTY = new McIntegerRestrictionGuiValue();

	private McIntegerRestrictionGuiValue() {
		super(null, null);
	}

	public McIntegerRestrictionGuiValue(final Integer value) {
		super(value);
	}

	public McIntegerRestrictionGuiValue(final Integer value, final MeRestrictionOperator operator) {
		super(value, operator);
	}

	public McIntegerRestrictionGuiValue(final Integer value, final Object editorValue) {
		super(value, editorValue);
	}

	public McIntegerRestrictionGuiValue(final MiGuiValue<Integer> firstValue, final MiGuiValue<Integer> secondValue, final MeRestrictionOperator operator, final Object editorValue) {
		super(firstValue, secondValue, operator, editorValue);
	}

	public McIntegerRestrictionGuiValue(final Object invalidValue) {
		super(invalidValue);
	}

	@Override
	public <R> R accept(final MiGuiValueVisitor<R> visitor) {
		return visitor.visitIntegerRestriction(this);
	}

	@Override
	public MiRestrictionGuiValue<Integer> getEmptyRestriction() {
		return EMPTY;
	}
}
