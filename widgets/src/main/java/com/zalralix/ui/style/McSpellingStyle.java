package com.zalralix.ui.style;

import java.util.Locale;

import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;

/**
 * Spelling styles without a locale: checking on or off.
 */
public final class McSpellingStyle implements MiSpellingStyle {

	private static final MiSpellingStyle NO_SPELL_CHECK = new McSpellingStyle(false);
	private static final MiSpellingStyle AUTO_SPELL_CHECK = new McSpellingStyle(true);

	private final boolean enabled;

	private McSpellingStyle(final boolean enabled) {
		this.enabled = enabled;
	}

	public static MiSpellingStyle noSpellCheck() {
		return NO_SPELL_CHECK;
	}

	/** Checking on; the spelling handler uses its default or detected locale. */
	public static MiSpellingStyle autoSpellCheck() {
		return AUTO_SPELL_CHECK;
	}

	@Override
	public boolean isEnabled() {
		return enabled;
	}

	@SuppressWarnings("unchecked")
	@Override
	public MiOpt<Locale> getLocale() {
		return McOpt.none();
	}
}
