/*
 * Static helpers for formatters in this package: splitting numeric input and escaping regex
 * characters.
 */
package com.zalralix.widgets.formatters;

import com.zalralix.util.MiText;

final class McValueFormatterUtil {

	private McValueFormatterUtil() {}

	/**
	 * Splits on each non-digit, so "9:30" gives {9, 30}; an empty group, as from "9::30", is
	 * rethrown as McParseException with the NumberFormatException as cause.
	 */
	public static int[] extractNumbers(final String string, final MiText parseExceptionMessage) throws McParseException {
		final String[] groupsOfNumbers = string.split("\\D");
		final int[] intGroups = new int[groupsOfNumbers.length];
		for (int i = 0; i < intGroups.length; i++) {
			try {
				intGroups[i] = Integer.parseInt(groupsOfNumbers[i]);
			} catch (final NumberFormatException e) {
				final McParseException parseException = new McParseException(parseExceptionMessage, 0);
				parseException.initCause(e);
				throw parseException;
			}
		}
		return intGroups;
	}

	/**
	 * Prefixes '.' and '-' with a backslash; other characters pass through unchanged.
	 */
	protected static String escape(final char ch) {
		String escapedString = null;
		switch (ch) {
			case '.':
				escapedString = "\\" + ch;
				break;
			case '-':
				escapedString = "\\" + ch;
				break;
			default:
				escapedString = ch + "";
				break;
		}

		return escapedString;
	}
}
