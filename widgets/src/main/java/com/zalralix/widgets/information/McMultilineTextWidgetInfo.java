/*
 * Measures multiline text widgets: height is a fixed number of text rows plus non-text padding,
 * and widths come from measuring content with a graphics context held until dispose.
 */
package com.zalralix.widgets.information;

import com.zalralix.util.MiOpt;
import com.zalralix.widgets.MiMultilineZalralixWidget;
import com.zalralix.widgets.util.McStyleManager;

import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.GC;

public class McMultilineTextWidgetInfo extends McWidgetInfo {

	private final MiMultilineZalralixWidget multilineWidget;
	private final int multilineRowHeight;
	private final GC gc;

	McMultilineTextWidgetInfo(MiMultilineZalralixWidget multilineWidget, MiOpt<Integer> multilineRowHeight) {
		super(multilineWidget);
		this.gc = new GC(multilineWidget.getComponent());
		this.multilineWidget = multilineWidget;
		// An explicit row count wins; otherwise the theme's multiline text field style supplies
		// it.
		this.multilineRowHeight = multilineRowHeight.isDefined() ? multilineRowHeight.get() : McStyleManager.getInstance().getTheme().getMultilineTextFieldStyle().getMultilineRowHeight().get();
	}

	@Override
	public void dispose() {
		if(!gc.isDisposed()) {
			try {
				gc.dispose();
			} catch (SWTException e) {}
		}

	}

	@Override
	public int getHeight() {
		// Example: 3 rows, line height 15 and non-text height 8 give 3*15+8 = 53.
		return multilineRowHeight * multilineWidget.getLineHeight() + multilineWidget.getNonTextHeight();
	}

	@Override
	public int getWidth(String content) {
		// Unlike the label measurement, no extra character is appended here.
		return fixedHorizontalWidth + gc.textExtent(content).x;
	}
}
