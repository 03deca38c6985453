package com.zalralix.ui.attributes;

/**
 * Text size hints, in size order.
 */
public enum MeSizeHint {
	TINY,
	SMALL,
	MEDIUM,
	LARGE,
	HUGE,
	VAST
}
