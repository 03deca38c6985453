package com.zalralix.ui.style;

/**
 * How a negative number is shown.
 */
public enum MeNegativeNumberFormat {
	/** "-123", the default. */
	PRE,
	/** "(123)". */
	PAR,
	/** "123-". */
	POST
}
