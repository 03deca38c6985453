package com.zalralix.util;

/**
 * A string key (file names, paths, charsets ...). Keys compare by value.
 */
public interface MiKey {

	boolean isDefined();

	String asString();

	/** The canonical string form. */
	String asCanonical();

	boolean equalsTS(MiKey other);

	int length();

	/** True when the key string equals s; false for null. */
	boolean isLike(String s);
}
