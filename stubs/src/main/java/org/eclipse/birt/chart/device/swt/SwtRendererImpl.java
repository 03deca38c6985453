/*
 * Stand-in for BIRT's SWT chart device (renderer "dv.SWT"): outside OSGi BIRT creates this class
 * for that device id. The chart is drawn by the served Graphics2D renderer into an AWT image,
 * which after() paints onto the SWT GC set under GRAPHICS_CONTEXT.
 */
package org.eclipse.birt.chart.device.swt;

import java.awt.image.BufferedImage;

import org.eclipse.birt.chart.device.g2d.G2dRendererBase;
import org.eclipse.birt.chart.device.util.ChartTextRenderer;
import org.eclipse.birt.chart.exception.ChartException;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.Rectangle;

public class SwtRendererImpl extends G2dRendererBase {

	private GC gc;
	private BufferedImage buffer;

	public SwtRendererImpl() {
		final SwtDisplayServer displayServer = new SwtDisplayServer();
		final ChartTextRenderer textRenderer = new ChartTextRenderer(displayServer);
		textRenderer.setTextLayoutFactory(displayServer);
		this._ids = displayServer;
		this._tr = textRenderer;
	}

	/**
	 * An SWT GC as graphics context gets an AWT image of the GC's drawable size to render into.
	 */
	@Override
	public void setProperty(final String key, final Object value) {
		if (GRAPHICS_CONTEXT.equals(key) && value instanceof GC) {
			this.gc = (GC) value;
			final Rectangle area = this.gc.getClipping();
			this.buffer = new BufferedImage(Math.max(1, area.x + area.width), Math.max(1, area.y + area.height),
					BufferedImage.TYPE_INT_ARGB);
			super.setProperty(key, this.buffer.createGraphics());
		} else {
			super.setProperty(key, value);
		}
	}

	/**
	 * Copies the rendered AWT image onto the SWT GC, keeping its transparency.
	 */
	@Override
	public void after() throws ChartException {
		super.after();
		if (this.gc == null) {
			return;
		}
		final Image image = new Image(this.gc.getDevice(), toImageData(this.buffer));
		try {
			this.gc.drawImage(image, 0, 0);
		} finally {
			image.dispose();
		}
	}

	private static ImageData toImageData(final BufferedImage image) {
		final int width = image.getWidth();
		final int height = image.getHeight();
		final int[] argb = image.getRGB(0, 0, width, height, null, 0, width);
		final ImageData data = new ImageData(width, height, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF));
		final byte[] alpha = new byte[argb.length];
		for (int i = 0; i < argb.length; i++) {
			alpha[i] = (byte) (argb[i] >>> 24);
		}
		for (int y = 0; y < height; y++) {
			data.setPixels(0, y, width, argb, y * width);
		}
		data.alphaData = alpha;
		return data;
	}
}
