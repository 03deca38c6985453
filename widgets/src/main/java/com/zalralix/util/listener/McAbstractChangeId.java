package com.zalralix.util.listener;

import java.util.Map;

/**
 * Identifies a kind of change. Ids compare by identity; the description is only for debugging.
 *
 * @param <T> the value type of the change
 */
public abstract class McAbstractChangeId<T> {
	private final String description;

	protected McAbstractChangeId(final String description) {
		this.description = description;
	}

	/** True when this change occurred in changes. */
	public boolean isInMap(final Map<McAbstractChangeId<?>, MiChange> changes) {
		return changes.containsKey(this);
	}

	@Override
	public String toString() {
		return description != null ? description : super.toString();
	}
}
