package com.zalralix.widgets.ui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.function.BooleanSupplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;

import com.zalralix.widgets.McWidgetsTestSupport;

/**
 * What the field tests do as a user: keys, clicks and waiting, delivered through the widgets' own listeners.
 */
final class McUserInput {

	private McUserInput() {
	}

	static void key(final Control control, final char character, final int keyCode, final int stateMask) {
		for(final int type : new int[] {SWT.KeyDown, SWT.KeyUp}) {
			final Event event = new Event();
			event.character = character;
			event.keyCode = keyCode;
			event.stateMask = stateMask;
			control.notifyListeners(type, event);
		}
	}

	/** The traverse event the window system sends first for Tab, Return, Escape and arrow keys; returns its doit. */
	static boolean traverse(final Control control, final int detail, final int keyCode, final boolean doit) {
		final Event event = new Event();
		event.detail = detail;
		event.keyCode = keyCode;
		event.doit = doit;
		control.notifyListeners(SWT.Traverse, event);
		return event.doit;
	}

	static void type(final Control control, final String text) {
		for(final char c : text.toCharArray()) {
			key(control, c, c, 0);
		}
	}

	static void click(final Control control, final int x, final int y) {
		for(final int type : new int[] {SWT.MouseMove, SWT.MouseDown, SWT.MouseUp}) {
			final Event event = new Event();
			event.button = 1;
			event.x = x;
			event.y = y;
			control.notifyListeners(type, event);
		}
	}

	/** A real left click through the window system at a point of the control. */
	static void realClick(final Control control, final int x, final int y) {
		final org.eclipse.swt.graphics.Point at = control.toDisplay(x, y);
		for(final int type : new int[] {SWT.MouseMove, SWT.MouseDown, SWT.MouseUp}) {
			McWidgetsTestSupport.post(type, at.x, at.y);
			pump(50);
		}
	}

	/** Runs the event loop for the given time, timers included. */
	static void pump(final long millis) {
		McWidgetsTestSupport.pump(millis);
	}

	/** Runs the event loop until the condition holds, for 15 seconds at most. */
	static void waitFor(final BooleanSupplier condition) {
		final Display display = Display.getDefault();
		final long end = System.currentTimeMillis() + 15000;
		while(!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			if(!display.readAndDispatch()) {
				display.timerExec(20, () -> {
				});
				display.sleep();
			}
		}
		assertTrue(condition.getAsBoolean(), "timed out");
	}

	/** Hovers over the control and returns the text of the tooltip shell that opens, or null. */
	static String hoverTooltip(final Control control, final int x, final int y) {
		final java.util.Set<org.eclipse.swt.widgets.Shell> before = new java.util.HashSet<>(java.util.Arrays.asList(control.getDisplay().getShells()));
		final Event event = new Event();
		event.x = x;
		event.y = y;
		control.notifyListeners(SWT.MouseHover, event);
		for(final org.eclipse.swt.widgets.Shell shell : control.getDisplay().getShells()) {
			if(!before.contains(shell) && !shell.isDisposed()) {
				final String text = texts(shell);
				shell.dispose();
				return text;
			}
		}
		return null;
	}

	private static String texts(final Control control) {
		if(control instanceof org.eclipse.swt.custom.CLabel) {
			return ((org.eclipse.swt.custom.CLabel)control).getText();
		}
		if(control instanceof org.eclipse.swt.widgets.Label) {
			return ((org.eclipse.swt.widgets.Label)control).getText();
		}
		if(control instanceof org.eclipse.swt.widgets.Composite) {
			for(final Control child : ((org.eclipse.swt.widgets.Composite)control).getChildren()) {
				final String text = texts(child);
				if(text != null) {
					return text;
				}
			}
		}
		return null;
	}

	/** Whether a colour appears anywhere in the control as painted. */
	static boolean shows(final Control control, final RGB rgb) {
		final ImageData data = McWidgetsTestSupport.snapshot(control);
		for(int x = 0; x < data.width; x++) {
			for(int y = 0; y < data.height; y++) {
				if(rgb.equals(data.palette.getRGB(data.getPixel(x, y)))) {
					return true;
				}
			}
		}
		return false;
	}

	/** The colour on screen at a point of the control. */
	static RGB pixel(final Control control, final int x, final int y) {
		final ImageData data = McWidgetsTestSupport.snapshot(control);
		return data.palette.getRGB(data.getPixel(x, y));
	}
}
