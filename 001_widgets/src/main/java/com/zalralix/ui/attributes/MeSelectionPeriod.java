package com.zalralix.ui.attributes;

/**
 * The period a date chooser selects with one click.
 */
public enum MeSelectionPeriod {
	DAY,
	WEEK,
	SPLIT_WEEK
}
