/*
 * Tries each MeUrlLinkType in declaration order, EMAIL before OTHER, and wraps the first URL
 * produced in an McUrlLink at the word's offset and length.
 */
package com.zalralix.widgets.ui.link;

import java.net.URL;

public class McUrlLinkFactory implements MiLinkFactory {

	@Override
	public McLink getLink(final String word, final int start, final int length) {
		for (MeUrlLinkType type : MeUrlLinkType.values()) {
			final URL url = type.stringToUrl(word);
			if (url != null) {
				return new McUrlLink(url, start, length);
			}
		}
		return null;
	}

}
