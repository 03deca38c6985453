package com.zalralix.ui.style;

import java.util.Locale;

import com.zalralix.util.MiOpt;

/**
 * Whether and in which language a text widget checks spelling.
 */
public interface MiSpellingStyle {

	boolean isEnabled();

	/** None means the default locale. */
	MiOpt<Locale> getLocale();
}
