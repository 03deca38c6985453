package com.zalralix.widgets.util;

import com.zalralix.api.query.MeRestrictionOperator;
import com.zalralix.ui.style.MeNegativeNumberFormat;
import com.zalralix.util.typesafe.MiList;

/**
 * Options consulted when a value is formatted for display or editing.
 */
public interface MiFormatParameters {

	/**
	 * Should the formatting operation be triggered in 'edit-mode'
	 */
	public boolean isEditMode();

	public boolean isZeroSuppression();

	/**
	 * Defines the format of negative numbers
	 */
	public MeNegativeNumberFormat getNegativeNumberFormat();

	/**
	 * Restriction operators that the formatted output should leave out.
	 */
	public MiList<MeRestrictionOperator> getOperatorsToOmit();
}
