/*
 * Builds McTestUrlLink instances for words that parse as URLs and binds each link to this
 * factory's model, so that clicks are counted there.
 */
package com.zalralix.widgets.models.internal;

import com.zalralix.widgets.models.MiTextWidgetModel;
import com.zalralix.widgets.ui.link.McLink;
import com.zalralix.widgets.ui.link.McUrlLinkFactory;
import com.zalralix.widgets.ui.link.MeUrlLinkType;

import java.net.URL;

public class McTestUrlLinkFactory extends McUrlLinkFactory {

	private MiTextWidgetModel model;

	public McTestUrlLinkFactory(MiTextWidgetModel model) {
		this.model = model;
	}

	/**
	 * Package-private; links created afterwards get the new model, while links already made keep
	 * the old one.
	 */
	void setModel(MiTextWidgetModel model) {
		this.model = model;
	}

	@Override
	public McLink getLink(String word, int start, int length) {
		// Link types are tried in declaration order, and the first one that gives a non-null URL
		// wins; null means the word is no link.
		for(MeUrlLinkType type : MeUrlLinkType.values()) {
			URL url = type.stringToUrl(word);
			if(url != null) {
				McTestUrlLink testUrlLink = new McTestUrlLink(url, start, length);
				testUrlLink.setModel(this.model);
				return testUrlLink;
			}
		}
		return null;
	}

}
