/*
 * Contract for widgets that notify registered listeners when they are disposed.
 */
package com.zalralix.widgets.events;

public interface MiDisposableWidget {

	public void addWidgetDisposedListener(MiWidgetDisposedListener l);

}
