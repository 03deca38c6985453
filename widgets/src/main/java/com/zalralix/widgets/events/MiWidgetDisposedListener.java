package com.zalralix.widgets.events;

/**
 * Notification of widget disposal events.
 */

public interface MiWidgetDisposedListener {

	/**
	 * Takes no arguments, so a listener must keep its own reference to the widget.
	 */
	public void widgetDisposed();

}
