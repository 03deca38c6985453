package com.zalralix.widgets.ui.filterpane;

import com.zalralix.widgets.McWidgetsTestSupport;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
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
		McWidgetsTestSupport.settle(25);
	}

	static void click(final Control control, final int x, final int y) {
		final Point point = control.toDisplay(x, y);
		for(final int type : new int[] { SWT.MouseMove, SWT.MouseDown, SWT.MouseUp }) {
			McWidgetsTestSupport.post(type, point.x, point.y);
			settle();
		}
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
		McWidgetsTestSupport.postKey(keyCode, character);
		settle();
	}

	/** Types a character into a picker and waits for its type-ahead search (200 ms). */
	static void type(final char character) {
		key(character, character);
		McWidgetsTestSupport.sleep(300);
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
}
