package com.zalralix.ui.attributes;

/**
 * The period a date chooser selects with one click.
 */
public enum MeSelectionPeriod {
	WEEK,
	SPLIT_WEEK
}
