/*
 * A base for GUI values that wrap one value fixed at construction. Such values always report
 * valid, not a restriction and not complex, with an undefined validation message, and the editor
 * value is the wrapped value itself. Equality, hashing and comparison all go through the wrapped
 * value.
 */
package com.zalralix.widgets.values;

import com.zalralix.util.McText;
import com.zalralix.util.MiText;

public abstract class McReadOnlyGuiValue<T extends java.lang.Comparable<T>> implements MiGuiValue<T> {
	private final T validValue;

	protected McReadOnlyGuiValue(final T validValue) {
		this.validValue = validValue;
	}

	@Override
	public int compareTo(final MiGuiValue<T> otherValue) {
		// When this side holds null, the result is 0 against anything. Otherwise the wrapped
		// values' own compareTo decides, and a nonzero result is returned as is.
		if (validValue != null) {
			final int i = getValidValue().compareTo(otherValue.getValidValue());
			if (i != 0) {
				return i;
			}
		}
		return 0;
	}

	@Override
	public boolean isEmpty() {
		if (validValue == null) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean isValid() {
		return true;
	}

	@Override
	public boolean isRestriction() {
		return false;
	}

	@Override
	public boolean isComplex() {
		return false;
	}

	@Override
	public MiText getValidationMessage() {
		return McText.undefined();
	}

	@Override
	public T getValidValue() {
		return validValue;
	}

	@Override
	public Object getEditorValue() {
		return validValue;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// A 31-based hash over the single field, with null hashing to 0. For example, a wrapped
		// value whose hash is h gives 31 + h, which stays in line with equals below.
		result = prime * result + ((validValue == null) ? 0 : validValue.hashCode());
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// The classes must match exactly, so two different subclasses wrapping the same value are
		// not equal.
		if (getClass() != obj.getClass()) {
			return false;
		}
		final McReadOnlyGuiValue<?> other = (McReadOnlyGuiValue<?>)obj;
		if (validValue == null) {
			if (other.validValue != null) {
				return false;
			}
		} else if (!validValue.equals(other.validValue)) {
			return false;
		}
		return true;
	}

	/* (non-Javadoc)
	 * @see com.zalralix.widgets.values.MiGuiValue#equalsTS(com.zalralix.widgets.values.MiGuiValue)
	 */
	@Override
	public boolean equalsTS(final MiGuiValue<T> that) {
		// Typed equality defers to equals, so it has the same exact-class rule.
		return equals(that);
	}

	@Override
	public String toString() {
		return new StringBuilder().append("McReadOnlyGuiValue [").append("validValue=").append(validValue).append("]").toString();
	}

}
