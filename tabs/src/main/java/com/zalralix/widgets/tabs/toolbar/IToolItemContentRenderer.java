/*
 * Draws a tool item's content between its background and hover outline.
 */
package com.zalralix.widgets.tabs.toolbar;

import org.eclipse.swt.graphics.GC;

public interface IToolItemContentRenderer<C extends AbstractToolItemControl> {

	public void paintContent(GC gc, C toolItemControl);
	
}
