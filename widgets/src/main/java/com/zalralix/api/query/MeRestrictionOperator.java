package com.zalralix.api.query;

import com.zalralix.util.McOpt;
import com.zalralix.util.McText;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;

import java.text.ParseException;

/**
 * Operators of search restrictions, each with its symbol and the place of the symbol. OR binds
 * loosest, then BETWEEN, then the single-operand operators: "1..3 | >7".
 */
public enum MeRestrictionOperator {
	EQUALS("=", MeOperatorType.PREFIX),
	GREATER_OR_EQUAL(">=", MeOperatorType.PREFIX),
	LESS_OR_EQUAL("<=", MeOperatorType.PREFIX),
	GREATER(">", MeOperatorType.PREFIX),
	LESS("<", MeOperatorType.PREFIX),
	/** Starts with: "abc*". */
	PREFIX("*", MeOperatorType.POSTFIX),
	/** Contains: "*abc*". */
	ALL_MATCHES("*", MeOperatorType.BOTH_SIDES),
	BETWEEN("..", MeOperatorType.MIDDLE),
	OR("|", MeOperatorType.MIDDLE);

	/** Where the symbol stands: "op a", "a op", "a op b" or "op a op". */
	public enum MeOperatorType {
		PREFIX, POSTFIX, MIDDLE, BOTH_SIDES
	}

	public static final MiText NO_STRING = McText.text("No search string");

	private final String symbol;
	private final MeOperatorType type;

	private MeRestrictionOperator(final String symbol, final MeOperatorType type) {
		this.symbol = symbol;
		this.type = type;
	}

	public String getCurrentString() {
		return this.symbol;
	}

	public MeOperatorType getType() {
		return this.type;
	}

	/**
	 * The expression tree of text, or none when text holds no operator. Throws when text has
	 * operators but cannot be structured, e.g. "a|" or "1..2..3".
	 */
	@SuppressWarnings("unchecked")
	public static MiOpt<McRestrictionExpression> parse(final String text) throws ParseException {
		final McRestrictionExpression expression = McRestrictionExpression.parse(text, 0);
		return expression.isStringExpression() ? McOpt.none() : McOpt.opt(expression);
	}
}
