package com.zalralix.util.messages;

import com.ibm.icu.text.Collator;
import com.ibm.icu.text.RuleBasedCollator;

import java.util.Locale;

/**
 * The client locale, taken from the JVM default locale.
 */
public final class McLocaleManager {

	private McLocaleManager() {
	}

	public static Locale getClientLocale() {
		return Locale.getDefault();
	}

	/**
	 * A collator of the client locale that orders runs of digits by their number, so editor values
	 * such as 89 and 234 sort as numbers.
	 */
	public static Collator getClientCollator() {
		final RuleBasedCollator collator = (RuleBasedCollator)Collator.getInstance(getClientLocale());
		collator.setNumericCollation(true);
		return collator;
	}
}
