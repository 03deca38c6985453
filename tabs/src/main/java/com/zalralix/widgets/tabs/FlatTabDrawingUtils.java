/*
 * Static helpers that paint the flat tab look: state-colored text and underline bars, horizontal
 * border lines, and the folder panel's minimize and maximize buttons. Text and highlight colors
 * are fixed RGB constants chosen in the priority focused, selected, hovered, default, and turned
 * into Colors by the shared resource manager. Button outlines, icons and glyph color come from the
 * tabs theme. Renderers call these from their paint methods with a GC aimed at the widget being
 * painted.
 */
package com.zalralix.widgets.tabs;

import com.zalralix.ui.resources.McResourceFactory;
import com.zalralix.ui.resources.McResourceManager;
import com.zalralix.ui.resources.MiIcon;
import com.zalralix.util.MiKey;
import com.zalralix.widgets.tabs.theme.McTabsThemeManager;
import com.zalralix.widgets.tabs.theme.MiTabsTheme;
import com.zalralix.widgets.tabs.toolbar.MaximizeButtonRenderer;
import com.zalralix.widgets.tabs.toolbar.MinimizeButtonRenderer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;

public class FlatTabDrawingUtils {
	// Default text color:
	private static final RGB TAB_TEXT_DEFAULT = new RGB(44, 144, 186);
	/**
	 * Focused and hovered text reuse the default color, so only a selected tab that is not focused
	 * shows a different text color.
	 */
	private static final RGB TAB_TEXT_FOCUSED = TAB_TEXT_DEFAULT;
	private static final RGB TAB_TEXT_HOVERED = TAB_TEXT_FOCUSED;
	private static final RGB TAB_TEXT_SELECTED = new RGB(77, 77, 77);

	// Default highlight color:
	private static final RGB TAB_HIGHLIGHT_FOCUSED = new RGB(228, 228, 228);
	private static final RGB TAB_HIGHLIGHT_HOVERED = TAB_HIGHLIGHT_FOCUSED;
	private static final RGB TAB_HIGHLIGHT_SELECTED = new RGB(44, 144, 186);

	/**
	 * The theme object is fetched once, when the class initializes, and used by every later button
	 * drawing.
	 */
	private static final MiTabsTheme currentTheme = McTabsThemeManager.getInstance().getCurrentTheme();

	public static void drawText(final GC gc, final TabControl tabControl) {
		drawText(gc, tabControl, 0, 0);
	}

	public static void drawText(final GC gc, final TabControl tabControl, final Color color) {
		drawText(gc, tabControl, color, 0, 0);
	}

	/**
	 * Resolves the text color from the tab's state, then delegates to the color overload.
	 */
	public static void drawText(final GC gc, final TabControl tabControl, final int xOffset, final int yOffset) {
		Color color = McResourceManager.getInstance().getColor(resolveFlatTextColor(tabControl));
		drawText(gc, tabControl, color, xOffset, yOffset);
	}

	public static void drawText(final GC gc, final TabControl tabControl, final Color color, final int xOffset, final int yOffset) {
		// Null or whitespace-only text draws nothing. Text is drawn transparently at the tab's
		// text location plus the offsets, so the background and highlight under it stay visible.
		if (tabControl.getText() != null && !tabControl.getText().trim().isEmpty()) {
			Point textLocation = tabControl.getTextLocation();
			gc.setForeground(color);
			gc.drawText(tabControl.getText(), textLocation.x + xOffset, textLocation.y + yOffset, true);
		}
	}

	public static void drawHorizontalLine(final GC gc, final Color color, final int x1, final int y, final int x2) {
		gc.setForeground(color);
		gc.drawLine(x1, y, x2, y);
	}

	public static void drawTabHighlight(final GC gc, final TabControl tabControl, final int tabHighlightHeightPixelOffset) {
		Rectangle area = tabControl.getClientArea();
		// A tab that is neither focused, selected nor hovered gets null, so no bar is painted.
		RGB mcRgb = resolveFlatTabHighlightColor(tabControl);
		if (mcRgb != null) {
			gc.setBackground(McResourceManager.getInstance().getColor(mcRgb));
			// The bar is 4 pixels high and inset 6 pixels on each side, with its top 5 pixels
			// above the bottom edge plus the offset. For example, area (0,0,100,30) with offset -1
			// gives fillRectangle(6, 24, 88, 4), covering rows 24 to 27.
			gc.fillRectangle(area.x + 6, area.y + area.height - 5 + tabHighlightHeightPixelOffset, area.width - 12, 4);
		}
	}

	public static void drawTabHighlight(final GC gc, final TabControl tabControl) {
		drawTabHighlight(gc, tabControl, 0);
	}

	/**
	 * Only buttons the parent folder marks visible are drawn, at locations computed by the panel.
	 * The panel's parent must be a PTabFolder, or the cast throws.
	 */
	public static void drawMinimizeMaximize(final GC gc, final TabFolderPanel tabFolderPanel) {
		if (((PTabFolder) tabFolderPanel.getParent()).isMinimizeVisible()) {
			Point minimizeLocation = tabFolderPanel.getMinimizeLocation();
			drawMinimize(gc, tabFolderPanel, minimizeLocation.x, minimizeLocation.y);
		}
		if (((PTabFolder) tabFolderPanel.getParent()).isMaximizeVisible()) {
			Point maximizeLocation = tabFolderPanel.getMaximizeLocation();
			drawMaximize(gc, tabFolderPanel, maximizeLocation.x, maximizeLocation.y);
		}
	}

	private static void drawMaximize(final GC gc, final TabFolderPanel tabFolderPanel, final int x, final int y) {
		// The hover outline appears only when the button is both hovered and enabled. It has a
		// 4-pixel margin around the button, and -1 makes up for SWT outlines spanning width + 1
		// pixels.
		if (tabFolderPanel.isMaximizeHovered && tabFolderPanel.getTabFolder().isMaximizeEnabled()) {
			gc.setAntialias(SWT.ON);
			RGB maxminHoverOutline = currentTheme.getFolderPanelMaxminHoverOutline();
			gc.setForeground(McResourceManager.getInstance().getColor(maxminHoverOutline));
			gc.drawRoundRectangle(x - 4, y - 4, TabFolderPanel.MAXIMIZE_BUTTON_SIZE.x + 8 - 1, TabFolderPanel.MAXIMIZE_BUTTON_SIZE.y + 8 - 1, 5, 5);
		}
		// While pressed, the glyph is shifted one pixel right and down.
		MaximizeButtonRenderer.drawButton(gc, tabFolderPanel.isMaximizePressed ? x + 1 : x, //
				tabFolderPanel.isMaximizePressed ? y + 1 : y, //
				tabFolderPanel.getTabFolder().isMaximizeEnabled(),
				currentTheme.getChevronColor());
	}

	private static void drawMinimize(final GC gc, final TabFolderPanel tabFolderPanel, final int x, final int y) {
		// The folder's minimize style picks the glyph. A style matching neither case draws
		// nothing.
		switch (tabFolderPanel.getTabFolder().getTabControlMeasure().getMinimizeStyle()) {
			case MinusSign:
				drawMinimizeMinusSign(gc, tabFolderPanel, x, y);
				break;
			case DockIcon:
				drawMinimizeDockIcon(gc, tabFolderPanel, x, y);
		}
	}

	private static void drawMinimizeDockIcon(final GC gc, final TabFolderPanel tabFolderPanel, final int x, final int y) {
		// The dock icon is drawn only when minimize is enabled, with no hover outline. The image
		// comes from the theme's minimize menu icon key.
		if (tabFolderPanel.getTabFolder().isMinimizeEnabled()) {
			MiKey minimizeMenuIcon = currentTheme.getMinimizeMenuIcon();
			MiIcon icon = McResourceFactory.getInstance().createIcon(minimizeMenuIcon);
			gc.drawImage(icon.get(), x, y);
		}
	}

	private static void drawMinimizeMinusSign(final GC gc, final TabFolderPanel tabFolderPanel, final int x, final int y) {
		// Same outline as maximize, but the margin is the panel's minimize padding. For example,
		// padding 4 and a 10x10 button give an outline at (x-4, y-4) sized 17x17.
		if (tabFolderPanel.isMinimizeHovered && tabFolderPanel.getTabFolder().isMinimizeEnabled()) {
			gc.setAntialias(SWT.ON);
			RGB maxminHoverOutline = currentTheme.getFolderPanelMaxminHoverOutline();
			gc.setForeground(McResourceManager.getInstance().getColor(maxminHoverOutline));
			gc.drawRoundRectangle(x - tabFolderPanel.getMinimizeButtonPadding(),
					y - tabFolderPanel.getMinimizeButtonPadding(),
					tabFolderPanel.getMinimizeButtonSize().x +
							tabFolderPanel.getMinimizeButtonPadding() * 2 - 1,
					tabFolderPanel.getMinimizeButtonSize().y +
							tabFolderPanel.getMinimizeButtonPadding() * 2 - 1,
					5, 5);
		}
		// Direction comes from the parent folder and glyph width from the button size. A press
		// shifts the glyph as for maximize.
		MinimizeButtonRenderer.drawButton(gc, tabFolderPanel.isMinimizePressed ? x + 1 : x, //
				tabFolderPanel.isMinimizePressed ? y + 1 : y, //
				((PTabFolder) tabFolderPanel.getParent()).getMinimizeDirection(),
				tabFolderPanel.getMinimizeButtonSize().x,
				tabFolderPanel.getTabFolder().isMinimizeEnabled(),
				true,
				currentTheme.getChevronColor());
	}

	/**
	 * Order decides ties: a focused, selected tab gets TAB_TEXT_FOCUSED, not TAB_TEXT_SELECTED.
	 */
	private static RGB resolveFlatTextColor(final TabControl c) {
		return c.isFocused() ? TAB_TEXT_FOCUSED :
				c.isSelected() ? TAB_TEXT_SELECTED :
						c.isHovered() ? TAB_TEXT_HOVERED :
								TAB_TEXT_DEFAULT;
	}

	/**
	 * Same priority as the text color. Null tells drawTabHighlight to skip the bar.
	 */
	private static RGB resolveFlatTabHighlightColor(final TabControl c) {
		return c.isFocused() ? TAB_HIGHLIGHT_FOCUSED :
				c.isSelected() ? TAB_HIGHLIGHT_SELECTED :
						c.isHovered() ? TAB_HIGHLIGHT_HOVERED : null;
	}

}
