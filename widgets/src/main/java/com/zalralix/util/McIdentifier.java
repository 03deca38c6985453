/*
 * Issues identifiers from a shared AtomicInteger, so each public construction gets the next
 * number, starting at 1, even across threads. The undefined identifier holds 0 and is recognised
 * by identity. Equality is identity, both through equalsTS and the inherited equals. Ordering
 * follows the stored number, so identifiers sort by creation order.
 */
package com.zalralix.util;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A unique identifier: each instance is a new id, equal only to itself and ordered by creation.
 */
public class McIdentifier implements MiIdentifier {
	private static final long serialVersionUID = 1L;
	private static final AtomicInteger COUNTER = new AtomicInteger();
	private static final MiIdentifier UNDEFINED = new McIdentifier(0);

	private final int id;

	public McIdentifier() {
		this(COUNTER.incrementAndGet());
	}

	private McIdentifier(final int id) {
		this.id = id;
	}

	public static MiIdentifier undefined() {
		return UNDEFINED;
	}

	@Override
	public boolean isDefined() {
		// Identity check: only the shared UNDEFINED instance is undefined.
		return this != UNDEFINED;
	}

	@Override
	public String asString() {
		return isDefined() ? String.valueOf(id) : "";
	}

	@Override
	public boolean equalsTS(final MiBaseIdentifier other) {
		return this == other;
	}

	@Override
	public int getOrderingValue() {
		return id;
	}

	@Override
	public int compareTo(final MiBaseIdentifier o) {
		// Compares with any MiBaseIdentifier through its ordering value. Example: ids 3 and 7 give
		// a negative result.
		return this == o ? 0 : Integer.compare(id, o.getOrderingValue());
	}

	@Override
	public String toString() {
		return isDefined() ? "id" + id : "<undefined id>";
	}
}
