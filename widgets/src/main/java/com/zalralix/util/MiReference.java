package com.zalralix.util;

/**
 * A reference to a value.
 */
public interface MiReference<T> {

	/**
	 * Computes a value when it is needed.
	 */
	interface MiInitializer<T> {

		T initialize();
	}
}
