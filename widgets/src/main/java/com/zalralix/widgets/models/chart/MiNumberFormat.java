package com.zalralix.widgets.models.chart;

import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;

/**
 * Axis label formatting as prefix, suffix and minimum fraction digits, mapped from Excel-style
 * syntax.
 */
public interface MiNumberFormat {

	/**
	 * Text to be shown before the actual labels value. In Excel format, this is represented by first element in the string array 'syntax'.
	 */
	public MiText getPrefix();

	/**
	 * Text to be shown after the actual labels value. In Excel format, this is represented by last element in the string array 'syntax'.
	 */
	public MiText getSuffix();

	/**
	 * minimumFractionDigits, if defined. In Excel format, this is represented by enumerating '0' or '#' after a decimal seperator in the center elements of the string array
	 * 'syntax'
	 *
	 * @return amount of minimum required fraction digits, or undefined for the default value
	 */
	public MiOpt<Integer> getFractionDigits();

}
