/*
 * Paints a flat section-style tab: a state highlight bar, two border rows along the bottom, then
 * the label on top. The constructor applies the current theme's section tab font when the theme
 * defines one; otherwise the tab keeps its font. Drawing is delegated to FlatTabDrawingUtils, and
 * onDispose releases nothing.
 */
package com.zalralix.widgets.tabs;

import com.zalralix.ui.attributes.McFontDescriptor;
import com.zalralix.ui.resources.McResourceManager;
import com.zalralix.util.MiOpt;
import com.zalralix.util.fonts.MiFontIdentifier;
import com.zalralix.widgets.tabs.theme.McTabsThemeManager;
import com.zalralix.widgets.tabs.theme.MiTabsTheme;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;

public class ModernFlatTabControlRenderer implements ITabControlRenderer {

	public ModernFlatTabControlRenderer(final TabControl part) {
		// add font
		MiTabsTheme currentTheme = McTabsThemeManager.getInstance().getCurrentTheme();
		MiOpt<MiFontIdentifier> fontId = currentTheme.getSectionTabFont();
		// The Font is obtained from the resource manager at the theme's size, and this renderer
		// does not dispose it.
		if (fontId.isDefined()) {
			McFontDescriptor fontDescriptor = new McFontDescriptor(fontId.get(), currentTheme.getSectionTabFontSize(), SWT.NONE);
			Font font = McResourceManager.getInstance().getFont(fontDescriptor);
			part.setFont(font);
		}

	}

	@Override
	public void paint(final GC gc, final TabControl part) {
		drawFlatTabControl(gc, part);
	}

	private void drawFlatTabControl(final GC gc, final TabControl part) {
		Rectangle area = part.getClientArea();
		// Chevron tabs get no bar. For other tabs the bar is raised one pixel so it ends just
		// above the two border rows, at height - 3.
		if (!(part instanceof TabChevron)) {
			FlatTabDrawingUtils.drawTabHighlight(gc, part, -1);
		}
		Color tabFolderPanelBorderColor = McResourceManager.getInstance().getColor(ModernFlatTabFolderPanelRenderer.TAB_FOLDER_PANEL_BORDER);
		// Both border rows reach one pixel past each side of the tab. For example, x 0 and width
		// 100 draw from -1 to 101.
		FlatTabDrawingUtils.drawHorizontalLine(gc, tabFolderPanelBorderColor, area.x - 1, area.y + area.height - 2, area.x + area.width + 1);
		FlatTabDrawingUtils.drawHorizontalLine(gc, tabFolderPanelBorderColor, area.x - 1, area.y + area.height - 1, area.x + area.width + 1);
		FlatTabDrawingUtils.drawText(gc, part);
	}

	@Override
	public void onDispose() {
	}

}
