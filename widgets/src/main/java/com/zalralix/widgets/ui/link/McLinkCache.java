/*
 * Keeps the links found in the last string passed to getLinks, so that repeated calls with an
 * equal string reuse that list instead of splitting the string again.
 */
package com.zalralix.widgets.ui.link;

import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

public class McLinkCache {

	/**
	 * Shared instance that never splits and always returns an empty list, for callers that want no
	 * links.
	 */
	private static final McLinkCache NULL = new McLinkCache() {
		@Override
		public MiList<McLink> getLinks(final String guiValue) {
			return McTypeSafe.emptyList();
		}
	};

	private MiList<McLink> links;
	private String lastAnalyzedString;

	McLinkCache() {
		this.links = McTypeSafe.emptyList();
		this.lastAnalyzedString = "";
	}

	public MiList<McLink> getLinks(final String guiValue) {
		if (!guiValue.equals(this.lastAnalyzedString)) {
			final MiList<McLink> parserLinks = McLinkSplitter.splitModelString(guiValue);
			this.links = parserLinks;
		}
		this.lastAnalyzedString = guiValue;
		return this.links;
	}

	public static McLinkCache create() {
		return new McLinkCache();
	}

	public static McLinkCache NULL() {
		return NULL;
	}
}
