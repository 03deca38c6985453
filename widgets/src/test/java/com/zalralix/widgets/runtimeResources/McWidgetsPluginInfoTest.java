/*
 * Checks the widgets plug-in's identifier, its icon paths and its bundle when the code runs
 * outside OSGi.
 */
package com.zalralix.widgets.runtimeResources;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

/**
 * The plug-in's identity and the paths of its icons.
 */
class McWidgetsPluginInfoTest {

	@Test
	void iconNamesBecomePngPathsInTheIconsFolderUnlessTheyHaveAnExtension() {
		final MiWidgetsPluginInfo info = McWidgetsPluginInfo.getInstance();

		// A name with no extension gets ".png" and the "icons/" prefix; an existing extension and
		// any subfolders are kept.
		assertEquals("icons/save.png", info.getIconPath("save").toString());
		assertEquals("icons/save.gif", info.getIconPath("save.gif").toString());
		assertEquals("icons/nav/next.png", info.getIconPath("nav/next").toString());
		assertEquals("com.zalralix.lib.widgets", info.getId());
		// Outside an OSGi container the bundle is null.
		assertNull(info.getBundle(), "no OSGi bundle outside OSGi");
	}
}
