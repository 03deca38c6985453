/*
 * Creates plain texts from strings. empty() returns one shared instance instead of creating a new
 * one on each call.
 */
package com.zalralix.util;

import com.zalralix.util.text.internal.McAbstractText;

/**
 * A plain display text.
 */
public class McText extends McAbstractText {
	private static final MiText EMPTY = new McText("");

	private McText(final String text) {
		super(text);
	}

	public static MiText text(final String s) {
		return new McText(s);
	}

	/** The defined text "". */
	public static MiText empty() {
		return EMPTY;
	}
}
