package com.zalralix.widgets.ui.filterpane;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolItem;

/**
 * What a user does, posted to the X server (Xvfb) as real mouse and key events.
 */
final class McFilterPaneTestSupport {

	private McFilterPaneTestSupport() {
	}

	static void open(final Shell shell) {
		shell.open();
		shell.layout(true, true);
		settle();
		shell.forceActive();
		settle();
	}

	/** Dispatches events for a while, so posted input and async model answers arrive. */
	static void settle() {
		final Display display = Display.getCurrent();
		for(int i = 0; i < 25; i++) {
			while(display.readAndDispatch()) {
				// dispatch
			}
			try {
				Thread.sleep(10);
			} catch(final InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	static void click(final Control control, final int x, final int y) {
		final Point point = control.toDisplay(x, y);
		post(SWT.MouseMove, 0, point);
		post(SWT.MouseDown, 1, null);
		post(SWT.MouseUp, 1, null);
	}

	/** Clicks a radio button on its circle. */
	static void click(final Button button) {
		click(button, 8, button.getSize().y / 2);
	}

	static void click(final ToolItem item) {
		final Rectangle bounds = item.getBounds();
		click(item.getParent(), bounds.x + bounds.width / 2, bounds.y + Math.min(bounds.height, item.getParent().getSize().y) / 2);
	}

	static void key(final int keyCode, final char character) {
		for(final int type : new int[] { SWT.KeyDown, SWT.KeyUp }) {
			final Event event = new Event();
			event.type = type;
			event.keyCode = keyCode;
			event.character = character;
			Display.getCurrent().post(event);
		}
		settle();
	}

	/** Types a character into a picker and waits for its type-ahead search (200 ms). */
	static void type(final char character) {
		key(character, character);
		sleep(300);
		settle();
	}

	static void sleep(final int millis) {
		try {
			Thread.sleep(millis);
		} catch(final InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private static void post(final int type, final int button, final Point location) {
		final Event event = new Event();
		event.type = type;
		event.button = button;
		if(location != null) {
			event.x = location.x;
			event.y = location.y;
		}
		Display.getCurrent().post(event);
		settle();
	}

	/** True when the control is visible and none of its parents clips it. */
	static boolean isInView(final Control control) {
		Rectangle bounds = control.getBounds();
		for(Composite parent = control.getParent(); parent != null && !(parent instanceof Shell); parent = parent.getParent()) {
			if(!parent.getClientArea().union(bounds).equals(parent.getClientArea())) {
				return false;
			}
			bounds = new Rectangle(bounds.x + parent.getBounds().x, bounds.y + parent.getBounds().y, bounds.width, bounds.height);
		}
		return control.isVisible();
	}

	static Button button(final Composite parent, final String text) {
		for(final Control child : parent.getChildren()) {
			if(child instanceof Button && text.equals(((Button)child).getText())) {
				return (Button)child;
			}
			if(child instanceof Composite) {
				final Button found = button((Composite)child, text);
				if(found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static <T extends Control> T find(final Composite parent, final Class<T> type) {
		for(final Control child : parent.getChildren()) {
			if(type.isInstance(child)) {
				return type.cast(child);
			}
			if(child instanceof Composite) {
				final T found = find((Composite)child, type);
				if(found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
