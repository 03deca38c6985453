package com.zalralix.api.query;

public final class McRestrictionExpressionUtil {

	private McRestrictionExpressionUtil() {
	}

	/**
	 * The operator a string restriction stands for: EQUALS when equals is preferred, the operator
	 * is the implicit PREFIX and value holds no operator or wildcard symbol; else operator.
	 */
	public static MeRestrictionOperator adjustOperatorForStringRestriction(final MeRestrictionOperator operator, final String value,
			final boolean preferEqualsOperator) {
		if (!preferEqualsOperator || operator != MeRestrictionOperator.PREFIX) {
			return operator;
		}
		for (final MeRestrictionOperator symbolOperator : MeRestrictionOperator.values()) {
			if (value.contains(symbolOperator.getCurrentString())) {
				return operator;
			}
		}
		return MeRestrictionOperator.EQUALS;
	}
}
