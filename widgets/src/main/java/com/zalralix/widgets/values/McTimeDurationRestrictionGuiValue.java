/*
 * Restriction over McTimeDuration values for search criteria. Every constructor forwards to the
 * shared restriction base: a single value with an optional operator or editor value, a first and
 * second value pair with an operator, or raw invalid input. Visitors dispatch to
 * visitTimeDurationRestriction, and getEmptyRestriction hands back the shared EMPTY instance.
 */
package com.zalralix.widgets.values;

import com.zalralix.api.query.MeRestrictionOperator;

public class McTimeDurationRestrictionGuiValue
		extends McAbstractRestrictionGuiValue<McTimeDuration> implements MiRestrictionGuiValue<McTimeDuration> {

	/**
	 * Two nulls resolve to the (value, operator) constructor, because Java picks the most specific
	 * overload and MeRestrictionOperator is narrower than Object.
	 */
	public static final McTimeDurationRestrictionGuiValue EMPTY = new McTimeDurationRestrictionGuiValue(null, null);

	public McTimeDurationRestrictionGuiValue(final McTimeDuration value) {
		super(value);
	}

	public McTimeDurationRestrictionGuiValue(final McTimeDuration value, final MeRestrictionOperator operator) {
		super(value, operator);
	}

	public McTimeDurationRestrictionGuiValue(final McTimeDuration value, final Object editorValue) {
		super(value, editorValue);
	}

	public McTimeDurationRestrictionGuiValue(final MiGuiValue<McTimeDuration> firstValue,
			final MiGuiValue<McTimeDuration> secondValue, final MeRestrictionOperator operator,
			final Object editorValue) {
		super(firstValue, secondValue, operator, editorValue);
	}

	public McTimeDurationRestrictionGuiValue(final Object invalidValue) {
		super(invalidValue);
	}

	@Override
	public <R> R accept(final MiGuiValueVisitor<R> visitor) {
		return visitor.visitTimeDurationRestriction(this);
	}

	@Override
	public MiRestrictionGuiValue<McTimeDuration> getEmptyRestriction() {
		return EMPTY;
	}

}
