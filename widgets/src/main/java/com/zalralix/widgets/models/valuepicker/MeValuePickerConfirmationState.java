package com.zalralix.widgets.models.valuepicker;

/**
 * Result of checking a picked or typed value against the query; each constant documents its own
 * case.
 */
public enum MeValuePickerConfirmationState
{
	/**
	 * Indicates that value has been altered since last query or never been queried yet
	 */
	UNCONFIRMED,
	/**
	 * Indicates that multiple values satisfy the query
	 */
	AMBIGUOUS,
	/**
	 * Indicates that a value has been picked or edited to exactly one value and this has been confirmed by the query
	 */
	CONFIRMED,
	/**
	 * Indicates that a value has been picked or edited to exactly one value but this has <b>not</b> been confirmed by the query, i.e there is not exactly one target record
	 */
	INCORRECT;
}
