package com.zalralix.util.collections;

/**
 * An iterable that knows whether it is empty.
 */
public interface MiRichIterable<E> extends Iterable<E> {

	boolean isEmpty();
}
