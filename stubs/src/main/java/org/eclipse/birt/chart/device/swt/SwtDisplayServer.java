/*
 * Stand-in for BIRT's SWT chart device (display server): outside OSGi BIRT maps "ds.SWT" and the
 * "dv.SWT" renderer to this class. Fonts, colours and text metrics come from the served Graphics2D
 * display server; the resolution is the one of the current SWT display.
 */
package org.eclipse.birt.chart.device.swt;

import java.awt.image.BufferedImage;

import org.eclipse.birt.chart.device.g2d.G2dDisplayServerBase;
import org.eclipse.swt.widgets.Display;

public class SwtDisplayServer extends G2dDisplayServerBase {

	public SwtDisplayServer() {
		// Text is measured on a small AWT image until the renderer sets its own graphics context.
		this._g2d = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
		final Display display = Display.getCurrent();
		if (display != null) {
			this.iDpiResolution = display.getDPI().y;
		}
	}
}
