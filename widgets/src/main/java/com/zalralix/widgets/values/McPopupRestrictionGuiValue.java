/*
 * A restriction over popup selections that sends visitors to the popup-restriction callback and
 * returns one shared empty instance. Its isEmpty is true when it holds no popup or the popup
 * itself is empty.
 */
package com.zalralix.widgets.values;

import com.zalralix.api.query.MeRestrictionOperator;

public class McPopupRestrictionGuiValue extends McAbstractRestrictionGuiValue<MiPopupValue> implements MiRestrictionGuiValue<MiPopupValue> {

	/**
	 * The (null, null) call resolves to the (MiPopupValue, MeRestrictionOperator) constructor,
	 * because MeRestrictionOperator is more specific than Object. The shared instance therefore
	 * has a null value and a null operator.
	 */
	public static final McPopupRestrictionGuiValue EMPTY = new McPopupRestrictionGuiValue(null, null);

	public McPopupRestrictionGuiValue(final MiPopupValue value) {
		super(value);
	}

	public McPopupRestrictionGuiValue(final MiPopupValue value, final MeRestrictionOperator operator) {
		super(value, operator);
	}

	public McPopupRestrictionGuiValue(final MiPopupValue value, final Object editorValue) {
		super(value, editorValue);
	}

	public McPopupRestrictionGuiValue(final MiGuiValue<MiPopupValue> firstValue, final MiGuiValue<MiPopupValue> secondValue, final MeRestrictionOperator operator, final Object editorValue) {
		super(firstValue, secondValue, operator, editorValue);
	}

	public McPopupRestrictionGuiValue(final Object invalidValue) {
		super(invalidValue);
	}

	@Override
	public <R> R accept(final MiGuiValueVisitor<R> visitor) {
		return visitor.visitPopupRestriction(this);
	}

	@Override
	public MiRestrictionGuiValue<MiPopupValue> getEmptyRestriction() {
		return EMPTY;
	}

	@Override
	public boolean isEmpty() {
		// The null check runs first, so a restriction that holds no popup reports empty instead of
		// calling isEmpty on null.
		if (getValidValue() == null || getValidValue().isEmpty()) {
			return true;
		} else {
			return false;
		}
	}

}
