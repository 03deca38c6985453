/*
 * Restriction value for Long amounts that dispatches to the amount-restriction visitor method and
 * hands out a shared empty instance.
 */
package com.zalralix.widgets.values;

import com.zalralix.api.query.MeRestrictionOperator;

public class McAmountRestrictionGuiValue extends McAbstractRestrictionGuiValue<Long> implements MiRestrictionGuiValue<Long> {

	/**
	 * The casts choose the (Long, MeRestrictionOperator) constructor among the overloads that
	 * accept two nulls; the result has both parts null, and getOperator returns EQUALS.
	 */
	public final static McAmountRestrictionGuiValue EMPTY = new McAmountRestrictionGuiValue((Long) null, (MeRestrictionOperator) null);

	public McAmountRestrictionGuiValue(Long value) {
		super(value);
	}

	public McAmountRestrictionGuiValue(Long value, MeRestrictionOperator opeartor) {
		super(value, opeartor);
	}

	public McAmountRestrictionGuiValue(Long value, Object editorValue) {
		super(value, editorValue);
	}

	public McAmountRestrictionGuiValue(MiGuiValue<Long> firstValue, MiGuiValue<Long> secondValue, MeRestrictionOperator operator, Object editorValue) {
		super(firstValue, secondValue, operator, editorValue);
	}

	/**
	 * An Object argument that is not a Long binds here and keeps only the editor value, making the
	 * restriction invalid.
	 */
	public McAmountRestrictionGuiValue(Object invalidValue) {
		super(invalidValue);
	}

	@Override
	public <R> R accept(MiGuiValueVisitor<R> visitor) {
		return visitor.visitAmountRestriction(this);
	}

	@Override
	public MiRestrictionGuiValue<Long> getEmptyRestriction() {
		// Always returns the same shared EMPTY instance.
		return EMPTY;
	}
}
