package com.zalralix.widgets;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;

import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;

import com.zalralix.widgets.ui.theme.McWidgetsTheme;
import com.zalralix.widgets.ui.theme.MiWidgetsTheme;
import com.zalralix.widgets.util.McStyleManager;

/**
 * Does the host's part for the widget tests: the Display, the default widget theme, a shell, and
 * disposing it only after the timers and async runnables its widgets queued have run.
 */
public final class McWidgetsTestSupport {

	private McWidgetsTestSupport() {
	}

	/**
	 * A new shell on the one Display, with the default theme installed and the pointer out of its way; dispose it
	 * after the test.
	 */
	public static Shell shell() {
		final Display display = Display.getDefault();
		if(McStyleManager.getInstance().getCurrentTheme() == null) {
			final McWidgetsTheme theme = new McWidgetsTheme();
			final Properties settings = new Properties();
			try(InputStream in = MiWidgetsTheme.class.getResourceAsStream("default-theme.properties")) {
				settings.load(in);
			} catch(final IOException e) {
				throw new IllegalStateException(e);
			}
			for(final String id : settings.stringPropertyNames()) {
				final String value = settings.getProperty(id);
				theme.propertyChange(new PropertyChangeEvent(theme, id, null, MiWidgetsTheme.MeRatio.get(id) != null ? (Object)Integer.valueOf(value) : value));
			}
			McStyleManager.getInstance().setCurrentTheme(theme);
		}
		// the pointer, where an earlier test's posted mouse events left it, would hover over the new widgets
		final Rectangle screen = display.getBounds();
		display.setCursorLocation(screen.x + screen.width - 1, screen.y + screen.height - 1);
		final Shell shell = new Shell(display);
		shell.setLayout(new FillLayout());
		shell.setSize(800, 600);
		return shell;
	}

	/**
	 * Runs the event loop until no event is pending.
	 */
	public static void flush() {
		final Display display = Display.getDefault();
		while(display.readAndDispatch()) {
			// dispatch
		}
	}

	/**
	 * Runs the event loop for the given time, timers included.
	 */
	public static void pump(final long millis) {
		final Display display = Display.getDefault();
		final long end = System.currentTimeMillis() + millis;
		while(System.currentTimeMillis() < end) {
			if(!display.readAndDispatch()) {
				sleep(5);
			}
		}
		flush();
	}

	/**
	 * Dispatches events in rounds 10 ms apart, so posted input and async model answers arrive.
	 */
	public static void settle(final int rounds) {
		for(int i = 0; i < rounds; i++) {
			flush();
			sleep(10);
		}
	}

	public static void sleep(final long millis) {
		try {
			Thread.sleep(millis);
		} catch(final InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Posts a mouse event to the window system (Xvfb) as a user's hand makes it: a move to the display point x, y,
	 * or a press or release of the left button.
	 */
	public static void post(final int type, final int x, final int y) {
		final Event event = new Event();
		event.type = type;
		event.button = 1;
		event.x = x;
		event.y = y;
		Display.getDefault().post(event);
	}

	/**
	 * Posts a key press and release to the window system, for the focused control.
	 */
	public static void postKey(final int keyCode, final char character) {
		for(final int type : new int[] {SWT.KeyDown, SWT.KeyUp}) {
			final Event event = new Event();
			event.type = type;
			event.keyCode = keyCode;
			event.character = character;
			Display.getDefault().post(event);
		}
	}

	/**
	 * The first control of the type below the parent, depth first, or null.
	 */
	public static <T extends Control> T find(final Composite parent, final Class<T> type) {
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

	/**
	 * Disposes the shell once the timers and async runnables its widgets queued have run, as they do while a user
	 * keeps the window open (a picker's type-ahead search waits 200 ms). Left pending, they would run in a later
	 * test on disposed widgets. Async runnables the disposal itself queues run here too.
	 */
	public static void dispose(final Shell shell) {
		final long end = System.currentTimeMillis() + 2000;
		flush();
		while(timerPending(Display.getDefault()) && System.currentTimeMillis() < end) {
			pump(10);
		}
		shell.dispose();
		flush();
	}

	/** Whether a timerExec runnable waits on the display (SWT keeps them in Display.timerList). */
	private static boolean timerPending(final Display display) {
		try {
			final Field timers = Display.class.getDeclaredField("timerList");
			timers.setAccessible(true);
			final Runnable[] list = (Runnable[])timers.get(display);
			return list != null && Arrays.stream(list).anyMatch(Objects::nonNull);
		} catch(final ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The control as the screen shows it.
	 */
	public static ImageData snapshot(final Control control) {
		final Image image = new Image(control.getDisplay(), control.getSize().x, control.getSize().y);
		final GC gc = new GC(control);
		try {
			gc.copyArea(image, 0, 0);
			return image.getImageData();
		} finally {
			gc.dispose();
			image.dispose();
		}
	}

	/**
	 * How many distinct colours the control shows from column fromX to before toX, every third pixel.
	 */
	public static int colours(final Control control, final int fromX, final int toX) {
		final ImageData data = snapshot(control);
		final Set<Integer> seen = new HashSet<>();
		for(int x = fromX; x < toX; x += 3) {
			for(int y = 0; y < data.height; y += 3) {
				seen.add(data.getPixel(x, y));
			}
		}
		return seen.size();
	}

	/**
	 * A widget test with a new shell for each test (made with the test instance, so field initialisers can build
	 * on it), disposed after the test by {@link McWidgetsTestSupport#dispose(Shell)}.
	 */
	public abstract static class McShellTest {

		protected final Shell shell = shell();

		@AfterEach
		protected final void disposeShell() {
			dispose(shell);
		}
	}

	/**
	 * A field test: the shell lays its fields out in a grid.
	 */
	public abstract static class McFieldTest extends McShellTest {

		protected McFieldTest() {
			shell.setLayout(new GridLayout());
		}

		/** Lays the shell out, opens it and lets it paint. */
		protected final void open() {
			shell.layout();
			shell.open();
			pump(100);
		}
	}
}
