/*
 * Wraps a collection so that iteration and the emptiness check go straight to it. The one factory
 * wraps an immutable empty list, and the constructor is private.
 */
package com.zalralix.util.collections;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

/**
 * MiRichIterable over a collection.
 */
public final class McRichIterable<E> implements MiRichIterable<E> {
	private final Collection<E> elements;

	private McRichIterable(final Collection<E> elements) {
		this.elements = elements;
	}

	public static <E> MiRichIterable<E> empty() {
		return new McRichIterable<E>(Collections.<E>emptyList());
	}

	@Override
	public Iterator<E> iterator() {
		return elements.iterator();
	}

	@Override
	public boolean isEmpty() {
		return elements.isEmpty();
	}
}
