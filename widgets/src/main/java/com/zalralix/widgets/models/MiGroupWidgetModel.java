/*
 * Observable group widget model exposing a style and a title; STYLE_CHANGED and TITLE_CHANGED are
 * shared change ids for these two properties.
 */
package com.zalralix.widgets.models;

import com.zalralix.ui.style.MiWidgetStyle;
import com.zalralix.util.MiText;
import com.zalralix.util.listener.McSimpleChangeId;
import com.zalralix.util.listener.MiObserved;

public interface MiGroupWidgetModel extends MiObserved {

	final McSimpleChangeId STYLE_CHANGED = new McSimpleChangeId();
	final McSimpleChangeId TITLE_CHANGED = new McSimpleChangeId();

	MiWidgetStyle getWidgetStyle();
	MiText getTitle();
	void widgetDisposed();
}
