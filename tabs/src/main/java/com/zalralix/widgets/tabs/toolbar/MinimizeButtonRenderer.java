/*
 * Renders a minimize-style button on a fixed-size tool item, acting as its own content renderer.
 * The direction given at construction picks an east, south or west chevron in the theme's chevron
 * color, or system gray when disabled, while SWT.NONE draws a flat white bar outlined in the
 * folder panel outline color.
 */
package com.zalralix.widgets.tabs.toolbar;

import com.zalralix.ui.resources.McResourceManager;
import com.zalralix.ui.shapes.McGeneralChevronFactory;
import com.zalralix.widgets.tabs.theme.McTabsThemeManager;
import com.zalralix.widgets.tabs.theme.MiTabsTheme;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

public class MinimizeButtonRenderer extends AbstractToolItemRenderer<FixedSizeToolItemControl> implements IToolItemContentRenderer<FixedSizeToolItemControl> {

	private final int direction;
	private final MiTabsTheme currentTheme;

	public MinimizeButtonRenderer(int direction) {
		super();
		this.direction = direction;
		this.setContentRenderer(this);
		currentTheme = McTabsThemeManager.getInstance().getCurrentTheme();
	}

	@Override
	public void paintContent(GC gc, FixedSizeToolItemControl toolItemControl){
		// Content is drawn at a fixed inset of 4,4 with a bar length of 17, which only the
		// SWT.NONE case uses.
		drawButton(gc, 4, 4, direction, 17, toolItemControl.isEnabled(), currentTheme.isModernTabStyle(), currentTheme.getChevronColor());
	}

	public static void drawButton(GC gc, int x, int y, int direction, int size, boolean isEnabled, boolean modernTabStyle, RGB color){
		Color foregroundColor = (isEnabled ? McResourceManager.getInstance().getColor(color) :
			McResourceManager.getInstance().getSystemColor(SWT.COLOR_GRAY));

		gc.setForeground(foregroundColor);

		// Any direction other than these four draws nothing beyond setting the foreground color.
		if(direction == SWT.RIGHT){
			McGeneralChevronFactory.create(McGeneralChevronFactory.MeChevron.EAST, modernTabStyle).paint(gc, x, y, foregroundColor);
		}else if(direction == SWT.DOWN){
			McGeneralChevronFactory.create(McGeneralChevronFactory.MeChevron.SOUTH, modernTabStyle).paint(gc, x, y, foregroundColor);
		}else if(direction == SWT.LEFT){
			McGeneralChevronFactory.create(McGeneralChevronFactory.MeChevron.WEST, modernTabStyle).paint(gc, x, y, foregroundColor);
		}else if(direction == SWT.NONE){
			gc.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
			// With x=4, y=4 and size 17 the bar is filled at 3,3 with width 18 and height 3, and
			// the outline is drawn over the same rectangle; this case ignores the disabled gray.
			gc.fillRectangle(x - 1, y - 1, size + 1, 3);
			RGB outlineColor = McTabsThemeManager.getInstance().getCurrentTheme().getFolderPanelOutline();
			gc.setForeground(McResourceManager.getInstance().getColor(outlineColor));
			gc.drawRectangle(x - 1, y - 1, size + 1, 3);
		}
	}

}
