/*
 * Tests the tab themes through the shared McTabsThemeManager: which renderer a new folder gets,
 * that a colour change reaches change listeners, and that a replaced theme rebuilds a painted
 * panel. Themes are built from the default colour resource. Each test saves the current theme and
 * restores it in finally, because the manager is one instance shared by all tests.
 */
package com.zalralix.widgets.tabs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.io.InputStream;
import java.util.Properties;

import org.eclipse.jface.resource.StringConverter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import com.zalralix.widgets.tabs.theme.McTabsTheme;
import com.zalralix.widgets.tabs.theme.McTabsThemeManager;
import com.zalralix.widgets.tabs.theme.MiTabsTheme;
import com.zalralix.widgets.tabs.theme.MiTabsThemeManager;

class TabsThemeTest {

	/**
	 * Reads every key of the default colour resource, converts its text with StringConverter.asRGB
	 * and feeds it to the new theme through propertyChange with no old value.
	 */
	private static McTabsTheme defaultTheme(final String variant) throws Exception {
		final McTabsTheme theme = new McTabsTheme(variant);
		final Properties colours = new Properties();
		try(InputStream in = McTabsTheme.class.getResourceAsStream("default-tabs-theme.properties")) {
			colours.load(in);
		}
		colours.forEach((id, rgb) -> theme.propertyChange((String)id, null, StringConverter.asRGB((String)rgb)));
		return theme;
	}

	/** A modern theme gives a new folder modern tabs; a colour change reaches the listeners. */
	@Test
	void modernThemeAndColourChange() throws Exception {
		final Shell shell = TabsTestSupport.shell();
		final McTabsThemeManager manager = McTabsThemeManager.getInstance();
		final MiTabsTheme previous = manager.getCurrentTheme();
		final int[] changes = new int[1];
		// A one-element array lets the lambda count changes while staying effectively final.
		final MiTabsThemeManager.MiChangeListener listener = () -> changes[0]++;
		try {
			final McTabsTheme modern = defaultTheme("modern");
			manager.setCurrentTheme(modern);
			// The listener is added after the theme switch, so only the change announced below is
			// counted.
			manager.addChangeListener(listener);

			final PTabFolder folder = new PTabFolder(shell, SWT.LEFT, new DefaultColorFactory(), false, 0);
			final PTabItem item = new PTabItem(folder);
			item.setText("Orders");
			item.setControl(new Label(folder, SWT.NONE));
			folder.setSelection(0);
			shell.open();
			TabsTestSupport.flush();
			// The renderer is chosen when the folder is built, from the theme current at that
			// time.
			assertInstanceOf(ModernPaneTabControlRenderer.class, folder.tabControlRenderer);

			final RGB red = new RGB(200, 0, 0);
			modern.propertyChange("control.foreground", null, red);
			// The theme takes the new colour and the manager announces it; the count of one shows
			// the listeners heard a single change.
			manager.propertyChange("control.foreground", null, red);
			assertEquals(red, manager.getCurrentTheme().getTabControlForeground());
			assertEquals(1, changes[0]);
		} finally {
			// Removing the listener and restoring the earlier theme in finally keeps later tests
			// from seeing this one's state, even when an assertion fails.
			manager.removeChangeListener(listener);
			manager.setCurrentTheme(previous);
			shell.dispose();
		}
	}

	/** After a painted folder's theme is replaced, the announced change rebuilds its panel in the new colours. */
	@Test
	void aReplacedThemeRepaintsThePanelBackground() throws Exception {
		final Shell shell = TabsTestSupport.shell();
		final McTabsThemeManager manager = McTabsThemeManager.getInstance();
		final MiTabsTheme previous = manager.getCurrentTheme();
		try {
			final PTabFolder folder = new PTabFolder(shell, SWT.LEFT, new DefaultColorFactory(), false, 0);
			new PTabItem(folder).setText("Orders");
			shell.open();
			TabsTestSupport.flush();

			final McTabsTheme red = defaultTheme("red");
			final RGB rgb = new RGB(200, 0, 0);
			// Every panel style gets red at both area ends, so the test holds whichever style this
			// folder uses, and the middle pixel must be red whatever blend lies between the ends.
			for(final String id : new String[] {"traditional.top", "traditional.bottom", "flat.top", "flat.bottom"}) {
				red.propertyChange("tab.folder.panel." + id + ".area.start", null, rgb);
				red.propertyChange("tab.folder.panel." + id + ".area.end", null, rgb);
			}
			manager.setCurrentTheme(red);
			// Announcing one key through the manager is what makes the painted folder rebuild its
			// panel in the new colours.
			manager.propertyChange("tab.folder.panel.flat.top.area.start", null, rgb);

			final TabFolderPanel panel = (TabFolderPanel)folder.getTopPanel();
			final ImageData background = panel.getBackgroundImage().getImageData();
			assertEquals(rgb, background.palette.getRGB(background.getPixel(background.width / 2, background.height / 2)));
		} finally {
			manager.setCurrentTheme(previous);
			shell.dispose();
		}
	}
}
