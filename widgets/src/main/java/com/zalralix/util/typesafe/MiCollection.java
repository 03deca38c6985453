package com.zalralix.util.typesafe;

import java.util.Collection;

/**
 * A java.util.Collection of the type-safe collections.
 */
public interface MiCollection<E> extends Collection<E> {
}
