package com.zalralix.util.messages;

import java.text.Collator;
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

	/** A collator of the client locale. */
	public static Collator getClientCollator() {
		return Collator.getInstance(getClientLocale());
	}
}
