/*
 * Renders a maximize button on a fixed-size tool item by acting as its own content renderer,
 * drawing an outlined box in the theme's chevron color, or in system gray when the item is
 * disabled.
 */
package com.zalralix.widgets.tabs.toolbar;

import com.zalralix.ui.resources.McResourceManager;
import com.zalralix.widgets.tabs.theme.McTabsThemeManager;
import com.zalralix.widgets.tabs.theme.MiTabsTheme;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.RGB;

public class MaximizeButtonRenderer extends AbstractToolItemRenderer<FixedSizeToolItemControl> implements IToolItemContentRenderer<FixedSizeToolItemControl> {

	private final MiTabsTheme currentTheme;

	public MaximizeButtonRenderer() {
		super();
		this.setContentRenderer(this);
		// The theme object is captured once at construction and reused for every paint.
		currentTheme = McTabsThemeManager.getInstance().getCurrentTheme();
	}

	@Override
	public void paintContent(GC gc, FixedSizeToolItemControl toolItemControl) {
		drawButton(gc, 4, 4, toolItemControl.isEnabled(), currentTheme.getChevronColor());
	}

	public static void drawButton(GC gc, int x, int y, boolean isEnabled, RGB color){
		Color foregroundColor = (isEnabled ? McResourceManager.getInstance().getColor(color) :
			McResourceManager.getInstance().getSystemColor(SWT.COLOR_GRAY));

		gc.setForeground(foregroundColor);
		// Traces a box ten pixels wide and nine tall with a doubled top edge; at x=4, y=4 it spans
		// 4..13 across and 4..12 down, with rows 4 and 5 forming the thick top.
		gc.drawPolyline(new int[]{x, y, x, y+8, x+9, y+8, x+9, y+1, x+1, y+1, x+1, y, x+9, y});
	}

}
