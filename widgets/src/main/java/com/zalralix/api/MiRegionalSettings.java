package com.zalralix.api;

import java.util.Locale;

/**
 * Number, date and time settings of the client.
 */
public interface MiRegionalSettings {

	char getDecimalSeparator();

	char getThousandSeparator();

	/** Never empty, e.g. "-". */
	String getNegativePrefix();

	int getNumberOfDecimals();

	/** A SimpleDateFormat pattern, e.g. "M/d/yyyy". */
	String getShortDateFormat();

	/** A SimpleDateFormat pattern, e.g. "h:mm:ss a". */
	String getShortTimeFormat();

	String getAmSymbol();

	String getPmSymbol();

	Locale getLocale();
}
