package com.zalralix.util;

/**
 * A display text. The undefined text stands for "no text".
 */
public interface MiText {

	/** The display string; "" for the empty and the undefined text. */
	String asString();

	boolean isDefined();

	boolean isEmpty();

	MiText concat(String s);

	MiText concat(MiText t);

	/** Same text content. */
	boolean equalsTS(MiText other);
}
