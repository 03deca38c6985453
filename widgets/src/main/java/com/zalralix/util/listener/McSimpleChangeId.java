package com.zalralix.util.listener;

/**
 * Id of a change without payload.
 */
public class McSimpleChangeId extends McAbstractChangeId<Void> {

	public McSimpleChangeId() {
		super(null);
	}

	public McSimpleChangeId(final String description) {
		super(description);
	}
}
