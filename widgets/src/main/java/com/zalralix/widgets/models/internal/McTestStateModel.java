/*
 * Mutable widget state shared by the test models through inheritance. The mandatory, closed and
 * waiting setters fire the matching MiBasicWidgetModel change id only when the value actually
 * differs. Setting the style is silent, so fireStyleChanged has to be called separately.
 */
package com.zalralix.widgets.models.internal;

import com.zalralix.ui.style.McWidgetStyle;
import com.zalralix.ui.style.MiWidgetStyle;
import com.zalralix.util.listener.McObserved;
import com.zalralix.widgets.models.MiBasicWidgetModel;

/**
 * Holds mutable state fields (mandatory, closed, waiting, style) for test models.
 */
public class McTestStateModel extends McObserved {

	private boolean mandatory;
	private boolean closed;
	/**
	 * Starts false, since the constructor does not set it.
	 */
	private boolean waiting;
	private MiWidgetStyle widgetStyle;

	public McTestStateModel(boolean mandatory, boolean closed) {
		this.mandatory = mandatory;
		this.closed = closed;
		// Begins with an empty style, so getWidgetStyle never returns null unless null is set
		// later.
		this.widgetStyle = McWidgetStyle.emptyWidgetStyle();
	}

	public boolean isMandatory() {
		return mandatory;
	}

	public boolean isClosed() {
		return closed;
	}

	public boolean isWaiting() {
		return waiting;

	}

	public void setMandatory(boolean mandatory) {
		// Guarding on a change avoids firing duplicate events for repeated calls with the same
		// value.
		if (this.mandatory != mandatory) {
			this.mandatory = mandatory;
			fireSimpleChanged(MiBasicWidgetModel.MANDATORY_STATE_CHANGED);
		}
	}

	public void setClosed(boolean closed) {
		if (this.closed != closed) {
			this.closed = closed;
			fireSimpleChanged(MiBasicWidgetModel.CLOSED_STATE_CHANGED);
		}
	}

	public void setWaiting(boolean waiting) {
		if (this.waiting != waiting) {
			this.waiting = waiting;
			fireSimpleChanged(MiBasicWidgetModel.WAITING_STATE_CHANGED);
		}
	}

	public void fireStyleChanged() {
		fireSimpleChanged(MiBasicWidgetModel.WIDGET_STYLE_CHANGED);
	}

	public void endEditing() {}

	// test code
	public void setWidgetStyle(MiWidgetStyle widgetStyle) {
		// Fires no event; a caller must call fireStyleChanged afterwards for listeners to see the
		// new style.
		this.widgetStyle = widgetStyle;
	}

	public MiWidgetStyle getWidgetStyle() {
		return widgetStyle;
	}

}
