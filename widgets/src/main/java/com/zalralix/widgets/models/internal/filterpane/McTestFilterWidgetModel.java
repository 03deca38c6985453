/*
 * A filter entry that holds a changeable title and derives its key name from the title text.
 */
package com.zalralix.widgets.models.internal.filterpane;

import com.zalralix.util.McKey;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiText;
import com.zalralix.widgets.models.filterpane.MiFilterWidgetModel;

public class McTestFilterWidgetModel implements MiFilterWidgetModel {

	private MiText title;

	public McTestFilterWidgetModel(MiText title) {
		this.title = title;
	}

	@Override
	public MiText getTitle() {
		return this.title;
	}

	public void setTitle(MiText title) {
		this.title = title;
	}

	@Override
	public MiKey getName() {
		// The key is rebuilt on every call, so it follows any setTitle change.
		return McKey.key(this.title.asString());
	}
}
