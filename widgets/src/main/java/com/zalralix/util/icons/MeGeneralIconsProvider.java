package com.zalralix.util.icons;

import com.zalralix.util.McKey;
import com.zalralix.util.MiKey;

/**
 * General icons; each constant names an icon file.
 */
public enum MeGeneralIconsProvider implements MiIconFilenameProvider {

	SEARCH_FAVORITE("search_favorite.png");

	private final MiKey name;

	private MeGeneralIconsProvider(final String name) {
		this.name = McKey.key(name);
	}

	@Override
	public MiKey get() {
		return name;
	}
}
