/*
 * Pair of two values fixed at construction, either of which may be null. Equality, hash and string
 * form are all built from both components.
 */
package com.zalralix.util.tuples;

import java.util.Objects;

/**
 * A pair of values with value equality.
 */
public class McPair<A, B> implements MiPair<A, B> {
	private final A first;
	private final B second;

	public McPair(final A first, final B second) {
		this.first = first;
		this.second = second;
	}

	public static <A, B> MiPair<A, B> create(final A first, final B second) {
		return new McPair<A, B>(first, second);
	}

	@Override
	public A getFirst() {
		return first;
	}

	@Override
	public B getSecond() {
		return second;
	}

	@Override
	public boolean equals(final Object obj) {
		// Only another McPair can be equal, not some other MiPair, and Objects.equals lets two
		// null components match.
		return obj instanceof McPair && Objects.equals(first, ((McPair<?, ?>)obj).first) && Objects.equals(second, ((McPair<?, ?>)obj).second);
	}

	@Override
	public int hashCode() {
		return Objects.hash(first, second);
	}

	@Override
	public String toString() {
		return "(" + first + ", " + second + ")";
	}
}
