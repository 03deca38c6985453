package com.zalralix.util.typesafe;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A java.util.List with type-safe variants of the Object-taking methods.
 */
public interface MiList<E> extends List<E>, MiCollection<E> {

	default int indexOfTS(final E element) {
		return indexOf(element);
	}

	default boolean containsTS(final E element) {
		return contains(element);
	}

	/** Removes the first occurrence of element (not an index). */
	default boolean removeTS(final E element) {
		return remove(element);
	}

	default boolean containsAllTS(final Collection<? extends E> c) {
		return containsAll(c);
	}

	/** Removes every element contained in c; c may be this list. */
	default boolean removeAllTS(final Collection<? extends E> c) {
		return removeAll(new ArrayList<E>(c));
	}

	default MiList<E> subListTS(final int fromIndex, final int toIndex) {
		return new McTypeSafeList<E>(subList(fromIndex, toIndex));
	}

	/** Adds all of c and returns this list. */
	default MiList<E> appendAll(final Collection<? extends E> c) {
		addAll(c);
		return this;
	}
}
