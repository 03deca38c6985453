/*
 * A test group model with a title and a style. Its setters only store the new value, so a caller
 * must follow each setter with fireTitleChanged or fireStyleChanged for listeners to see the
 * change.
 */
package com.zalralix.widgets.models.internal;

import com.zalralix.ui.style.MiWidgetStyle;
import com.zalralix.util.McText;
import com.zalralix.util.MiText;
import com.zalralix.util.listener.McObserved;
import com.zalralix.widgets.models.MiGroupWidgetModel;

public class McTestGroupWidgetModel extends McObserved implements MiGroupWidgetModel {

	private MiText title;
	private MiWidgetStyle widgetStyle;

	public McTestGroupWidgetModel(String title, MiWidgetStyle widgetStyle) {
		super();
		this.title = McText.text(title);
		this.widgetStyle = widgetStyle;
	}

	@Override
	public MiText getTitle() {
		return this.title;
	}

	@Override
	public MiWidgetStyle getWidgetStyle() {
		return this.widgetStyle;
	}

	public void setWidgetStyle(MiWidgetStyle value) {
		widgetStyle = value;
	}

	public void fireStyleChanged() {
		fireSimpleChanged(MiGroupWidgetModel.STYLE_CHANGED);
	}

	public void fireTitleChanged() {
		fireSimpleChanged(MiGroupWidgetModel.TITLE_CHANGED);
	}

	public void setTitle(String text) {
		// Stores the new title without notifying anyone; call fireTitleChanged afterwards.
		this.title = McText.text(text);
	}

	@Override
	public void widgetDisposed() {}
}
