/*
 * Renders the corner row header of a value picker grid at the picker's left header width, painted
 * as a gradient band with stroke lines along its right and bottom edges.
 */
package com.zalralix.widgets.ui.valuepicker;

import com.zalralix.widgets.util.McStyleManager;
import com.zalralix.widgets.util.MiValuePickerGridStyle;

import org.eclipse.nebula.widgets.grid.internal.DefaultRowHeaderRenderer;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;

final class McValuePickerEmptyHeaderRenderer extends DefaultRowHeaderRenderer {

	@Override
	public Point computeSize(final GC gc, final int wHint, final int hHint, final Object value) {
		Point point = super.computeSize(gc, wHint, hHint, value);
		// Keeps the base height but forces the width to the configured left header width.
		point.x = McStyleManager.getInstance().getValuePickerGridStyle().getLeftHeaderWidth();
		return point;
	}

	@Override
	public void paint(GC gc, final Object value) {
		MiValuePickerGridStyle style = McStyleManager.getInstance().getValuePickerGridStyle();
		// Uses the same font height plus top margin as the picker column headers, so the band
		// lines up with them.
		int height = gc.getFontMetrics().getHeight() + style.getTopHeaderMargin();
		gc.setForeground(style.getTopGradient());
		gc.setBackground(style.getBottomGradient());
		gc.fillGradientRectangle(0, 0, style.getLeftHeaderWidth(), height, true);

		// Vertical line
		gc.setBackground(style.getStrokeColor());
		// The foreground is still the top gradient colour, so this one-pixel strip shades from it
		// down to the stroke colour.
		gc.fillGradientRectangle(style.getLeftHeaderWidth() - 1, 0, 1, height, true);

		// Horizontal grid line section
		gc.setForeground(style.getStrokeColor());
		gc.drawLine(0, height - 1, style.getLeftHeaderWidth(), height - 1);
	}
}
