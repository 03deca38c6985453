package com.zalralix.util;

import java.util.function.Function;

/**
 * An optional value: either defined with a non-null value, or none.
 */
public interface MiOpt<T> {

	/** The value; throws when none. */
	T get();

	boolean isDefined();

	boolean isNone();

	/** The value, or other when none. */
	T getElse(T other);

	/** f applied to the value, or other when none. */
	<R> R mapElse(Function<? super T, ? extends R> f, R other);
}
