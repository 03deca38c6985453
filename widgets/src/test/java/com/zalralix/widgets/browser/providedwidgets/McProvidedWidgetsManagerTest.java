package com.zalralix.widgets.browser.providedwidgets;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.zalralix.util.McKey;

/**
 * Looking up a contributed browser content by name; outside OSGi there is no extension
 * registry, so nothing is contributed.
 */
class McProvidedWidgetsManagerTest {

	@Test
	void withoutAnExtensionRegistryNoContentIsFound() {
		assertTrue(McProvidedWidgetsManager.getWidget(McKey.key("map")).isNone());
	}
}
