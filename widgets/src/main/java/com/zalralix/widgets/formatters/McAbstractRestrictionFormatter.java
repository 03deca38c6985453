/*
 * Turns editor text holding an optional restriction operator into a restriction value, and back
 * again. Each operand is handed to a wrapped value formatter. Parsing gets an expression tree from
 * MeRestrictionOperator.parse and checks its operator with the subclass's allow filter.
 * assembleValue then walks the tree, recursing into nested expressions and letting
 * getRestrictionValue build each node. Formatting reverses this: valueToString picks raw, flat or
 * complex output, and operatorValueToString places the operator text around the operand strings.
 */
package com.zalralix.widgets.formatters;

import com.zalralix.api.query.McRestrictionExpression;
import com.zalralix.api.query.MeRestrictionOperator;
import com.zalralix.util.McText;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.widgets.util.McFormatParameters;
import com.zalralix.widgets.util.MiFormatParameters;
import com.zalralix.widgets.values.MiGuiValue;
import com.zalralix.widgets.values.MiRestrictionGuiValue;

import java.text.ParseException;

public abstract class McAbstractRestrictionFormatter<V extends MiRestrictionGuiValue<T>, F extends MiValueFormatter<MiGuiValue<T>, T>, T> implements MiValueFormatter<V, T> {

	private final F valueFormatter;
	private static final MiText UNSUPPORTED_OPERATOR = McText.text("Operator type is not supported");

	public McAbstractRestrictionFormatter(final F valueFormatter) {
		this.valueFormatter = valueFormatter;
	}

	protected F getValueFormatter() {
		return this.valueFormatter;
	}

	/**
	 * Null or empty text gives the no-operator value built from null, and text for which parse
	 * returns no expression is parsed whole as a single operand. An operator refused by allow
	 * fails at position 0 and does not fall back to a plain value.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public V stringToValue(final String string) throws McParseException {
		final V restrictionValue;
		if (string != null && string.length() > 0) {
			final MiOpt<McRestrictionExpression> ptr = doParse(string);
			if (ptr.isDefined()) {
				final McRestrictionExpression expression = ptr.get();
				if (allow(expression.getOperator())) {
					restrictionValue = assembleValue(expression, string);
				} else {
					throw new McParseException(UNSUPPORTED_OPERATOR, 0);
				}
			} else {
				restrictionValue = assembleNoOperatorValue(string);
			}
		} else {
			restrictionValue = assembleNoOperatorValue(null);
		}
		return restrictionValue;
	}

	/**
	 * The ParseException is rethrown as a bare McParseException, so its message and error offset
	 * are not passed on.
	 */
	private MiOpt<McRestrictionExpression> doParse(String string) throws McParseException {
		try {
			return MeRestrictionOperator.parse(string);
		} catch (ParseException e) {
			throw new McParseException();
		}
	}

	/**
	 * Builds one tree node: a string operand is parsed by the value formatter, and a nested
	 * expression is assembled recursively from its own editor text. A missing first operand fails
	 * with NO_STRING at position 0. A node is marked complex when it has any nested operand or any
	 * second operand, so two plain string operands make it complex while one plain operand does
	 * not.
	 */
	@SuppressWarnings("unchecked")
	public V assembleValue(final McRestrictionExpression expression, final String editorValue) throws McParseException {
		final MeRestrictionOperator operator = expression.getOperator();

		MiGuiValue<T> value1 = null;
		MiGuiValue<T> value2 = null;
		boolean isComplex = false;

		final MiOpt<McRestrictionExpression> expression1 = expression.getExpression1();
		if (expression1.isDefined()) {
			if (expression1.get().isStringExpression()) {
				final MiOpt<String> stringExpression1 = expression1.get().getStringExpression();
				if (stringExpression1.isDefined()) {
					value1 = getValueFormatter().stringToValue(stringExpression1.get());
				}
			} else {
				value1 = assembleValue(expression1.get(), ((McRestrictionExpression)expression1.get()).getEditorValue());
				isComplex = true;
			}
		} else {
			throw new McParseException(MeRestrictionOperator.NO_STRING, 0);
		}

		final MiOpt<McRestrictionExpression> expression2 = expression.getExpression2();
		if (expression2.isDefined()) {
			if (expression2.get().isStringExpression()) {
				final MiOpt<String> stringExpression2 = expression2.get().getStringExpression();
				if (!stringExpression2.isNone()) {
					value2 = getValueFormatter().stringToValue(stringExpression2.get());
					isComplex = true;
				}
			} else {
				value2 = assembleValue(expression2.get(), expression2.get().getEditorValue());
				isComplex = true;
			}
		}

		// The complex flag is not passed to getRestrictionValue; it is set on the returned value
		// afterwards and later steers valueToString.
		final V restrictionValue = getRestrictionValue(value1, value2, operator, editorValue);
		restrictionValue.setComplex(isComplex);
		return restrictionValue;
	}


	/**
	 * Wraps a single operand with a null operator and no second value.
	 */
	public V assembleNoOperatorValue(final String expressionWithoutOperator) throws McParseException {
		final MiGuiValue<T> value = getValueFormatter().stringToValue(expressionWithoutOperator);
		return getRestrictionValue(value, null, null, expressionWithoutOperator);
	}

	public abstract V getRestrictionValue(MiGuiValue<T> value1, MiGuiValue<T> value2, MeRestrictionOperator operator, String editorValue);

	protected abstract boolean allow(MeRestrictionOperator operator);

	@Override
	public String valueToString(final V value) {
		return valueToString(value, McFormatParameters.getDefault());
	}

	/**
	 * Checks run in order: an empty value gives "", an invalid value echoes its raw editor text,
	 * and only valid values are rebuilt from their operands.
	 */
	@Override
	public String valueToString(final V value, final MiFormatParameters formatParameters) {
		String result;
		if (value.isEmpty()) {
			result = "";
		} else if (!value.isValid()) {
			result = value.getEditorValue().toString();
		} else if (value.isComplex()) {
			result = complexValueToString(value, formatParameters);
		} else {
			result = restrictionValueToString(value, formatParameters);
		}
		return result;
	}

	/**
	 * The restriction value itself is handed to the value formatter for the first string, and the
	 * second comes from getSecondGuiValue. When the operator is the default or is in the omit set,
	 * both strings are joined with no operator and no space.
	 */
	private String restrictionValueToString(final MiRestrictionGuiValue<T> value, final MiFormatParameters formatParameters) {
		final MiOpt<MiGuiValue<T>> ptr = value.getSecondGuiValue();
		final String firstString = getValueFormatter().valueToString(value, formatParameters);
		String secondString;
		if (ptr.isDefined()) {
			final MiGuiValue<T> value2 = ptr.get();
			secondString = getValueFormatter().valueToString(value2, formatParameters);
		} else {
			secondString = "";
		}
		final MeRestrictionOperator operator = value.getOperator();
		String result;
		if (operator == value.getDefaultOperator() || formatParameters.getOperatorsToOmit().containsTS(operator)) {
			result = firstString + secondString;
		} else {
			result = operatorValueToString(operator, firstString, secondString);
		}
		return result;
	}

	/**
	 * Each present operand is formatted by its kind: complex ones recurse, restriction ones use
	 * the flat layout and plain ones go to the value formatter. An absent operand adds an empty
	 * string, and the same omit rule as the flat layout decides whether operator text appears.
	 */
	private String complexValueToString(final MiRestrictionGuiValue<T> value, final MiFormatParameters formatParameters) {
		final MiOpt<MiGuiValue<T>> firstValue = value.getFirstGuiValue();
		final MiOpt<MiGuiValue<T>> secondValue = value.getSecondGuiValue();
		String firstString = "";
		if (firstValue.isDefined()) {
			final MiGuiValue<T> value1 = firstValue.get();
			if (value1.isComplex()) {
				firstString = complexValueToString(format(value1), formatParameters);
			} else if (value1.isRestriction()) {
				firstString = restrictionValueToString(format(value1), formatParameters);
			} else {
				firstString = getValueFormatter().valueToString(value1, formatParameters);
			}
		}
		String secondString = "";
		if (secondValue.isDefined()) {
			final MiGuiValue<T> value2 = secondValue.get();
			if (value2.isComplex()) {
				secondString = complexValueToString(format(value2), formatParameters);
			} else if (value2.isRestriction()) {
				secondString = restrictionValueToString(format(value2), formatParameters);
			} else {
				secondString = getValueFormatter().valueToString(value2, formatParameters);
			}
		}
		final MeRestrictionOperator operator = value.getOperator();
		if (operator == value.getDefaultOperator() || formatParameters.getOperatorsToOmit().containsTS(operator)) {
			return firstString + secondString;
		}
		return operatorValueToString(value.getOperator(), firstString, secondString);
	}

	/**
	 * Unchecked cast, reached only after isComplex or isRestriction returned true for the operand.
	 */
	@SuppressWarnings("unchecked")
	private V format(final MiGuiValue<T> value) {
		return (V)value;
	}

	/**
	 * Places the operator's text by its type with single spaces. For "10" and "20", MIDDLE gives
	 * "10 op 20", PREFIX gives "op 10", POSTFIX gives "10 op" and BOTH_SIDES gives "op 10 op". Any
	 * other type returns firstString alone.
	 */
	public String operatorValueToString(final MeRestrictionOperator operator, final String firstString, final String secondString) {
		final String operatorString = operator.getCurrentString();
		final String delim = " ";
		String result;
		switch (operator.getType()) {
		case PREFIX:
			result = operatorString + delim + firstString;
			break;
		case POSTFIX:
			result = firstString + delim + operatorString;
			break;
		case MIDDLE:
			result = firstString + delim + operatorString + delim + secondString;
			break;
		case BOTH_SIDES:
			result = operatorString + delim + firstString + delim + operatorString;
			break;
		default:
			result = firstString;
		}
		return result;
	}

}
