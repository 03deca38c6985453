/*
 * Refines editor-value ordering for numeric GUI values. A number-like editor value sorts after one
 * that is not number-like, and two number-like values are compared as collated text after trailing
 * fractional zeros are dropped.
 */
package com.zalralix.widgets.values;

import com.google.common.base.CharMatcher;
import com.zalralix.util.messages.McLocaleManager;

import java.util.regex.Pattern;

public abstract class McAbstractNumberGuiValue<T extends Comparable<T>> extends McAbstractGuiValue<T> {

	protected McAbstractNumberGuiValue() {
		super(null, null);
	}

	protected McAbstractNumberGuiValue(T validValue) {
		super(validValue, validValue);
	}

	protected McAbstractNumberGuiValue(Object editorValue) {
		super(null, editorValue);
	}

	public McAbstractNumberGuiValue(T validValue, Object editorValue) {
		super(validValue, editorValue);
	}

	@Override
	protected int compareNonNullEditorValues(Object otherEditorValue) {
		if (getEditorValue() == null || otherEditorValue == null) {
			throw new NullPointerException();
		}
		// Uses find, not matches, so any text containing a digit counts as a number; for example,
		// "abc1" does.
		boolean isEditorValueNumber = isNumber(getEditorValue());
		boolean isOtherEditorValueNumber = isNumber(otherEditorValue);
		if (isEditorValueNumber && isOtherEditorValueNumber) {
			String editorValueStr = trimTrailingZeros(getEditorValue().toString());
			String otherEditorValueStr = trimTrailingZeros(otherEditorValue.toString());
			// Comparison stays textual after trimming, so "1.50" and "1.5" compare equal as "1.5".
			return McLocaleManager.getClientCollator().compare(editorValueStr, otherEditorValueStr);
		}
		else if (isEditorValueNumber) {
			return AFTER;
		}
		else if (isOtherEditorValueNumber) {
			return BEFORE;
		}
		else {
			return super.compareNonNullEditorValues(otherEditorValue);
		}
	}

	private final static Pattern pattern = Pattern.compile("[-+]?([0-9]*\\.[0-9]+|[0-9]+)");

	private boolean isNumber(Object editorValue) {
		return pattern.matcher(editorValue.toString()).find();
	}

	private String trimTrailingZeros(String decimalNumberStr) {
		// Only trims when the dot is past index 0, so "100" keeps its zeros, ".50" is untouched,
		// and "2.00" becomes "2".
		if (decimalNumberStr.indexOf('.') > 0) {
			String trailingZerosTrimmed = CharMatcher.is('0').trimTrailingFrom(decimalNumberStr);
			return CharMatcher.is('.').trimTrailingFrom(trailingZerosTrimmed);
		}
		return decimalNumberStr;
	}
}
