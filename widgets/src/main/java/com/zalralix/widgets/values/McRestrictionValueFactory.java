/*
 * Turns GUI values into restriction values by dispatching on the concrete value kind. The visitors
 * are built on the default visitor, whose visitDefault throws for any kind that has no conversion.
 * Empty inputs return a new empty restriction before any visitor runs. The one-argument path
 * converts plain values and passes popup restrictions through; the operator path also rebuilds
 * each existing restriction kind under the new operator. The two-value path asks value2's
 * formatter to build a combined restriction and its editor text, then marks it complex.
 */
package com.zalralix.widgets.values;

import com.zalralix.api.query.MeRestrictionOperator;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.widgets.formatters.McAbstractRestrictionFormatter;
import com.zalralix.widgets.formatters.McValueFormatterFactory;
import com.zalralix.widgets.formatters.MiValueFormatter;

public class McRestrictionValueFactory {

	/**
	 * Without an operator, only plain value kinds convert, and popup restrictions pass through.
	 * For example, a McIntegerGuiValue holding 7 becomes a McIntegerRestrictionGuiValue built from
	 * 7 through the single-value constructor.
	 */
	public static <T extends Comparable<T>> MiRestrictionGuiValue<T> createRestriction(final MiGuiValue<T> value) {
		// Empty input of any kind returns a new McEmptyRestrictionGuiValue instead of the type's
		// EMPTY constant, and no visitor runs.
		if (value.isEmpty()) {
			return createEmptyRestriction();
		}
		final MiGuiValueVisitor<MiRestrictionGuiValue<?>> visitor = new McDefaultGuiValueVisitor<MiRestrictionGuiValue<?>>() {
			@Override
			public MiRestrictionGuiValue<?> visitDefault(final MiGuiValue value) {
				throw McError.createNotSupported("Unable to create restriction from value " + value);
			}

			@Override
			public MiRestrictionGuiValue<?> visitString(final McStringGuiValue guiValue) {
				return new McStringRestrictionGuiValue(guiValue.getValidValue());
			}

			@Override
			public MiRestrictionGuiValue<?> visitPopup(final McPopupGuiValue guiValue) {
				return new McPopupRestrictionGuiValue(guiValue.getValidValue());
			}

			@Override
			public MiRestrictionGuiValue<?> visitPopupRestriction(final McPopupRestrictionGuiValue guiValue) {
				// An existing popup restriction is returned as is, so it keeps its operator,
				// editor value and any second value.
				return guiValue;
			}

			@Override
			public MiRestrictionGuiValue<?> visitInteger(final McIntegerGuiValue guiValue) {
				return new McIntegerRestrictionGuiValue(guiValue.getValidValue());
			}

			@Override
			public MiRestrictionGuiValue<?> visitDate(final McDateGuiValue guiValue) {
				return new McDateRestrictionGuiValue(guiValue.getValidValue());
			}

			@Override
			public MiRestrictionGuiValue<?> visitDecimal(final McDecimalGuiValue guiValue) {
				return new McDecimalRestrictionGuiValue(guiValue.getValidValue());
			}

			@Override
			public MiRestrictionGuiValue<?> visitBoolean(final McBooleanGuiValue guiValue) {
				return new McBooleanRestrictionGuiValue(guiValue.getValidValue());
			}

			@Override
			public MiRestrictionGuiValue<?> visitAmount(final McAmountGuiValue guiValue) {
				return new McAmountRestrictionGuiValue(guiValue.getValidValue());
			}

			@Override
			public MiRestrictionGuiValue<?> visitTime(final McTimeGuiValue guiValue) {
				return new McTimeRestrictionGuiValue(guiValue.getValidValue());
			}

			@Override
			public MiRestrictionGuiValue<?> visitTimeDuration(final McTimeDurationGuiValue guiValue) {
				return new McTimeDurationRestrictionGuiValue(guiValue.getValidValue());
			}

		};
		final MiRestrictionGuiValue<?> restrictionValue = value.accept(visitor);
		// An unchecked cast back to T. Each branch builds a restriction from the input's valid
		// value, but the visitor's wildcard result type cannot express that link.
		return (MiRestrictionGuiValue<T>)restrictionValue;
	}

	@SuppressWarnings("unchecked")
	public static <T extends Comparable<T>> MiRestrictionGuiValue<T> createRestriction(final MiGuiValue<T> value, final MeRestrictionOperator operator) {
		if (value.isEmpty()) {
			return createEmptyRestriction();
		}
		final MiGuiValueVisitor<MiRestrictionGuiValue<?>> visitor = new McDefaultGuiValueVisitor<MiRestrictionGuiValue<?>>() {
			@Override
			public MiRestrictionGuiValue<?> visitDefault(final MiGuiValue<?> value) {
				// Unlike the one-argument path, a failure here throws a general error from
				// McError.create rather than a not-supported error.
				throw McError.create("Unable to create restriction from value " + value);
			}

			@Override
			public MiRestrictionGuiValue<?> visitString(final McStringGuiValue guiValue) {
				return new McStringRestrictionGuiValue(guiValue.getValidValue(), operator);
			}

			@Override
			public MiRestrictionGuiValue<?> visitStringRestriction(final McStringRestrictionGuiValue guiValue) {
				return new McStringRestrictionGuiValue(guiValue.getValidValue(), operator);
			}

			@Override
			public MiRestrictionGuiValue<?> visitPopup(final McPopupGuiValue guiValue) {
				return new McPopupRestrictionGuiValue(guiValue.getValidValue(), operator);
			}

			@Override
			public MiRestrictionGuiValue<?> visitPopupRestriction(final McPopupRestrictionGuiValue guiValue) {
				return new McPopupRestrictionGuiValue(guiValue.getValidValue(), operator);
			}

			@Override
			public MiRestrictionGuiValue<?> visitInteger(final McIntegerGuiValue guiValue) {
				return new McIntegerRestrictionGuiValue(guiValue.getValidValue(), operator);
			}

			@Override
			public MiRestrictionGuiValue<?> visitIntegerRestriction(final McIntegerRestrictionGuiValue guiValue) {
				return new McIntegerRestrictionGuiValue(guiValue.getValidValue(), operator);
			}

			@Override
			public MiRestrictionGuiValue<?> visitDate(final McDateGuiValue guiValue) {
				return new McDateRestrictionGuiValue(guiValue.getValidValue(), operator);
			}

			@Override
			public MiRestrictionGuiValue<?> visitDateRestriction(final McDateRestrictionGuiValue guiValue) {
				return new McDateRestrictionGuiValue(guiValue.getValidValue(), operator);
			}

			@Override
			public MiRestrictionGuiValue<?> visitDecimal(final McDecimalGuiValue guiValue) {
				return new McDecimalRestrictionGuiValue(guiValue.getValidValue(), operator);
			}

			@Override
			public MiRestrictionGuiValue<?> visitDecimalRestriction(final McDecimalRestrictionGuiValue guiValue) {
				return new McDecimalRestrictionGuiValue(guiValue.getValidValue(), operator);
			}

			@Override
			public MiRestrictionGuiValue<?> visitBoolean(final McBooleanGuiValue guiValue) {
				return new McBooleanRestrictionGuiValue(guiValue.getValidValue(), operator);
			}

			@Override
			public MiRestrictionGuiValue<?> visitBooleanRestriction(final McBooleanRestrictionGuiValue guiValue) {
				return new McBooleanRestrictionGuiValue(guiValue.getValidValue(), operator);
			}

			@Override
			public MiRestrictionGuiValue<?> visitAmount(final McAmountGuiValue guiValue) {
				return new McAmountRestrictionGuiValue(guiValue.getValidValue(), operator);
			}

			@Override
			public MiRestrictionGuiValue<?> visitAmountRestriction(final McAmountRestrictionGuiValue guiValue) {
				return new McAmountRestrictionGuiValue(guiValue.getValidValue(), operator);
			}

			@Override
			public MiRestrictionGuiValue<?> visitTime(final McTimeGuiValue guiValue) {
				return new McTimeRestrictionGuiValue(guiValue.getValidValue(), operator);
			}

			@Override
			public MiRestrictionGuiValue<?> visitTimeRestriction(final McTimeRestrictionGuiValue guiValue) {
				return new McTimeRestrictionGuiValue(guiValue.getValidValue(), operator);
			}

			@Override
			public MiRestrictionGuiValue<?> visitTimeDuration(final McTimeDurationGuiValue guiValue) {
				return new McTimeDurationRestrictionGuiValue(guiValue.getValidValue(), operator);
			}

			@Override
			public MiRestrictionGuiValue<?> visitTimeDurationRestriction(final McTimeDurationRestrictionGuiValue guiValue) {
				return new McTimeDurationRestrictionGuiValue(guiValue.getValidValue(), operator);
			}

		};
		final MiRestrictionGuiValue<?> restrictionValue = value.accept(visitor);
		return (MiRestrictionGuiValue<T>)restrictionValue;
	}

	public static <T extends Comparable<T>> MiRestrictionGuiValue<T> createEmptyRestriction() {
		// Returns a new instance on each call. It holds no value, so it can be typed to whatever T
		// the caller expects.
		return new McEmptyRestrictionGuiValue<T>();
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static <T extends Comparable<T>> MiRestrictionGuiValue<T> createRestriction(final MiRestrictionGuiValue<?> value1, final MiRestrictionGuiValue<?> value2, final MeRestrictionOperator operator) {
		final MiValueFormatter<MiGuiValue<T>, T> valueFormatter = McValueFormatterFactory.getFormatter(value2, null);
		if (valueFormatter instanceof McAbstractRestrictionFormatter<?, ?, ?>) {
			final McAbstractRestrictionFormatter restrictionFormatter = (McAbstractRestrictionFormatter)valueFormatter;
			// Both sides go through toString on their editor values, so a null editor value on
			// either side throws a NullPointerException at this point.
			final String string1 = value1.getEditorValue().toString();
			final String string2 = value2.getEditorValue().toString();
			// The formatter renders the operator and both strings into one editor text. That text
			// is then handed to the formatter again, together with both values, to build the
			// restriction.
			final String editorValue = restrictionFormatter.operatorValueToString(operator, string1, string2);
			final MiRestrictionGuiValue<T> restriction = restrictionFormatter.getRestrictionValue(value1, value2, operator, editorValue);
			// Set after the formatter returns, so every restriction built through this branch
			// leaves with setComplex(true) applied.
			restriction.setComplex(true);
			return restriction;
		} else {
			// Any formatter that is not a restriction formatter, including a null result, falls
			// back to a new empty restriction instead of throwing.
			return new McEmptyRestrictionGuiValue<T>();
		}
	}
}
