/*
 * A List that forwards each call to the list it wraps, so writes reach that list and its limits
 * still apply, such as a fixed size or immutability. AbstractList builds the remaining methods,
 * such as add(E), from these.
 */
package com.zalralix.util.typesafe;

import java.util.AbstractList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * MiList delegating to a java.util.List.
 */
public class McTypeSafeList<E> extends AbstractList<E> implements MiList<E> {
	private final List<E> delegate;

	public McTypeSafeList(final List<E> delegate) {
		this.delegate = delegate;
	}

	@Override
	public E get(final int index) {
		return delegate.get(index);
	}

	@Override
	public E set(final int index, final E element) {
		return delegate.set(index, element);
	}

	@Override
	public void add(final int index, final E element) {
		delegate.add(index, element);
	}

	@Override
	public E remove(final int index) {
		return delegate.remove(index);
	}

	@Override
	public int size() {
		return delegate.size();
	}

	@Override
	public void clear() {
		delegate.clear();
	}

	/**
	 * Forwarding both iterators gives the wrapped list's own iterators rather than AbstractList's
	 * index-based ones.
	 */
	@Override
	public Iterator<E> iterator() {
		return delegate.iterator();
	}

	@Override
	public ListIterator<E> listIterator(final int index) {
		return delegate.listIterator(index);
	}

	@Override
	public int indexOf(final Object o) {
		return delegate.indexOf(o);
	}

	@Override
	public boolean contains(final Object o) {
		return delegate.contains(o);
	}
}
