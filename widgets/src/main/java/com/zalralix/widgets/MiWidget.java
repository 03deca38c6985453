package com.zalralix.widgets;

import com.zalralix.widgets.events.MiDisposableWidget;

import org.eclipse.swt.widgets.Control;

/** The base interface of all widgets in the widget library. */
public interface MiWidget extends MiDisposableWidget {

	/**
	 * The SWT control that makes up this widget.
	 */
	public Control getComponent();
}
