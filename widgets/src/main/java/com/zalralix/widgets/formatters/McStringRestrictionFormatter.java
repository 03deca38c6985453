/*
 * Builds string restriction values for the GUI from parsed restriction expressions, using a string
 * value formatter to turn each operand's text into a GUI value. assembleValue requires a first
 * operand and accepts an optional second one. Each operand is either a plain string, which goes
 * through the formatter, or a nested expression, which is assembled recursively. The result is
 * flagged complex when a second operand or any nested expression was involved. Every operator is
 * accepted.
 */
package com.zalralix.widgets.formatters;

import com.zalralix.api.query.McRestrictionExpression;
import com.zalralix.api.query.MeRestrictionOperator;
import com.zalralix.util.MiOpt;
import com.zalralix.widgets.values.McAbstractRestrictionGuiValue;
import com.zalralix.widgets.values.McStringGuiValue;
import com.zalralix.widgets.values.McStringRestrictionGuiValue;
import com.zalralix.widgets.values.MiGuiValue;
import com.zalralix.widgets.values.MiRestrictionGuiValue;

final class McStringRestrictionFormatter extends
		McAbstractRestrictionFormatter<MiRestrictionGuiValue<String>, MiValueFormatter<MiGuiValue<String>, String>, String> {
	/**
	 * Shared instance whose operand formatter uses the data type's maximum string length as its
	 * limit.
	 */
	static final MiValueFormatter<MiRestrictionGuiValue<String>, String> STRING_RESTRICTION_FORMATTER = new McStringRestrictionFormatter(
			McStringValueFormatter.getUnlimited());

	public McStringRestrictionFormatter(final MiValueFormatter<MiGuiValue<String>, String> valueFormatter) {
		super(valueFormatter);
	}

	@Override
	protected boolean allow(final MeRestrictionOperator operator) {
		// String restrictions reject no operator, so every operator passes this check.
		return true;
	}

	@Override
	public McAbstractRestrictionGuiValue<String> getRestrictionValue(final MiGuiValue<String> value1, final MiGuiValue<String> value2,
			final MeRestrictionOperator operator, final String editorValue) {
		return new McStringRestrictionGuiValue(value1, value2, operator, editorValue);
	}

	@Override
	public MiRestrictionGuiValue<String> assembleValue(final McRestrictionExpression expression, final String editorValue)
			throws McParseException {
		MiGuiValue<String> value1 = null;
		MiGuiValue<String> value2 = null;

		final MeRestrictionOperator operator = expression.getOperator();
		boolean isComplex = false;
		final MiOpt<McRestrictionExpression> expression1 = expression.getExpression1();
		if (expression1.isDefined()) {
			if (expression1.get().isStringExpression()) {
				final MiOpt<String> string1 = expression1.get().getStringExpression();
				if (string1.isDefined()) {
					// An empty first string becomes the EMPTY value without calling the formatter,
					// except for PREFIX and for an operator whose current string is "..", which
					// pass the empty text to stringToValue.
					if (operator != MeRestrictionOperator.PREFIX && !operator.getCurrentString().equals("..") && string1.get().isEmpty()) {
						value1 = McStringGuiValue.EMPTY;
					} else {
						value1 = getValueFormatter().stringToValue(string1.get());
					}
				} else {
					// A string expression with no string, or a missing first operand, fails with a
					// parse error at offset 0.
					throw new McParseException(MeRestrictionOperator.NO_STRING, 0);
				}
			} else {
				// A nested operand is assembled with its own editor value, not the outer one, and
				// makes the whole restriction complex.
				value1 = assembleValue(expression1.get(), expression1.get().getEditorValue());
				isComplex = true;
			}
		} else {
			throw new McParseException(MeRestrictionOperator.NO_STRING, 0);
		}
		final MiOpt<McRestrictionExpression> expression2 = expression.getExpression2();
		if (expression2.isDefined()) {
			if (expression2.get().isStringExpression()) {
				final MiOpt<String> string2 = expression2.get().getStringExpression();
				// If the second string is absent, value2 stays null and the complex flag is left
				// as the first operand set it.
				if (!string2.isNone()) {
					value2 = getValueFormatter().stringToValue(string2.get());
					isComplex = true;
				}
			} else {
				value2 = assembleValue(expression2.get(), expression2.get().getEditorValue());
				isComplex = true;
			}
		}
		final McAbstractRestrictionGuiValue<String> restrictionValue = getRestrictionValue(value1, value2, operator, editorValue);
		// The flag is set after construction because getRestrictionValue has no parameter for it.
		restrictionValue.setComplex(isComplex);
		return restrictionValue;
	}

}
