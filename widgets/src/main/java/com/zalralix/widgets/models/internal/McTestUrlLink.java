/*
 * A URL link that, when activated, reports itself to its model's linkClicked if that model is a
 * McTestTextModel.
 */
package com.zalralix.widgets.models.internal;

import com.zalralix.widgets.ui.link.McUrlLink;

import java.net.URL;

public class McTestUrlLink extends McUrlLink {

	public McTestUrlLink(URL url, int start, int length) {
		super(url, start, length);
	}

	@Override
	public void activateLink() {
		// For any other kind of model, activation does nothing.
		if(((getModel() instanceof McTestTextModel)) && (getModel() != null)) {
			((McTestTextModel<?, ?>)getModel()).linkClicked(this);
		}
	}

}
