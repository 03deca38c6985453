package com.zalralix.util.listener;

/**
 * Id of a change of a range (McRangeChange).
 */
public class McRangeChangeId<T> extends McAbstractChangeId<T> {

	public McRangeChangeId(final String description) {
		super(description);
	}
}
