// Stand-in for Nebula Grid: default row header cell (background, border line, row text).
package org.eclipse.nebula.widgets.grid.internal;

import org.eclipse.nebula.widgets.grid.AbstractRenderer;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

public class DefaultRowHeaderRenderer extends AbstractRenderer {

	private static final int MARGIN = 4;

	@Override
	public void paint(GC gc, Object value) {
		Rectangle b = getBounds();
		gc.setBackground(gc.getDevice().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		gc.fillRectangle(b);
		gc.setForeground(gc.getDevice().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
		gc.drawLine(b.x + b.width - 1, b.y, b.x + b.width - 1, b.y + b.height - 1);
		gc.drawLine(b.x, b.y + b.height - 1, b.x + b.width - 1, b.y + b.height - 1);
		String text = getText(value);
		if (!text.isEmpty()) {
			gc.setForeground(gc.getDevice().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
			Point size = gc.textExtent(text);
			gc.drawString(text, b.x + MARGIN, b.y + Math.max(0, (b.height - size.y) / 2), true);
		}
	}

	@Override
	public Point computeSize(GC gc, int wHint, int hHint, Object value) {
		Point size = gc.textExtent(getText(value));
		int h = value instanceof GridItem ? ((GridItem)value).getHeight() : size.y;
		return new Point(size.x + 2 * MARGIN, h);
	}

	private String getText(Object value) {
		if (value instanceof GridItem) {
			GridItem item = (GridItem)value;
			String text = item.getText();
			// The row number shows when the item's text is empty; Nebula's renderer reads the
			// item's header text instead and numbers the row only when that is null.
			return text.isEmpty() ? String.valueOf(item.getParent().indexOf(item) + 1) : text;
		}
		return value instanceof Grid || value == null ? "" : String.valueOf(value);
	}
}
