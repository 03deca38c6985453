/*
 * A link spanning the whole given text, from offset 0 to its length, whose activation calls the
 * model's linkActivated.
 */
package com.zalralix.widgets.ui.link;

import com.zalralix.widgets.models.MiTextWidgetModel;

public class McGeneralLink extends McLink {

	public McGeneralLink(MiTextWidgetModel linkModel, String text) {
		super(linkModel, 0, text.length(), text);
	}

	@Override
	protected void doActivateLink() {
		this.getModel().linkActivated();
	}

}
