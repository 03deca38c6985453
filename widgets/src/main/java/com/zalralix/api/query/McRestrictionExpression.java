/*
 * Parses restriction text into a tree by trying operators in a fixed order. First it splits at the
 * first OR, then at a single BETWEEN, then it looks for a leading comparison symbol, then for
 * surrounding or trailing wildcards, and otherwise it makes a plain leaf. Each operator node keeps
 * its trimmed source text as its editor value, and each leaf keeps its trimmed operand. Offsets
 * are passed down so that parse errors point into the whole input.
 */
package com.zalralix.api.query;

import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;

import java.text.ParseException;

/**
 * A node of a parsed restriction: an operator with one or two operands, or a string leaf holding
 * operand text.
 */
public final class McRestrictionExpression {
	/**
	 * Order matters here: two-character symbols come before the one-character symbols they start
	 * with. So ">=5" is read as GREATER_OR_EQUAL over 5, not as GREATER over "=5".
	 */
	private static final MeRestrictionOperator[] SINGLE_OPERAND_PREFIXES = { MeRestrictionOperator.GREATER_OR_EQUAL,
			MeRestrictionOperator.LESS_OR_EQUAL, MeRestrictionOperator.GREATER, MeRestrictionOperator.LESS, MeRestrictionOperator.EQUALS };

	private final MeRestrictionOperator operator;
	private final McRestrictionExpression expression1;
	private final McRestrictionExpression expression2;
	private final String editorValue;

	private McRestrictionExpression(final MeRestrictionOperator operator, final McRestrictionExpression expression1,
			final McRestrictionExpression expression2, final String editorValue) {
		this.operator = operator;
		this.expression1 = expression1;
		this.expression2 = expression2;
		this.editorValue = editorValue;
	}

	/** text is the part of the whole text starting at offset. */
	static McRestrictionExpression parse(final String text, final int offset) throws ParseException {
		final String trimmed = text.trim();
		// The split happens at the first bar and the right side is parsed again, so "a|b|c"
		// becomes OR("a", OR("b", "c")).
		final int or = text.indexOf(MeRestrictionOperator.OR.getCurrentString());
		if (or >= 0) {
			final String left = text.substring(0, or);
			final String right = text.substring(or + 1);
			// A blank side, as in "a|" or " |b", throws with the position of the bar in the whole
			// text.
			if (left.trim().isEmpty() || right.trim().isEmpty()) {
				throw new ParseException("Operand missing", offset + or);
			}
			// The right side starts one character past the bar in the whole text, which gives the
			// offset offset + or + 1.
			return new McRestrictionExpression(MeRestrictionOperator.OR, parse(left, offset), parse(right, offset + or + 1), trimmed);
		}
		final String range = MeRestrictionOperator.BETWEEN.getCurrentString();
		final int between = text.indexOf(range);
		if (between >= 0) {
			// A second range symbol after the first fails: "1..2..3" throws at the position of the
			// first "..".
			if (text.indexOf(range, between + range.length()) >= 0) {
				throw new ParseException("Only one range is allowed", offset + between);
			}
			// Both sides become leaves without further parsing, so "..5" gives BETWEEN over an
			// empty leaf and "5".
			return new McRestrictionExpression(MeRestrictionOperator.BETWEEN, leaf(text.substring(0, between)),
					leaf(text.substring(between + range.length())), trimmed);
		}
		for (final MeRestrictionOperator prefix : SINGLE_OPERAND_PREFIXES) {
			// Only the start of the trimmed text is tested, and the rest becomes the single
			// operand. For example, " <= 10" gives LESS_OR_EQUAL over the leaf "10".
			if (trimmed.startsWith(prefix.getCurrentString())) {
				return single(prefix, trimmed.substring(prefix.getCurrentString().length()), trimmed, offset);
			}
		}
		final String wildcard = MeRestrictionOperator.PREFIX.getCurrentString();
		// The length check keeps a lone "*" from counting as both the opening and the closing
		// wildcard. "*ab*" gives ALL_MATCHES over "ab".
		if (trimmed.length() > 1 && trimmed.startsWith(wildcard) && trimmed.endsWith(wildcard)) {
			return single(MeRestrictionOperator.ALL_MATCHES, trimmed.substring(1, trimmed.length() - 1), trimmed, offset);
		}
		// "ab*" gives PREFIX over "ab". A lone "*" also reaches here and gives PREFIX over an
		// empty leaf.
		if (trimmed.endsWith(wildcard)) {
			return new McRestrictionExpression(MeRestrictionOperator.PREFIX, leaf(trimmed.substring(0, trimmed.length() - 1)), null, trimmed);
		}
		// Text with no operator ends as a leaf, and so does "*ab", which has only a leading
		// wildcard.
		return leaf(text);
	}

	private static McRestrictionExpression single(final MeRestrictionOperator operator, final String operand, final String editorValue,
			final int offset) throws ParseException {
		if (operand.trim().isEmpty()) {
			// The error points at the start of this sub-expression, because the operand's own
			// position is not tracked.
			throw new ParseException("Operand missing", offset);
		}
		return new McRestrictionExpression(operator, leaf(operand), null, editorValue);
	}

	private static McRestrictionExpression leaf(final String text) {
		return new McRestrictionExpression(null, null, null, text.trim());
	}

	/** Null on string leaves. */
	public MeRestrictionOperator getOperator() {
		return this.operator;
	}

	public MiOpt<McRestrictionExpression> getExpression1() {
		return McOpt.opt(this.expression1);
	}

	/** None for single-operand operators. */
	public MiOpt<McRestrictionExpression> getExpression2() {
		return McOpt.opt(this.expression2);
	}

	public boolean isStringExpression() {
		return this.operator == null;
	}

	/** The trimmed operand text of a leaf, possibly ""; none on operator nodes. */
	@SuppressWarnings("unchecked")
	public MiOpt<String> getStringExpression() {
		return isStringExpression() ? McOpt.opt(this.editorValue) : McOpt.none();
	}

	/** The trimmed source text of this sub-expression. */
	public String getEditorValue() {
		return this.editorValue;
	}

	@Override
	public String toString() {
		// Example: ">5" prints GREATER("5"), and "1..3" prints BETWEEN("1", "3").
		return isStringExpression() ? '"' + this.editorValue + '"' : this.operator + "(" + this.expression1
				+ (this.expression2 == null ? "" : ", " + this.expression2) + ")";
	}
}
