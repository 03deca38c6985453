package com.zalralix.widgets.tabs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;

import com.zalralix.widgets.tabs.theme.McTabsThemeManager;

/**
 * Does the host's part for the tab tests: both default themes, a shell on the one Display, clicks.
 */
public final class TabsTestSupport {

	private TabsTestSupport() {
	}

	/**
	 * A new shell with the default themes installed and the pointer out of its way; dispose it after the test.
	 */
	public static Shell shell() {
		if(McTabsThemeManager.getInstance().getCurrentTheme() == null) {
			McWidgetsDemo.installThemes();
		}
		final Display display = Display.getDefault();
		// the pointer, where an earlier test's posted mouse events left it, would hover over the new widgets
		final Rectangle screen = display.getBounds();
		display.setCursorLocation(screen.x + screen.width - 1, screen.y + screen.height - 1);
		final Shell shell = new Shell(display);
		shell.setLayout(new FillLayout());
		shell.setSize(600, 400);
		return shell;
	}

	/**
	 * Runs the event loop until no event is pending.
	 */
	public static void flush() {
		while(Display.getDefault().readAndDispatch()) {
			// dispatch
		}
	}

	/**
	 * Runs the event loop for the given time, as it runs while a user looks at the screen.
	 */
	public static void pump(final long millis) {
		final long end = System.currentTimeMillis() + millis;
		while(System.currentTimeMillis() < end) {
			if(!Display.getDefault().readAndDispatch()) {
				try {
					Thread.sleep(5);
				} catch(final InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		}
	}

	/**
	 * A real left click through the window system (Xvfb) at x, y of the control, with the event loop run after it.
	 */
	public static void realClick(final Control control, final int x, final int y) {
		final org.eclipse.swt.graphics.Point at = control.toDisplay(x, y);
		for(final int type : new int[] {SWT.MouseMove, SWT.MouseDown, SWT.MouseUp}) {
			final Event event = new Event();
			event.type = type;
			event.button = 1;
			event.x = at.x;
			event.y = at.y;
			Display.getDefault().post(event);
			pump(50);
		}
	}

	/**
	 * A single left click at x, y of the control: the MouseDown and MouseUp a user's click sends.
	 */
	public static void click(final Control control, final int x, final int y) {
		for(final int type : new int[] {SWT.MouseDown, SWT.MouseUp}) {
			final Event event = new Event();
			event.button = 1;
			event.count = 1;
			event.x = x;
			event.y = y;
			control.notifyListeners(type, event);
		}
		flush();
	}
}
