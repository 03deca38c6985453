/*
 * Panel renderer that paints nothing and holds no resources, leaving the panel's own background
 * untouched.
 */
package com.zalralix.widgets.tabs;

import org.eclipse.swt.graphics.GC;

public class ModernPaneTopTabFolderPanelRenderer implements ITabFolderPanelRenderer {

	public ModernPaneTopTabFolderPanelRenderer() {
	}

	@Override
	public void paint(final GC gc, final TabFolderPanel tabFolderPanel) {
		// empty implementation
	}

	@Override
	public void onDispose() {
	}
}
