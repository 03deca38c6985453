/*
 * Draws 8x8 red and blue squares into a 40x40 icon and checks by pixel that the image sits centred
 * at its own size and that a new image replaces the old one. The shell and both images are created
 * in the test and freed in tearDown.
 */
package com.zalralix.widgets.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.zalralix.widgets.McWidgetsTestSupport;

/**
 * The icon.
 */
class McIconTest {

	private Shell shell;
	private Image red;
	private Image blue;

	@AfterEach
	void tearDown() {
		McWidgetsTestSupport.dispose(shell);
		red.dispose();
		blue.dispose();
	}

	/**
	 * A solid square of the given SWT system colour; the caller must dispose it.
	 */
	private Image square(final int colour) {
		final Image image = new Image(shell.getDisplay(), 8, 8);
		final GC gc = new GC(image);
		gc.setBackground(shell.getDisplay().getSystemColor(colour));
		gc.fillRectangle(0, 0, 8, 8);
		gc.dispose();
		return image;
	}

	@Test
	void theImageIsDrawnCentredAtItsOwnSizeAndANewImageReplacesIt() {
		shell = McWidgetsTestSupport.shell();
		shell.setLayout(new GridLayout());
		red = square(SWT.COLOR_RED);
		blue = square(SWT.COLOR_BLUE);
		final McIcon icon = new McIcon(shell, SWT.NONE);
		icon.setImage(red);
		icon.setLayoutData(new GridData(40, 40));
		shell.layout();
		shell.open();
		McUserInput.pump(100);
		// Centred in 40 pixels, an 8-pixel image spans (40 - 8) / 2 = 16 to 23. Both ends are red,
		// while 15 and 24 just outside are background.
		assertEquals(new RGB(255, 0, 0), McUserInput.pixel(icon, 16, 16));
		assertEquals(new RGB(255, 0, 0), McUserInput.pixel(icon, 23, 23));
		assertEquals(icon.getBackground().getRGB(), McUserInput.pixel(icon, 15, 20));
		assertEquals(icon.getBackground().getRGB(), McUserInput.pixel(icon, 24, 20));
		icon.setImage(blue);
		McUserInput.pump(100);
		// Once the blue image is set, the centre must be blue, so the red image is no longer
		// drawn.
		assertEquals(new RGB(0, 0, 255), McUserInput.pixel(icon, 20, 20));
	}
}
