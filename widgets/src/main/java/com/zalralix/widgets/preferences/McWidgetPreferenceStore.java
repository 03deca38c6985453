/*
 * A single shared instance, given by the enum constant, holds the restriction operator that
 * searches use by default; it starts as PREFIX and any caller may replace it.
 */
package com.zalralix.widgets.preferences;

import com.zalralix.api.query.MeRestrictionOperator;

/**
 * Widgets Preference Store
 *
 */

public enum McWidgetPreferenceStore {
	INSTANCE;

	private MeRestrictionOperator defaultOperator = MeRestrictionOperator.PREFIX;

	public void setDefaultSearchRestriction(MeRestrictionOperator defaultOperator)
	{
		this.defaultOperator = defaultOperator;
	}
	
	public MeRestrictionOperator getDefaultSearchRestriction()
	{
		return defaultOperator;
	}
	
}
