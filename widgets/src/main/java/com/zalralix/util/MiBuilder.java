package com.zalralix.util;

/**
 * Builds a value.
 */
public interface MiBuilder<T> {

	T build();
}
