/*
 * Restriction over Calendar time values for search criteria. It is built from a single value with
 * an optional editor value or operator, a first and second value pair with an operator, or raw
 * invalid input. Visitors dispatch to visitTimeRestriction, and getEmptyRestriction returns the
 * shared EMPTY.
 */
package com.zalralix.widgets.values;

import com.zalralix.api.query.MeRestrictionOperator;

import java.util.Calendar;

public class McTimeRestrictionGuiValue
		extends McAbstractRestrictionGuiValue<Calendar> implements MiRestrictionGuiValue<Calendar> {

	/**
	 * Two nulls select the (value, operator) constructor as the most specific overload, since
	 * MeRestrictionOperator is narrower than Object.
	 */
	public static final McTimeRestrictionGuiValue EMPTY = new McTimeRestrictionGuiValue(null, null);

	public McTimeRestrictionGuiValue(final Calendar value) {
		super(value);
	}

	public McTimeRestrictionGuiValue(final Calendar value, final Object editorValue) {
		super(value, editorValue);
	}

	public McTimeRestrictionGuiValue(final Calendar value, final MeRestrictionOperator operator) {
		super(value, operator);
	}

	public McTimeRestrictionGuiValue(final MiGuiValue<Calendar> firstValue,
			final MiGuiValue<Calendar> secondValue, final MeRestrictionOperator operator, final Object editorValue) {
		super(firstValue, secondValue, operator, editorValue);
	}

	public McTimeRestrictionGuiValue(final Object invalidValue) {
		super(invalidValue);
	}

	@Override
	public <R> R accept(final MiGuiValueVisitor<R> visitor) {
		return visitor.visitTimeRestriction(this);
	}

	@Override
	public MiRestrictionGuiValue<Calendar> getEmptyRestriction() {
		return EMPTY;
	}

}
