/*
 * A restriction with a null value and a null operator that has no visitor callback of its own.
 * accept always throws a not-supported error, and each getEmptyRestriction call builds a new
 * instance.
 */
package com.zalralix.widgets.values;

import com.zalralix.util.errorhandling.McError;

class McEmptyRestrictionGuiValue<T extends Comparable<T>> extends McAbstractRestrictionGuiValue<T> {

	public McEmptyRestrictionGuiValue() {
		super(null, null);
	}

	@Override
	public MiRestrictionGuiValue<T> getEmptyRestriction() {
		return new McEmptyRestrictionGuiValue<T>();
	}

	@Override
	public <R> R accept(final MiGuiValueVisitor<R> visitor) {
		throw McError.createNotSupported();
	}

}
