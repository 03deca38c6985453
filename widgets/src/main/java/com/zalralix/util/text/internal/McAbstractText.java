/*
 * Holds a string that may be null, where null is the undefined text and shows as "".
 * Concatenation, hashing and comparison work on the shown string, and equality also needs the same
 * definedness.
 */
package com.zalralix.util.text.internal;

import com.zalralix.util.McText;
import com.zalralix.util.MiText;

/**
 * Base of texts holding a string; a null string is the undefined text.
 */
public abstract class McAbstractText implements MiText {
	private static final MiText UNDEFINED = new McAbstractText(null) {
	};
	private final String text;

	protected McAbstractText(final String text) {
		this.text = text;
	}

	/** The undefined text ("no text"). */
	public static MiText undefined() {
		return UNDEFINED;
	}

	@Override
	public String asString() {
		return text == null ? "" : text;
	}

	@Override
	public boolean isDefined() {
		return text != null;
	}

	@Override
	public boolean isEmpty() {
		return asString().isEmpty();
	}

	@Override
	public MiText concat(final String s) {
		// The undefined text contributes "", so concatenating onto it builds a text from s alone.
		return McText.text(asString() + s);
	}

	@Override
	public MiText concat(final MiText t) {
		return concat(t.asString());
	}

	@Override
	public boolean equalsTS(final MiText other) {
		// The undefined text and the empty text both show "" yet are not equal, since definedness
		// must match. Their equal hash codes are still allowed.
		return other != null && isDefined() == other.isDefined() && asString().equals(other.asString());
	}

	@Override
	public boolean equals(final Object obj) {
		return obj instanceof MiText && equalsTS((MiText)obj);
	}

	@Override
	public int hashCode() {
		return asString().hashCode();
	}

	@Override
	public String toString() {
		return asString();
	}
}
