/*
 * Boolean restriction value with shared empty, true and false instances and an optional operator.
 */
package com.zalralix.widgets.values;

import com.zalralix.api.query.MeRestrictionOperator;

public class McBooleanRestrictionGuiValue extends McAbstractRestrictionGuiValue<Boolean> implements MiRestrictionGuiValue<Boolean> {
	/**
	 * The cast selects the Boolean constructor over the inherited Object one, so null sets both
	 * the valid and editor values to null.
	 */
	public final static McBooleanRestrictionGuiValue EMPTY = new McBooleanRestrictionGuiValue((Boolean) null);
	public final static McBooleanRestrictionGuiValue TRUE = new McBooleanRestrictionGuiValue(Boolean.TRUE);
	public final static McBooleanRestrictionGuiValue FALSE = new McBooleanRestrictionGuiValue(Boolean.FALSE);

	public McBooleanRestrictionGuiValue(Boolean value) {
		super(value);
	}

	/**
	 * A null operator here still reads back as EQUALS through getOperator.
	 */
	public McBooleanRestrictionGuiValue(Boolean value, MeRestrictionOperator operator) {
		super(value, operator);
	}

	@Override
	public <R> R accept(MiGuiValueVisitor<R> visitor) {
		return visitor.visitBooleanRestriction(this);
	}

	@Override
	public MiRestrictionGuiValue<Boolean> getEmptyRestriction() {
		// The returned EMPTY is shared, so callers see one instance for every empty Boolean
		// restriction.
		return EMPTY;
	}
}
