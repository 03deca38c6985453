/*
 * Paints a pane-style tab as a state highlight bar plus its label, after the constructor applies
 * the theme's pane tab font when one is defined. Unlike the flat tab renderer it draws no border
 * rows and keeps the bar at its default position.
 */
package com.zalralix.widgets.tabs;

import com.zalralix.ui.attributes.McFontDescriptor;
import com.zalralix.ui.resources.McResourceManager;
import com.zalralix.util.MiOpt;
import com.zalralix.util.fonts.MiFontIdentifier;
import com.zalralix.widgets.tabs.theme.McTabsThemeManager;
import com.zalralix.widgets.tabs.theme.MiTabsTheme;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;

public class ModernPaneTabControlRenderer implements ITabControlRenderer {

	private final MiTabsTheme currentTheme;

	public ModernPaneTabControlRenderer(final TabControl part) {
		// add font
		currentTheme = McTabsThemeManager.getInstance().getCurrentTheme();
		MiOpt<MiFontIdentifier> fontId = currentTheme.getPaneTabFont();
		if (fontId.isDefined()) {
			McFontDescriptor fontDescriptor = new McFontDescriptor(fontId.get(), currentTheme.getPaneTabFontSize(), SWT.NONE);
			Font font = McResourceManager.getInstance().getFont(fontDescriptor);
			part.setFont(font);
		}
	}

	@Override
	public void paint(final GC gc, final TabControl part) {
		// Chevron tabs skip the highlight bar.
		if (!(part instanceof TabChevron)) {
			FlatTabDrawingUtils.drawTabHighlight(gc, part);
		}
		// The label is drawn 3 pixels left of and above the tab's text location, in its state
		// color.
		FlatTabDrawingUtils.drawText(gc, part, -3, -3);
	}

	@Override
	public void onDispose() {
	}
}
