package com.zalralix.widgets.tabs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.io.InputStream;
import java.util.Properties;

import org.eclipse.jface.resource.StringConverter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import com.zalralix.widgets.tabs.theme.McTabsTheme;
import com.zalralix.widgets.tabs.theme.McTabsThemeManager;
import com.zalralix.widgets.tabs.theme.MiTabsTheme;
import com.zalralix.widgets.tabs.theme.MiTabsThemeManager;

class TabsThemeTest {

	/** A modern theme gives a new folder modern tabs; a colour change reaches the listeners. */
	@Test
	void modernThemeAndColourChange() throws Exception {
		final Shell shell = TabsTestSupport.shell();
		final McTabsThemeManager manager = McTabsThemeManager.getInstance();
		final MiTabsTheme previous = manager.getCurrentTheme();
		final int[] changes = new int[1];
		final MiTabsThemeManager.MiChangeListener listener = () -> changes[0]++;
		try {
			final McTabsTheme modern = new McTabsTheme("modern");
			final Properties colours = new Properties();
			try(InputStream in = McTabsTheme.class.getResourceAsStream("default-tabs-theme.properties")) {
				colours.load(in);
			}
			colours.forEach((id, rgb) -> modern.propertyChange((String)id, null, StringConverter.asRGB((String)rgb)));
			manager.setCurrentTheme(modern);
			manager.addChangeListener(listener);

			final PTabFolder folder = new PTabFolder(shell, SWT.LEFT, new DefaultColorFactory(), false, 0);
			final PTabItem item = new PTabItem(folder);
			item.setText("Orders");
			item.setControl(new Label(folder, SWT.NONE));
			folder.setSelection(0);
			shell.open();
			TabsTestSupport.flush();
			assertInstanceOf(ModernPaneTabControlRenderer.class, folder.tabControlRenderer);

			final RGB red = new RGB(200, 0, 0);
			modern.propertyChange("control.foreground", null, red);
			manager.propertyChange("control.foreground", null, red);
			assertEquals(red, manager.getCurrentTheme().getTabControlForeground());
			assertEquals(1, changes[0]);
		} finally {
			manager.removeChangeListener(listener);
			manager.setCurrentTheme(previous);
			shell.dispose();
		}
	}
}
