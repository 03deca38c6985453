package com.zalralix.util.typesafe;

import java.util.Set;

/**
 * A java.util.Set with type-safe contains.
 */
public interface MiSet<E> extends Set<E>, MiCollection<E> {

	default boolean containsTS(final E element) {
		return contains(element);
	}
}
