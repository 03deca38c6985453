/*
 * Checks the image button and the gradient image button by sending synthetic mouse events straight
 * to their listeners. The painted look is checked by printing the button into an offscreen image
 * and reading single pixels. open builds a 10x10 red image and a 30x30 button in a fresh shell and
 * stores both in fields, and the after-each method disposes them. The tests check hover and
 * pressed frame colours from the current theme, that selection fires on release and only once for
 * a double click, and the greyed look when the button is disabled.
 */
package com.zalralix.widgets.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.zalralix.widgets.McWidgetsTestSupport;
import com.zalralix.widgets.util.McStyleManager;

/**
 * The image and gradient canvas buttons with their normal, hovered, pushed and disabled looks.
 */
class McGenericButtonTest {

	/**
	 * The painted image pixels are compared with this value, so the tests expect SWT.COLOR_RED to
	 * resolve to pure red.
	 */
	private static final RGB RED = new RGB(255, 0, 0);

	private Shell shell;
	private Image image;

	@AfterEach
	void dispose() {
		// Both fields are set only by open, so they stay null if a test fails before calling it.
		if(shell != null) {
			McWidgetsTestSupport.dispose(shell);
		}
		if(image != null) {
			image.dispose();
		}
	}

	private McGenericButton open(final boolean gradient) {
		shell = McWidgetsTestSupport.shell();
		shell.setLayout(new GridLayout());
		final Display display = shell.getDisplay();
		image = new Image(display, 10, 10);
		final GC gc = new GC(image);
		gc.setBackground(display.getSystemColor(SWT.COLOR_RED));
		gc.fillRectangle(0, 0, 10, 10);
		// The GC is disposed before the image goes to the button; the image itself lives until the
		// after-each method runs.
		gc.dispose();
		final McGenericButton button = gradient ? McGenericButton.createGradientImageButton(shell, image, true)
				: McGenericButton.createImageButton(shell, image, true);
		// With a 30-pixel cell, a centred 10-pixel image spans columns and rows 10 to 19, so pixel
		// (15, 15) lies on the image and (0, 0) on the frame.
		button.setLayoutData(new GridData(30, 30));
		shell.open();
		shell.layout();
		McWidgetsTestSupport.flush();
		return button;
	}

	private static RGB pixel(final McGenericButton button, final int x, final int y) {
		// The shot is as large as the button, so x and y are button coordinates. palette.getRGB
		// turns the raw pixel value into a colour for both direct and indexed palettes.
		final Image shot = new Image(button.getDisplay(), button.getSize().x, button.getSize().y);
		final GC gc = new GC(shot);
		try {
			button.print(gc);
			final ImageData data = shot.getImageData();
			return data.palette.getRGB(data.getPixel(x, y));
		} finally {
			gc.dispose();
			shot.dispose();
		}
	}

	private static void mouse(final McGenericButton button, final int type, final int count) {
		// notifyListeners skips the platform, so only the button's own listeners run. Button 1 is
		// the primary button, count is the click count, and x and y stay 0.
		final Event event = new Event();
		event.button = 1;
		event.count = count;
		button.notifyListeners(type, event);
	}

	@Test
	void theImageButtonShowsItsImageLightsUpOnHoverAndSelectsOnPress() {
		final McGenericButton button = open(false);
		final List<String> selections = new ArrayList<>();
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				selections.add("selected");
			}
		});

		assertEquals(RED, pixel(button, 15, 15), "image centred in the normal look");
		final RGB normalFrame = pixel(button, 0, 0);

		mouse(button, SWT.MouseEnter, 0);
		assertEquals(McStyleManager.getInstance().getCurrentTheme().getBorderActiveTop(), pixel(button, 0, 0));
		assertTrue(button.isMouseOver());
		assertFalse(normalFrame.equals(pixel(button, 0, 0)));

		// Only the press is sent here, so the pressed state and frame are checked before any
		// selection can happen.
		mouse(button, SWT.MouseDown, 1);
		assertTrue(button.isPressed());
		assertEquals(McStyleManager.getInstance().getCurrentTheme().getBorderPressedTop(), pixel(button, 0, 0));
		// Selection is expected on release: the list holds exactly one entry after MouseUp.
		mouse(button, SWT.MouseUp, 1);
		assertFalse(button.isPressed());
		assertEquals(List.of("selected"), selections);
	}

	@Test
	void aDoubleClickSelectsOnceAndADisabledButtonNotAtAll() {
		final McGenericButton button = open(true);
		final List<String> selections = new ArrayList<>();
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				selections.add("selected");
			}
		});

		mouse(button, SWT.MouseDown, 1);
		mouse(button, SWT.MouseUp, 1);
		// The second press and release carry count 2, which marks them as the double click. The
		// assert below expects it to add no second selection.
		mouse(button, SWT.MouseDown, 2);
		mouse(button, SWT.MouseUp, 2);
		assertEquals(1, selections.size());

		button.setEnabled(false);
		// The disabled button ignores the press: no selection, no pressed state. Its image is also
		// no longer drawn in pure red.
		mouse(button, SWT.MouseDown, 1);
		assertEquals(1, selections.size());
		assertFalse(button.isPressed());
		assertFalse(RED.equals(pixel(button, 15, 15)), "greyed image when disabled");
	}

	@Test
	void theGradientButtonPaintsTheThemeGradientWhenHovered() {
		final McGenericButton button = open(true);
		// Samples near the top-left corner, inside the button, before and after hover. The image
		// centre is checked separately and should stay red over the gradient.
		final RGB normal = pixel(button, 3, 3);

		mouse(button, SWT.MouseEnter, 0);

		final RGB hovered = pixel(button, 3, 3);
		assertFalse(normal.equals(hovered));
		assertEquals(RED, pixel(button, 15, 15));
	}
}
