package com.zalralix.util.listener;

/**
 * A change to a new value.
 */
public class McValueChange<T> implements MiChange {
	private final T newValue;

	public McValueChange(final T newValue) {
		this.newValue = newValue;
	}

	public T getNewValue() {
		return newValue;
	}
}
