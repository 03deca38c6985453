/*
 * Draws a group title turned a quarter turn, so that it fits the narrow column beside a group's
 * grid. On each paint the text is shortened to the control's height, drawn flat into an off-screen
 * image, rotated pixel by pixel and centred in the control. setText repaints at once. getShortText
 * returns the last fitted text, which stays empty until a paint with non-empty text has run.
 */
package com.zalralix.widgets.ui.valuepicker;

import com.zalralix.widgets.MiTextualWidget;
import com.zalralix.widgets.ui.McAbstractWidget;
import com.zalralix.widgets.util.McStyleManager;
import com.zalralix.widgets.util.McUtils;
import com.zalralix.widgets.util.MiValuePickerGridStyle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

final class McVerticalLabel extends McAbstractWidget implements MiTextualWidget {
	private static final int TEXT_WIDTH_ADJUSTMENT = 6;
	private String shortText = "";
	private String text = "";

	McVerticalLabel(final McGroupTitle parent) {
		super(parent, SWT.NONE);

		final MiValuePickerGridStyle style = McStyleManager.getInstance().getValuePickerGridStyle();
		this.setBackground(style.getGroupTitleBackground());
		this.setForeground(style.getGroupTitleForeground());

		final PaintListener paintListener = new PaintListener() {

			@Override
			public void paintControl(final PaintEvent event) {
				handlePaintEvent(event);
			}

		};
		this.addPaintListener(paintListener);

		this.addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(final DisposeEvent event) {
				removePaintListener(paintListener);
			}
		});
	}

	String getShortText() {
		return shortText;
	}

	@Override
	public String getText() {
		return text;
	}

	private void handlePaintEvent(final PaintEvent event) {
		if (isDisposed() || text.isEmpty()) {
			return;
		}

		final Display display = this.getDisplay();
		final GC gc = event.gc;

		// The text runs along the control's height, so the length available to it is that height
		// minus six pixels.
		final int textWidth = this.getSize().y - TEXT_WIDTH_ADJUSTMENT;

		shortText = McUtils.getShortString(gc, text, textWidth);

		final Point pt = gc.textExtent(shortText);
		// SWT cannot create an image with a zero dimension, so nothing is drawn when the fitted
		// text has no extent.
		if (pt.x > 0 && pt.y > 0) {
			final Image stringImage = new Image(display, pt.x, pt.y);
			final GC stringGC = new GC(stringImage);

			stringGC.setFont(getFont());
			stringGC.setForeground(getForeground());
			stringGC.setBackground(getBackground());

			stringGC.drawText(shortText, 1, 0); // Draw text

			final Image textImage = rotate(stringImage); // Rotate text

			final Rectangle imageBounds = textImage.getBounds();
			final Rectangle labelBounds = this.getBounds();

			gc.drawImage(textImage, imageBounds.x, imageBounds.y, imageBounds.width, imageBounds.height,
					(labelBounds.width - imageBounds.width) / 2, (labelBounds.height - imageBounds.height) / 2,
					imageBounds.width, imageBounds.height);

			gc.setForeground(getBackground());

			// A line in the background colour is drawn across the whole control over the bottom
			// row of the centred text image.
			gc.drawLine(0, (labelBounds.height + imageBounds.height) / 2 - 1, labelBounds.width,
					(labelBounds.height + imageBounds.height) / 2 - 1);

			gc.setForeground(getForeground());

			// Each paint creates its own images and GC, so all three are disposed before the
			// method returns.
			textImage.dispose();
			stringGC.dispose();
			stringImage.dispose();
		}
	}

	/**
	 * Rotates a quarter turn counter-clockwise by swapping width and height: source pixel (sx, sy)
	 * goes to (sy, width-1-sx). In a source 4 pixels wide, (0,0) lands at (0,3), so the text reads
	 * bottom to top.
	 */
	private Image rotate(final Image image) {
		final ImageData sd = image.getImageData();
		final ImageData dd = new ImageData(sd.height, sd.width, sd.depth, sd.palette);

		for (int sx = 0; sx < sd.width; sx++) {
			for (int sy = 0; sy < sd.height; sy++) {
				final int dx = sy;
				final int dy = sd.width - sx - 1;
				dd.setPixel(dx, dy, sd.getPixel(sx, sy));
			}
		}

		return new Image(this.getDisplay(), dd);
	}

	/**
	 * Repaints only when the text actually changes; update makes the paint run before this
	 * returns.
	 */
	void setText(final String newText) {
		if (!text.equals(newText)) {
			text = newText;
			redraw();
			update();
		}
	}
}
