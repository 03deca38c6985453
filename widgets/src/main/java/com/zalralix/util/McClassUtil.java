package com.zalralix.util;

import com.zalralix.util.errorhandling.McError;

/**
 * Class helpers.
 */
public final class McClassUtil {

	private McClassUtil() {
	}

	/** obj cast to type; throws McError when obj is not an instance of type. */
	public static <T> T classCast(final Class<T> type, final Object obj) {
		if (!type.isInstance(obj)) {
			throw McError.create("Cannot cast " + obj + " to " + type.getName());
		}
		return type.cast(obj);
	}
}
