/*
 * Wraps one GUI field value as two parts: the parsed valid value of type T, and the raw editor
 * value the user typed. Either part may be null, and a validation message can be attached.
 * Emptiness and validity are worked out from which parts are null. Ordering compares editor values
 * first, with nulls first and text compared by the client collator, and only falls back to the
 * valid values on a tie. Equality is defined through that same compareTo.
 */
package com.zalralix.widgets.values;

import com.zalralix.util.MiText;
import com.zalralix.util.messages.McLocaleManager;

public abstract class McAbstractGuiValue<T extends Comparable<T>> implements MiGuiValue<T> {
	/**
	 * Null for empty values and for values built from raw input alone through the Object
	 * constructor.
	 */
	private final T validValue;
	private final Object editorValue;
	private MiText validationMessage;
	/**
	 * These constants are returned by the null checks in the compare methods; the collator and
	 * T.compareTo may return any negative or positive int, so equals tests only for EQUAL.
	 */
	public static final int BEFORE = -1;
	public static final int EQUAL = 0;
	public static final int AFTER = 1;

	protected McAbstractGuiValue() {
		this(null, null);
	}

	/**
	 * A T argument binds here rather than to the Object overload, so the same object becomes both
	 * the valid value and the editor value.
	 */
	protected McAbstractGuiValue(T validValue) {
		this(validValue, validValue);
	}

	/**
	 * Used for raw input that did not parse: only the editor value is kept, which isValid then
	 * reports as invalid.
	 */
	protected McAbstractGuiValue(Object editorValue) {
		this(null, editorValue);
	}

	public McAbstractGuiValue(T validValue, Object editorValue) {
		this.validValue = validValue;
		this.editorValue = editorValue;
	}

	@Override
	public boolean isEmpty() {
		if (validValue == null && editorValue == null) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isValid() {
		// Example: editor text "abc" with a null valid value is not empty and so invalid, while
		// both parts null counts as valid.
		if (!isEmpty() && validValue == null) {
			return false;
		}
		return true;
	}

	@Override
	public boolean isRestriction() {
		return false; // Only a restriction will return true
	}

	@Override
	public boolean isComplex() {
		return false; // Only a restriction can be complex
	}

	@Override
	public MiText getValidationMessage() {
		return this.validationMessage;
	}

	/**
	 * Subclass factories call this right after construction; the message plays no part in equals,
	 * hashCode or compareTo.
	 */
	protected void setValidationMessage(MiText newValidationMessage) {
		this.validationMessage = newValidationMessage;
	}

	@Override
	public T getValidValue() {
		return this.validValue;
	};

	@Override
	public Object getEditorValue() {
		return this.editorValue;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Only null-ness is hashed: equality follows collation and compareTo, which the contents'
		// own hash codes do not respect.
		result = (prime * result) + ((this.editorValue == null) ? 0 : 1);
		result = (prime * result) + ((this.validValue == null) ? 0 : 1);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// The class check runs first, so compareTo below never sees a mismatched class from here.
		if (getClass() != obj.getClass()) {
			return false;
		}
		@SuppressWarnings("unchecked")
		MiGuiValue<T> other = (MiGuiValue<T>) obj;
		if (this.compareTo(other) == EQUAL) {
			return true;
		}
		else {
			return false;
		}
	}

	@Override
	public boolean equalsTS(MiGuiValue<T> that) {
		return this.equals(that);
	}

	@Override
	public int compareTo(MiGuiValue<T> other) {
		if (other == null) {
			throw new NullPointerException();
		}
		// Values of different concrete classes are never ordered against each other.
		if (getClass() != other.getClass()) {
			throw new IllegalArgumentException(String.format("Cannot compare %1s$ with %2s$", getClass(), other.getClass()));
		}
		int editorValueComparison = compareEditorValues(other);
		// Example: two values with equal editor text but valid values 3 and 5 order by
		// 3.compareTo(5).
		return ((editorValueComparison != EQUAL) ? editorValueComparison : compareValidValues(other));
	}

	protected int compareEditorValues(MiGuiValue<T> other) {
		if (this.editorValue == null && other.getEditorValue() == null) {
			return EQUAL;
		}
		else if (this.editorValue == null && other.getEditorValue() != null) {
			return BEFORE;
		}
		else if (this.editorValue != null && other.getEditorValue() == null) {
			return AFTER;
		}
		else {
			return compareNonNullEditorValues(other.getEditorValue());
		}
	}

	protected int compareNonNullEditorValues(Object otherEditorValue) {
		if (this.editorValue == null || otherEditorValue == null) {
			throw new NullPointerException();
		}
		// Editor values of any type are compared as their toString text.
		String editorValueStr = this.editorValue.toString();
		String otherEditorValueStr = otherEditorValue.toString();
		return McLocaleManager.getClientCollator().compare(editorValueStr, otherEditorValueStr);
	}

	protected int compareValidValues(MiGuiValue<T> other) {
		if (this.validValue == null && other.getValidValue() == null) {
			return EQUAL;
		}
		else if (this.validValue == null && other.getValidValue() != null) {
			return BEFORE;
		}
		else if (this.validValue != null && other.getValidValue() == null) {
			return AFTER;
		}
		else {
			return this.validValue.compareTo(other.getValidValue());
		}
	}

	@Override
	public String toString() {
		return new StringBuilder("McAbstractGuiValue [validValue=").append(this.validValue).append(", editorValue=").append(this.editorValue).append("]").toString();
	}
}
