/*
 * Measures a widget once at construction and keeps the results, so later queries are plain
 * arithmetic on stored numbers. A temporary graphics context on the widget's control supplies font
 * metrics, the width of "m" and the font name and height. The widget itself supplies non-text
 * height, non-text width and baseline. Text-content measurement is left to subclasses.
 */
package com.zalralix.widgets.information;

import com.zalralix.util.errorhandling.McError;
import com.zalralix.widgets.MiZalralixWidget;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Control;

public class McWidgetInfo implements MiWidgetInfo {

	private final int height;
	private final int nonTextHeight;
	private final int baseline;
	private final int averageCharWidth;
	private final int emWidth;
	private final String widgetClassName;
	private final String fontName;

	protected final int fontHeight;

	/**
	 * Package-visible so subclasses add this padding to their measured text widths.
	 */
	final int fixedHorizontalWidth;

	McWidgetInfo(MiZalralixWidget widget) {
		Control component = widget.getComponent();
		GC gc = new GC(component);
		try {
			// Preferred height of the control with no size hints.
			this.height = component.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
			this.nonTextHeight = widget.getNonTextHeight();
			this.baseline = widget.getBaseline();
			this.fixedHorizontalWidth = widget.getNonTextWidth();
			this.averageCharWidth = gc.getFontMetrics().getAverageCharWidth();
			// The width of "m" serves as the per-character width for getWidth(int).
			this.emWidth = gc.textExtent("m").x;
			this.widgetClassName = widget.getClass().getSimpleName();
			// Only the first font data entry is read.
			this.fontName = gc.getFont().getFontData()[0].getName();
			this.fontHeight = gc.getFont().getFontData()[0].getHeight();
		} finally {
			// The context is released even if a measurement throws.
			gc.dispose();
		}
	}

	@Override
	public void dispose() {}

	@Override
	public int getHeight() {
		return this.height;
	}

	@Override
	public int getHeight(int numberOfLines) {
		// Example: non-text height 6, font height 10 and 3 lines give 6 + 3*11 = 39.
		return nonTextHeight + numberOfLines * (fontHeight + 1);
	}

	@Override
	public int getWidth(int numberOfCharacters) {
		// Example: fixed width 4, "m" width 8 and 10 characters give 4 + 80 = 84.
		return fixedHorizontalWidth + this.emWidth * numberOfCharacters;
	}

	@Override
	public int getWidth(String content) {
		throw McError.createNotSupported();
	}

	@Override
	public int getAverageWidth(int numberOfCharacters) {
		return fixedHorizontalWidth + this.averageCharWidth * numberOfCharacters;
	}

	@Override
	public int getWidth() {
		return this.fixedHorizontalWidth;
	}

	@Override
	public int getBaseline() {
		return this.baseline;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("McWidgetInfo[").append(this.widgetClassName).append("]: ")
		.append("fixedWidth=").append(this.fixedHorizontalWidth)
		.append(", height=").append(this.getHeight())
		.append(", baseline=").append(this.baseline)
		.append(", font=").append(fontName).append("(").append(fontHeight).append(")");
		return sb.toString();
	}
}
