/*
 * Paints a tab folder panel with a GC and releases renderer resources on disposal.
 */
package com.zalralix.widgets.tabs;

import org.eclipse.swt.graphics.GC;

public interface ITabFolderPanelRenderer {

	void paint(GC gc, TabFolderPanel tabFolderPanel);

	void onDispose();
}
