// Stand-in for Nebula Grid: a small filled sort triangle (selected = ascending, pointing up).
package org.eclipse.nebula.widgets.grid.internal;

import org.eclipse.nebula.widgets.grid.AbstractRenderer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

public class SortArrowRenderer extends AbstractRenderer {

	private static final int WIDTH = 7;
	private static final int HEIGHT = 4;

	public SortArrowRenderer() {
		setSize(WIDTH, HEIGHT);
	}

	@Override
	public void paint(GC gc, Object value) {
		Rectangle b = getBounds();
		Device device = getDisplay() != null ? getDisplay() : gc.getDevice();
		gc.setBackground(device.getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
		int[] points;
		if (isSelected()) {
			points = new int[] { b.x, b.y + HEIGHT, b.x + WIDTH, b.y + HEIGHT, b.x + WIDTH / 2, b.y };
		} else {
			points = new int[] { b.x, b.y, b.x + WIDTH, b.y, b.x + WIDTH / 2, b.y + HEIGHT };
		}
		gc.fillPolygon(points);
	}

	@Override
	public Point computeSize(GC gc, int wHint, int hHint, Object value) {
		return new Point(WIDTH, HEIGHT);
	}
}
