/*
 * Paints a tab folder panel's background, its outline lines and its minimize and maximize buttons,
 * with colors from the current tabs theme. On Mac OS X the gradient is drawn straight into each
 * paint event's GC. On other platforms it is rendered into an offscreen Image on resize or theme
 * change, then installed as the panel's background image. The constructor wires the resize, paint,
 * theme-change and dispose listeners. The dispose listener unregisters the theme listener and
 * releases the cached image; paint() reloads currentTheme before drawing the buttons.
 */
package com.zalralix.widgets.tabs;

import com.zalralix.ui.resources.McResourceFactory;
import com.zalralix.ui.resources.McResourceManager;
import com.zalralix.ui.resources.MiIcon;
import com.zalralix.util.MiKey;
import com.zalralix.widgets.tabs.theme.McTabsThemeManager;
import com.zalralix.widgets.tabs.theme.MiTabsTheme;
import com.zalralix.widgets.tabs.theme.MiTabsThemeManager;
import com.zalralix.widgets.tabs.toolbar.MaximizeButtonRenderer;
import com.zalralix.widgets.tabs.toolbar.MinimizeButtonRenderer;
import com.zalralix.widgets.util.McStyleManager;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

final class TabFolderPanelRenderer implements ITabFolderPanelRenderer {

	private final TabFolderPanel tabFolderPanel;
	/**
	 * Chooses which painting strategy the constructor installs and whether onDispose has an image
	 * to release.
	 */
	private final boolean isMacOSX = Platform.getOS().equals(Platform.OS_MACOSX);

	/**
	 * Share of the recalculated height given to the upper gradient; the rest goes to the lower
	 * gradient.
	 */
	private static final double topAreaFlat = 0.52;
	private static final double topAreaTraditional = 0.60;
	/**
	 * Offscreen background used only off Mac OS X, owned by this renderer; each replaced image is
	 * disposed once its successor is installed.
	 */
	private Image backgroundImage;
	/**
	 * Cached theme, null until the first paint or background draw fills it.
	 */
	private MiTabsTheme currentTheme;

	TabFolderPanelRenderer(final TabFolderPanel tabFolderPanel) {
		this.tabFolderPanel = tabFolderPanel;
		MiTabsThemeManager.MiChangeListener themeChangeListener;
		if (isMacOSX) {
			// On Mac OS X no offscreen image is kept: the panel gets the shared transparent image
			// and the gradient is drawn on every paint event.
			tabFolderPanel.setBackgroundImage(McStyleManager.getInstance().getTransparentImage());
			tabFolderPanel.addPaintListener(new PaintListener() {

				@Override
				public void paintControl(final PaintEvent e) {
					updateBackgroundMacOSX(e.gc);

				}
			});
			themeChangeListener = new MiTabsThemeManager.MiChangeListener() {

				@Override
				public void propertyChange() {
					// Only a redraw is requested here; colors are read again when painting.
					tabFolderPanel.redraw();

				}
			};
		} else {
			tabFolderPanel.addControlListener(new ControlAdapter() {
				@Override
				public void controlResized(final ControlEvent controlEvent) {
					updateBackgroundWindows(controlEvent.display, false); // doesn't force generation of image, depends
					// on image size
				}
			});
			themeChangeListener = new MiTabsThemeManager.MiChangeListener() {

				@Override
				public void propertyChange() {
					// A theme change alters colors at an unchanged size, so the rebuild must be
					// forced, with the colors of the theme now current.
					currentTheme = McTabsThemeManager.getInstance().getCurrentTheme();
					updateBackgroundWindows(tabFolderPanel.getDisplay(), true); // force generation of image, theme
					// changed

				}
			};
		}

		// The manager is a shared instance, so the dispose listener below must remove this
		// listener again to keep the manager from holding a disposed panel.
		McTabsThemeManager.getInstance().addChangeListener(themeChangeListener);
		tabFolderPanel.addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(final DisposeEvent e) {
				McTabsThemeManager.getInstance().removeChangeListener(themeChangeListener);
				onDispose();

			}
		});
	}

	/**
	 * Skipped when the panel wants no background or the client area is empty, since there is
	 * nothing to paint into.
	 */
	private void updateBackgroundMacOSX(final GC gc) {
		Rectangle clientArea = tabFolderPanel.getClientArea();
		if (!tabFolderPanel.isNoBackground() && (clientArea.width > 0) && (clientArea.height > 0)) {
			drawBackground(gc, clientArea);
		}
	}

	/**
	 * Builds a new image only when needed, and swaps it in for the old one.
	 */
	private void updateBackgroundWindows(final Display display, final boolean force) {

		Rectangle clientArea = tabFolderPanel.getClientArea();
		// Only the height is compared. With a cached image 20 high, a resize from 200x20 to 300x20
		// keeps the old image, while 300x24 rebuilds it; a theme change passes force to rebuild at
		// the same size.
		if (!tabFolderPanel.isNoBackground() && (force || (backgroundImage == null) || (backgroundImage.getBounds().height != clientArea.height)) && (clientArea.width > 0)
				&& (clientArea.height > 0)) {
			Image image = new Image(display, clientArea.width, clientArea.height);
			GC bufferedGraphicContext = new GC(image);
			drawBackground(bufferedGraphicContext, clientArea);
			bufferedGraphicContext.dispose();
			// The new image is installed before the old one is disposed, so the panel never points
			// at a disposed image.
			tabFolderPanel.setBackgroundImage(image);
			if ((backgroundImage != null) && !backgroundImage.isDisposed()) {
				backgroundImage.dispose();
			}
			backgroundImage = image;
		}
	}

	/**
	 * Draws the top line or lines, then an upper and a lower vertical gradient, and finally the
	 * bottom outline over the last row. Traditional style draws one white top line and starts the
	 * gradients one row down. Flat style draws the outline plus a second line and starts two rows
	 * down.
	 */
	private void drawBackground(final GC gc, final Rectangle clientArea) {

		if (currentTheme == null) {
			currentTheme = McTabsThemeManager.getInstance().getCurrentTheme();
		}
		int clientAreaY = clientArea.y;
		int clientAreaX = clientArea.x;
		int clientAreaWidth = clientArea.width;

		if (tabFolderPanel.isTraditionalStyle()) {
			gc.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
			gc.drawLine(clientAreaX, clientAreaY, clientAreaWidth - 1, clientAreaY);
		} else {
			RGB tabFolderPanelOutline = currentTheme.getFolderPanelOutline();
			gc.setForeground(McResourceManager.getInstance().getColor(tabFolderPanelOutline));
			gc.drawLine(clientAreaX, clientAreaY, clientAreaWidth - 1, clientAreaY);
			RGB flatTopAreaStartColor = currentTheme.getFolderPanelFlatTopAreaStart();
			gc.setForeground(McResourceManager.getInstance().getColor(flatTopAreaStartColor));
			gc.drawLine(clientAreaX, clientAreaY + 1, clientAreaWidth - 1, clientAreaY + 1);
		}

		// The height comes from the panel's full size, not from the client area passed in.
		int tabFolderPanelHeight = tabFolderPanel.getSize().y;

		// The flat style subtracts 3 rows, the traditional style 1.
		int totalHeight = (tabFolderPanelHeight - (tabFolderPanel.isTraditionalStyle() ? 1 : 3)); // drop border top
		// and bottom line

		int topHeight = (int) (tabFolderPanel.recalculateHigh(totalHeight) * (tabFolderPanel.isTraditionalStyle() ? topAreaTraditional : topAreaFlat) + 0.5);

		// Example for the flat style: panel height 30 gives totalHeight 27. If recalculateHigh
		// returns 27, topHeight is (int)(27*0.52+0.5) = (int)14.54 = 14 and bottomHeight is
		// 27-14+1 = 14. In both styles the lower gradient ends at clientAreaY plus the panel
		// height.
		int bottomHeight = totalHeight - topHeight + 1;
		if (tabFolderPanel.isTraditionalStyle()) {

			RGB traditionalTopAreaStartColor = currentTheme.getFolderPanelTopAreaStart();
			RGB traditionalTopAreaEndColor = currentTheme.getFolderPanelTopAreaEnd();

			gc.setForeground(McResourceManager.getInstance().getColor(traditionalTopAreaStartColor));
			gc.setBackground(McResourceManager.getInstance().getColor(traditionalTopAreaEndColor));
			int topY0 = clientAreaY + 1;
			// The last argument makes the gradient vertical, running from the foreground color at
			// the top to the background color at the bottom.
			gc.fillGradientRectangle(clientAreaX, topY0, clientAreaWidth, topHeight, true);

			RGB traditionalBottomAreaStartColor = currentTheme.getFolderPanelBottomAreaStart();
			RGB traditionalBottomAreaEndColor = currentTheme.getFolderPanelBottomAreaEnd();
			gc.setForeground(McResourceManager.getInstance().getColor(traditionalBottomAreaStartColor));
			gc.setBackground(McResourceManager.getInstance().getColor(traditionalBottomAreaEndColor));
			int bottomY0 = clientAreaY + topHeight + 1;
			gc.fillGradientRectangle(clientAreaX, bottomY0, clientAreaWidth, bottomHeight, true);
		} else {
			RGB flatTopAreaStartColor = currentTheme.getFolderPanelFlatTopAreaStart();
			RGB flatTopAreaEndColor = currentTheme.getFolderPanelFlatTopAreaEnd();
			gc.setForeground(McResourceManager.getInstance().getColor(flatTopAreaStartColor));
			gc.setBackground(McResourceManager.getInstance().getColor(flatTopAreaEndColor));
			gc.fillGradientRectangle(clientAreaX, clientAreaY + 2, clientAreaWidth, topHeight, true);
			// start 2 pixels down to not overwrite the outline
			RGB flatBottomAreaStartColor = currentTheme.getFolderPanelFlatBottomAreaStart();
			RGB flatBottomAreaEndColor = currentTheme.getFolderPanelFlatBottomAreaEnd();
			gc.setForeground(McResourceManager.getInstance().getColor(flatBottomAreaStartColor));
			gc.setBackground(McResourceManager.getInstance().getColor(flatBottomAreaEndColor));
			// Starts right below the flat upper gradient, which itself began two rows down.
			gc.fillGradientRectangle(clientAreaX, clientAreaY + topHeight + 2, clientAreaWidth, bottomHeight, true);
		}

		drawBottomLine(gc, clientArea);
	}

	private void drawBottomLine(final GC gc, final Rectangle clientArea) {
		int clientAreaY = clientArea.y;
		int clientAreaX = clientArea.x;
		int clientAreaWidth = clientArea.width;
		int clientAreaHeight = clientArea.height;

		// Reads the theme from the manager directly rather than from currentTheme, so it also
		// works from paint() when no background was drawn.
		RGB outlineColor = McTabsThemeManager.getInstance().getCurrentTheme().getFolderPanelOutline();
		gc.setForeground(McResourceManager.getInstance().getColor(outlineColor));
		gc.drawLine(clientAreaX, (clientAreaY + clientAreaHeight) - 1, (clientAreaX + clientAreaWidth) - 1, (clientAreaY + clientAreaHeight) - 1);
	}

	private void drawMinimizeMaximize(final GC gc) {
		// The panel's parent must be a PTabFolder, or this cast throws.
		if (((PTabFolder) tabFolderPanel.getParent()).isMinimizeVisible()) {
			final Point minimizeLocation = tabFolderPanel.getMinimizeLocation();
			drawMinimize(gc, minimizeLocation.x, minimizeLocation.y);
		}
		if (((PTabFolder) tabFolderPanel.getParent()).isMaximizeVisible()) {
			final Point maximizeLocation = tabFolderPanel.getMaximizeLocation();
			drawMaximize(gc, maximizeLocation.x, maximizeLocation.y);
		}

	}

	private void drawMaximize(final GC gc, final int x, final int y) {
		// The hover frame appears only while the button is both hovered and enabled. It pads the
		// button by 4 pixels on each side, and the -1 accounts for the extra pixel
		// drawRoundRectangle adds. A 12-pixel button gives a frame from x-4 to x+15, 20 pixels
		// wide.
		if (tabFolderPanel.isMaximizeHovered && tabFolderPanel.getTabFolder().isMaximizeEnabled()) {
			gc.setAntialias(SWT.ON);
			RGB maxminHoverOutline = currentTheme.getFolderPanelMaxminHoverOutline();
			gc.setForeground(McResourceManager.getInstance().getColor(maxminHoverOutline));
			gc.drawRoundRectangle(x - 4, y - 4, TabFolderPanel.MAXIMIZE_BUTTON_SIZE.x + 8 - 1, TabFolderPanel.MAXIMIZE_BUTTON_SIZE.y + 8 - 1, 5, 5);
		}
		// While pressed, the button is drawn one pixel right and down.
		MaximizeButtonRenderer.drawButton(gc, tabFolderPanel.isMaximizePressed ? x + 1 : x, tabFolderPanel.isMaximizePressed ? y + 1 : y, tabFolderPanel.getTabFolder().isMaximizeEnabled(),
				currentTheme.getChevronColor());
	}

	private void drawMinimize(final GC gc, final int x, final int y) {
		// Minimize styles other than MinusSign and DockIcon draw nothing.
		switch (tabFolderPanel.getTabFolder().getTabControlMeasure().getMinimizeStyle()) {
		case MinusSign:
			drawMinimizeMinusSign(gc, x, y);
			break;
		case DockIcon:
			drawMinimizeDockIcon(gc, x, y);
			break;
		default:
			break;
		}

	}

	private void drawMinimizeDockIcon(final GC gc, final int x, final int y) {
		// The dock icon is drawn only when minimizing is enabled, with no hover or press feedback.
		if (tabFolderPanel.getTabFolder().isMinimizeEnabled()) {
			MiKey minimizeMenuIcon = currentTheme.getMinimizeMenuIcon();
			MiIcon icon = McResourceFactory.getInstance().createIcon(minimizeMenuIcon);
			gc.drawImage(icon.get(), x, y);
		}
	}

	private void drawMinimizeMinusSign(final GC gc, final int x, final int y) {
		if (tabFolderPanel.isMinimizeHovered && tabFolderPanel.getTabFolder().isMinimizeEnabled()) {
			gc.setAntialias(SWT.ON);
			RGB maxminHoverOutline = currentTheme.getFolderPanelMaxminHoverOutline();

			gc.setForeground(McResourceManager.getInstance().getColor(maxminHoverOutline));
			// Same hover frame as for maximize, but the padding and button size come from the
			// panel.
			gc.drawRoundRectangle(x - tabFolderPanel.getMinimizeButtonPadding(), y - tabFolderPanel.getMinimizeButtonPadding(), tabFolderPanel.getMinimizeButtonSize().x
					+ (tabFolderPanel.getMinimizeButtonPadding() * 2) - 1,
					tabFolderPanel.getMinimizeButtonSize().y + (tabFolderPanel.getMinimizeButtonPadding() * 2) - 1, 5, 5);
		}
		// The press offset works as for maximize; the direction comes from the parent PTabFolder.
		MinimizeButtonRenderer.drawButton(gc, tabFolderPanel.isMinimizePressed ? x + 1 : x, tabFolderPanel.isMinimizePressed ? y + 1 : y, ((PTabFolder) tabFolderPanel.getParent())
				.getMinimizeDirection(), tabFolderPanel.getMinimizeButtonSize().x, tabFolderPanel.getTabFolder().isMinimizeEnabled(), false, currentTheme.getChevronColor());
	}

	@Override
	public void paint(final GC gc, final TabFolderPanel tabFolderPanel) {
		// Reloaded on every paint, so button colors follow a theme change even on Mac OS X, where
		// the theme listener only redraws.
		currentTheme = McTabsThemeManager.getInstance().getCurrentTheme();
		drawMinimizeMaximize(gc);

		// draw bottom outline when no background is painted
		if (tabFolderPanel.isNoBackground()) {
			drawBottomLine(gc, tabFolderPanel.getClientArea());
		}
	}

	@Override
	public void onDispose() {
		// Only the non-Mac path creates backgroundImage; on Mac OS X the panel holds the style
		// manager's transparent image, which is not disposed here.
		if (!isMacOSX) {
			if ((backgroundImage != null) && !backgroundImage.isDisposed()) {
				backgroundImage.dispose();
			}
		}
	}

}
