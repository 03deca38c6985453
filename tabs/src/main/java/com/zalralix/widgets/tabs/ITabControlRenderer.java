/*
 * Paints a tab control with a GC and releases renderer resources on disposal.
 */
package com.zalralix.widgets.tabs;

import org.eclipse.swt.graphics.GC;

public interface ITabControlRenderer {

	void paint(GC gc, TabControl tabControl);

	void onDispose();

}
