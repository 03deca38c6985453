package com.zalralix.widgets;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import com.zalralix.widgets.ui.theme.McWidgetsTheme;
import com.zalralix.widgets.ui.theme.MiWidgetsTheme;
import com.zalralix.widgets.util.McStyleManager;

/**
 * Does the host's part for the widget tests: the Display, the default widget theme, a shell.
 */
public final class McWidgetsTestSupport {

	private McWidgetsTestSupport() {
	}

	/**
	 * A new shell on the one Display, with the default theme installed; dispose it after the test.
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
}
