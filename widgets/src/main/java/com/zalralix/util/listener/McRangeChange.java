package com.zalralix.util.listener;

/**
 * A change of the inclusive range from rangeStart to rangeEnd.
 */
public class McRangeChange<T> implements MiChange {
	private final T rangeStart;
	private final T rangeEnd;

	public McRangeChange(final T rangeStart, final T rangeEnd) {
		this.rangeStart = rangeStart;
		this.rangeEnd = rangeEnd;
	}

	public T getRangeStart() {
		return rangeStart;
	}

	public T getRangeEnd() {
		return rangeEnd;
	}
}
