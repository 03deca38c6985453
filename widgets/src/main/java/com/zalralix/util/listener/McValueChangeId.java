package com.zalralix.util.listener;

import java.util.Map;

/**
 * Id of a change carrying a new value (McValueChange).
 */
public class McValueChangeId<T> extends McAbstractChangeId<T> {

	public McValueChangeId() {
		super(null);
	}

	public McValueChangeId(final String description) {
		super(description);
	}

	/** The change of this id in changes, or null when absent. */
	@SuppressWarnings("unchecked")
	public McValueChange<T> getChange(final Map<McAbstractChangeId<?>, MiChange> changes) {
		return (McValueChange<T>)changes.get(this);
	}
}
