package com.zalralix.util.tuples;

/**
 * A pair of values; pairs compare by value.
 */
public interface MiPair<A, B> {

	A getFirst();

	B getSecond();
}
