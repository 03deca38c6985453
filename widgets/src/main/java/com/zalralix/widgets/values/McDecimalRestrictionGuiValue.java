/*
 * A restriction value over BigDecimal. Every constructor forwards to the shared restriction base
 * class, accept sends visitors to the decimal-restriction callback, and getEmptyRestriction hands
 * out one shared empty instance.
 */
package com.zalralix.widgets.values;

import com.zalralix.api.query.MeRestrictionOperator;

import java.math.BigDecimal;

public class McDecimalRestrictionGuiValue extends McAbstractRestrictionGuiValue<BigDecimal> implements MiRestrictionGuiValue<BigDecimal> {

	/**
	 * The (null, null) call resolves to the (BigDecimal, MeRestrictionOperator) constructor,
	 * because MeRestrictionOperator is more specific than Object. The instance therefore carries a
	 * null value and a null operator.
	 */
	public static final McDecimalRestrictionGuiValue EMPTY = new McDecimalRestrictionGuiValue(null, null);

	public McDecimalRestrictionGuiValue(final BigDecimal value) {
		super(value);
	}

	public McDecimalRestrictionGuiValue(final BigDecimal value, final MeRestrictionOperator operator) {
		super(value, operator);
	}

	public McDecimalRestrictionGuiValue(final BigDecimal value, final Object editorValue) {
		super(value, editorValue);
	}

	public McDecimalRestrictionGuiValue(final MiGuiValue<BigDecimal> firstValue, final MiGuiValue<BigDecimal> secondValue, final MeRestrictionOperator operator, final Object editorValue) {
		super(firstValue, secondValue, operator, editorValue);
	}

	public McDecimalRestrictionGuiValue(final Object invalidValue) {
		super(invalidValue);
	}

	@Override
	public <R> R accept(final MiGuiValueVisitor<R> visitor) {
		return visitor.visitDecimalRestriction(this);
	}

	@Override
	public MiRestrictionGuiValue<BigDecimal> getEmptyRestriction() {
		return EMPTY;
	}
}
