/*
 * Measures label widgets using the base class's stored metrics plus a graphics context created on
 * the widget's control, so actual text can be measured; dispose releases that context.
 */
package com.zalralix.widgets.information;

import com.zalralix.widgets.MiZalralixWidget;

import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Control;

public class McLabelWidgetInfo extends McWidgetInfo {

	private final GC gc;

	public McLabelWidgetInfo(MiZalralixWidget widget) {
		super(widget);
		Control component = widget.getComponent();
		this.gc = new GC(component);
	}

	@Override
	public void dispose() {
		// A second dispose call does nothing because of the disposed check, and SWT errors raised
		// while releasing are ignored.
		if (!gc.isDisposed()) {
			try {
				gc.dispose();
			} catch (SWTException e) {}
		}
	}

	/**
	 * Null content is passed on to textExtent unchanged.
	 */
	@Override
	public int getWidth(String content) {
		/*
		 * An extra character is appended to the content before measuring its extent.
		 */
		return fixedHorizontalWidth + gc.textExtent(content != null ? content.concat("M") : content).x;
	}
}
