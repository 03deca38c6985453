/*
 * String search restriction for the GUI: it holds a value, an optional operator and optional first
 * and second sub-values, and takes its default operator from the widget preference store. Strings
 * entering through the value constructors are trimmed and then cut back, one user-visible
 * character at a time, to the longest prefix the shared length-limited formatter still parses.
 */
package com.zalralix.widgets.values;

import com.zalralix.api.query.MeRestrictionOperator;
import com.zalralix.util.McOpt;
import com.zalralix.util.messages.McLocaleManager;
import com.zalralix.widgets.formatters.McParseException;
import com.zalralix.widgets.formatters.McStringValueFormatter;
import com.zalralix.widgets.preferences.McWidgetPreferenceStore;

import java.text.BreakIterator;

public class McStringRestrictionGuiValue
		extends McAbstractRestrictionGuiValue<String> implements MiRestrictionGuiValue<String> {

	private static final int MAX_LENGTH = 247;
	/**
	 * Built by the private constructor, which passes nulls straight to the superclass and so
	 * bypasses truncate.
	 */
	public static final McStringRestrictionGuiValue EMPTY = new McStringRestrictionGuiValue();
	/**
	 * Created once with MAX_LENGTH as its optional limit; truncate calls its parse method to test
	 * each candidate prefix.
	 */
	private static final McStringValueFormatter stringValueFormatter = McStringValueFormatter.get(McOpt.opt(MAX_LENGTH));

	private McStringRestrictionGuiValue() {
		super(null, null);
	}

	public McStringRestrictionGuiValue(final String value) {
		super(truncate(value));
	}

	public McStringRestrictionGuiValue(final String value, final MeRestrictionOperator operator) {
		super(truncate(value), operator);
	}

	public McStringRestrictionGuiValue(final MiGuiValue<String> firstValue,
			final MiGuiValue<String> secondValue,
			final MeRestrictionOperator operator,
			final Object editorValue) {
		super(truncate(firstValue), secondValue, operator, editorValue);
		setFirstGuiValue(firstValue);
	}

	public McStringRestrictionGuiValue(final Object invalidValue) {
		super(invalidValue);
	}

	@Override
	public <R> R accept(final MiGuiValueVisitor<R> visitor) {
		return visitor.visitStringRestriction(this);
	}

	@Override
	public MeRestrictionOperator getDefaultOperator() {
		// Read from the preference store on every call, so a changed preference also affects
		// existing instances.
		return McWidgetPreferenceStore.INSTANCE.getDefaultSearchRestriction();
	}

	@Override
	public MiRestrictionGuiValue<String> getEmptyRestriction() {
		return EMPTY;
	}

	@Override
	public boolean isEmpty() {
		// Empty here means no valid value or a zero-length one, together with no editor value, so
		// typed but unparsed input keeps the restriction non-empty.
		return (getValidValue() == null || getValidValue().isEmpty())
				&& getEditorValue() == null;
	}

	/**
	 * Returns null for null input. Otherwise it trims, then walks the character boundaries of the
	 * client locale's BreakIterator so a cut never splits a combined character, and returns the
	 * last prefix that parsed. Example: "ab" has boundaries 0, 1 and 2, so "a" and then "ab" are
	 * tested; if "ab" fails, "a" is returned. An empty trimmed string yields "".
	 */
	private static String truncate(final String value) {
		if(value != null) {
			final BreakIterator characterBreakIterator = BreakIterator.getCharacterInstance(McLocaleManager.getClientLocale());
			final String trimmedValue = value.trim();
			characterBreakIterator.setText(trimmedValue);
			int current = characterBreakIterator.current();
			int next = characterBreakIterator.next();
			String previousValidTruncatedValue = "";
			while(current != BreakIterator.DONE) {
				// Skips the step where next() has returned DONE (-1), which would otherwise reach
				// substring.
				if(next >= current) {
					try {
						final String newValidTruncatedValue = trimmedValue.substring(0, next);
						stringValueFormatter.stringToValue(newValidTruncatedValue);
						previousValidTruncatedValue = newValidTruncatedValue;
					} catch(final McParseException pe) {
						// The first rejected prefix ends the walk, and longer prefixes are not
						// tried.
						return previousValidTruncatedValue;
					}
				}
				current = next;
				next = characterBreakIterator.next();
			}
			return previousValidTruncatedValue;
		} else {
			return null;
		}
	}

	/**
	 * Invalid or complex sub-values pass through unchanged. A valid plain one is rebuilt as a new
	 * restriction from its truncated valid value only.
	 */
	private static MiGuiValue<String> truncate(final MiGuiValue<String> value) {
		if(!value.isValid() || value.isComplex()) {
			return value;
		} else {
			return new McStringRestrictionGuiValue(truncate(value.getValidValue()));
		}
	}
}
