/*
 * A plain SWT Composite that serves as a widget by returning itself as its component. It reports
 * zero for its baseline and its non-text width and height, and it ignores widget-disposed listener
 * registration.
 */
package com.zalralix.widgets.ui;

import com.zalralix.widgets.MiZalralixWidget;
import com.zalralix.widgets.events.MiWidgetDisposedListener;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Control suitable for widget
 */
public class McComposite extends Composite implements MiZalralixWidget {
	public McComposite(Composite parent, int style) {
		super(parent, style);
	}

	@Override
	public Control getComponent() {
		return this;
	}

	@Override
	public int getBaseline() {
		return 0;
	}

	@Override
	public int getNonTextWidth() {
		return 0;
	}

	@Override
	public int getNonTextHeight() {
		return 0;
	}

	// -----------------------------------------------------------------------------------------------
	// DECORATION
	// -----------------------------------------------------------------------------------------------

	@Override
	public void addWidgetDisposedListener(MiWidgetDisposedListener listener) {
		// ignore
	}
}
