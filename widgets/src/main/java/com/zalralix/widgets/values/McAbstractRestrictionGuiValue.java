/*
 * A GUI value used as a query restriction: a value plus a restriction operator, optionally holding
 * first and second sub-values. When it is marked complex through setComplex, validity comes from
 * both sub-values instead of the own valid and editor values. Equality first requires the base
 * ordering to tie, then the sub-values, operator and complex flag to match.
 */
package com.zalralix.widgets.values;

import com.zalralix.api.query.MeRestrictionOperator;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;

public abstract class McAbstractRestrictionGuiValue<T extends Comparable<T>> extends McAbstractGuiValue<T> implements MiRestrictionGuiValue<T> {
	private MiGuiValue<T> firstGuiValue;
	private MiGuiValue<T> secondGuiValue;
	private MeRestrictionOperator operator;
	/**
	 * This flag is only changed through setComplex; no constructor sets it.
	 */
	private boolean isComplex;

	public McAbstractRestrictionGuiValue(Object invalidValue) {
		super(invalidValue);
	}

	public McAbstractRestrictionGuiValue(T value) {
		super(value);
	}

	public McAbstractRestrictionGuiValue(T value, MeRestrictionOperator operator) {
		super(value);
		this.operator = operator;
	}

	public McAbstractRestrictionGuiValue(T value, Object editorValue) {
		super(value, editorValue);
	}

	public McAbstractRestrictionGuiValue(MiGuiValue<T> firstValue, MiGuiValue<T> secondValue, MeRestrictionOperator operator, Object editorValue) {
		// The own valid value is taken from the first sub-value, so firstValue must not be null.
		super(firstValue.getValidValue(), editorValue);
		this.firstGuiValue = firstValue;
		this.secondGuiValue = secondValue;
		this.operator = operator;
	}

	@Override
	public MeRestrictionOperator getDefaultOperator() {
		return MeRestrictionOperator.EQUALS;
	}

	@Override
	public MeRestrictionOperator getOperator() {
		// A null operator is reported as the default, so getOperator never returns null even for
		// the EMPTY instances.
		return (this.operator != null ? this.operator : getDefaultOperator());
	}

	@Override
	public MiOpt<MiGuiValue<T>> getFirstGuiValue() {
		return McOpt.opt(this.firstGuiValue);
	}

	@Override
	public MiOpt<MiGuiValue<T>> getSecondGuiValue() {
		return McOpt.opt(this.secondGuiValue);
	}

	@Override
	public boolean isRestriction() {
		return true;
	}

	@Override
	public boolean isComplex() {
		return this.isComplex;
	}

	@Override
	public boolean isValid() {
		if (this.isComplex) {
			// Both sub-values are dereferenced here, so a complex restriction needs both of them
			// set before isValid is called.
			if (this.firstGuiValue.isValid() && this.secondGuiValue.isValid()) {
				return true;
			}
			return false;
		}
		return super.isValid();
	}

	public void setFirstGuiValue(MiGuiValue<T> value) {
		this.firstGuiValue = value;
	}

	@Override
	public void setComplex(boolean complex) {
		this.isComplex = complex;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		// Starts from the base null-ness hash, so equal objects (same editor and valid ordering
		// plus equal fields) still hash alike.
		int result = super.hashCode();
		result = (prime * result) + ((this.firstGuiValue == null) ? 0 : this.firstGuiValue.hashCode());
		result = (prime * result) + ((this.isComplex == true) ? 1231 : 1237);
		result = (prime * result) + ((this.operator == null) ? 0 : this.operator.hashCode());
		result = (prime * result) + ((this.secondGuiValue == null) ? 0 : this.secondGuiValue.hashCode());
		return result;
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// The base equals checks the class and requires compareTo to tie on editor and valid
		// values before the restriction fields are compared.
		if (!super.equals(obj)) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		McAbstractRestrictionGuiValue<T> other = (McAbstractRestrictionGuiValue<T>) obj;
		if (this.firstGuiValue == null) {
			if (other.firstGuiValue != null) {
				return false;
			}
		}
		else if (!this.firstGuiValue.equals(other.firstGuiValue)) {
			return false;
		}
		if (this.isComplex != other.isComplex) {
			return false;
		}
		// Operators are compared by identity, which is enough for enum constants.
		if (this.operator != other.operator) {
			return false;
		}
		if (this.secondGuiValue == null) {
			if (other.secondGuiValue != null) {
				return false;
			}
		}
		else if (!this.secondGuiValue.equals(other.secondGuiValue)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		StringBuilder buffer = new StringBuilder("Operator is:   " + this.getOperator());
		buffer.append("\nValue is:   " + this.getValidValue());
		// The second line only appears when a second sub-value is present.
		buffer.append((this.secondGuiValue != null) ? "\nSecond value is:   " + this.secondGuiValue.getValidValue() : "");
		return buffer.toString();
	}
}
