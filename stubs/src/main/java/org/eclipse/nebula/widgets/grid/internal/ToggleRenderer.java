// Stand-in for Nebula Grid: the 9x9 expand/collapse box of tree cells.
package org.eclipse.nebula.widgets.grid.internal;

import org.eclipse.nebula.widgets.grid.AbstractRenderer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

public class ToggleRenderer extends AbstractRenderer {

	private static final int SIZE = 9;

	public ToggleRenderer() {
		setSize(SIZE, SIZE);
	}

	@Override
	public void paint(GC gc, Object value) {
		Rectangle b = getBounds();
		Device device = getDisplay() != null ? getDisplay() : gc.getDevice();
		gc.setBackground(device.getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		gc.fillRectangle(b.x, b.y, SIZE - 1, SIZE - 1);
		gc.setForeground(device.getSystemColor(isHover() ? SWT.COLOR_LIST_SELECTION : SWT.COLOR_WIDGET_NORMAL_SHADOW));
		gc.drawRectangle(b.x, b.y, SIZE - 1, SIZE - 1);
		gc.setForeground(device.getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
		int mid = SIZE / 2;
		gc.drawLine(b.x + 2, b.y + mid, b.x + SIZE - 3, b.y + mid);
		if (!isExpanded()) {
			gc.drawLine(b.x + mid, b.y + 2, b.x + mid, b.y + SIZE - 3);
		}
	}

	@Override
	public Point computeSize(GC gc, int wHint, int hHint, Object value) {
		return new Point(SIZE, SIZE);
	}
}
