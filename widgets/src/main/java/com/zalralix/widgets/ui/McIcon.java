/*
 * Shows one image centred on the control's background. setImage stores the image and requests a
 * repaint, the paint listener fills the bounds and draws the image at its natural size in the
 * middle, and computeSize reports the image size. The paint listener is removed when the control
 * is disposed.
 */
package com.zalralix.widgets.ui;

import com.zalralix.widgets.MiZalralixWidget;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class McIcon extends McAbstractWidget implements MiZalralixWidget {
	private Image image;

	public McIcon(final Composite parent, final int style) {
		super(parent, style);
		final PaintListener paintListener = new PaintListener() {
			@Override
			public void paintControl(final PaintEvent event) {
				handlePaintEvent(event);
			}
		};
		addPaintListener(paintListener);
		addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(final DisposeEvent event) {
				removePaintListener(paintListener);
			}
		});
	}

	@Override
	public Point computeSize(final int wHint, final int hHint) {
		// Ignores both hints and also resizes the control to the image; it reads image bounds, so
		// setImage must already have stored an image.
		final Point preferredSize = new Point(image.getBounds().width, image.getBounds().height);
		setSize(preferredSize);
		return preferredSize;
	}

	public Image getImage() {
		return image;
	}

	private void handlePaintEvent(final PaintEvent event) {
		if(isDisposed()) {
			return;
		}
		// verify if the display is still present
		final Display display = getDisplay();
		if(display == null) {
			SWT.error(SWT.ERROR_THREAD_INVALID_ACCESS);
		}
		final GC gc = event.gc;
		// The GC's background is saved and restored at the end so later painters find it
		// unchanged.
		final Color oldBackground = gc.getBackground();
		gc.setBackground(getBackground());
		final Rectangle imageBounds = image.getBounds();
		final Rectangle bounds = getBounds();
		gc.fillRectangle(0, 0, bounds.width, bounds.height);
		// Draws the whole image unscaled and centred, e.g. bounds 40x30 and a 16x16 image put it
		// at (12, 7).
		gc.drawImage(image, imageBounds.x, imageBounds.y, imageBounds.width, imageBounds.height, (bounds.width - imageBounds.width) / 2, (bounds.height - imageBounds.height) / 2, imageBounds.width, imageBounds.height);
		gc.setBackground(oldBackground);
	}

	public void setImage(final Image newImage) {
		// A null, disposed or equal image is ignored and causes no repaint.
		if(newImage != null && !newImage.isDisposed() && !newImage.equals(image)) {
			image = newImage;
			redraw();
		}
	}

}
