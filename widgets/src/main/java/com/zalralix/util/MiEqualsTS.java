/*
 * Equality declared against the type parameter instead of Object.
 */
package com.zalralix.util;

/**
 * Type-safe equality.
 */
public interface MiEqualsTS<T> {

	boolean equalsTS(T other);
}
