/*
 * Paints the pane tab folder panel background as a gradient with a bottom border, then the
 * minimize and maximize buttons. Off macOS the background is rendered into an image sized to the
 * panel and installed as the panel's background image. It is rebuilt only when the height changes,
 * and the previous image is disposed after the new one is set. On macOS it paints directly on
 * every call and installs a transparent image instead. onDispose releases the cached image.
 */
package com.zalralix.widgets.tabs;

import com.zalralix.ui.gradient.McGradientSpecification;
import com.zalralix.ui.resources.McResourceManager;
import com.zalralix.widgets.util.McStyleManager;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;

public class ModernPaneTabFolderPanelRenderer implements ITabFolderPanelRenderer {

	private static final RGB GRADIENT_END = new RGB(245, 245, 245);
	private final boolean isMacOSX = Platform.getOS().equals(Platform.OS_MACOSX);

	private final McResourceManager resourceManager;
	private final McGradientSpecification gradient;

	private Image backgroundImage;

	public ModernPaneTabFolderPanelRenderer() {
		resourceManager = McResourceManager.getInstance();
		Color startColor = resourceManager.getSystemColor(SWT.COLOR_WHITE);
		Color endColor = resourceManager.getColor(GRADIENT_END);
		Color[] colors = new Color[] { startColor, endColor, endColor, endColor };
		int[] tabStops = new int[] { 33, 67 };
		// The gradient is built once and reused on every paint.
		gradient = new McGradientSpecification(colors, tabStops, true);
	}

	@Override
	public void paint(final GC gc, final TabFolderPanel tabFolderPanel) {
		Rectangle area = tabFolderPanel.getClientArea();
		// Nothing is redrawn when the panel has no background or the area is empty. On macOS the
		// background is drawn on every paint; otherwise only when there is no image yet or the
		// height differs. Width alone does not trigger a rebuild: resizing from 200 to 300 wide at
		// the same height keeps the 200-wide image.
		boolean bbackgroundChanged = !tabFolderPanel.isNoBackground()
				&& (isMacOSX || backgroundImage == null || backgroundImage.getBounds().height != area.height)
				&& area.width > 0 && area.height > 0;
		if (bbackgroundChanged) {
			if (isMacOSX) {
				drawBackground(gc, area);
				tabFolderPanel.setBackgroundImage(McStyleManager.getInstance().getTransparentImage());

			} else {
				Image image = new Image(gc.getDevice(), area.width, area.height);
				GC bufferedGraphicContext = new GC(image);
				drawBackground(bufferedGraphicContext, area);
				// The off-screen GC is released before the image is handed to the panel.
				bufferedGraphicContext.dispose();
				tabFolderPanel.setBackgroundImage(image);
				// The old image is disposed only after the panel already holds the new one.
				if (backgroundImage != null && !backgroundImage.isDisposed()) {
					backgroundImage.dispose();
				}
				backgroundImage = image;
			}
		}
		FlatTabDrawingUtils.drawMinimizeMaximize(gc, tabFolderPanel);
	}

	private void drawBackground(final GC gc, final Rectangle area) {
		gradient.draw(gc, area);
		gc.setForeground(resourceManager.getColor(ModernFlatTabFolderPanelRenderer.TAB_FOLDER_PANEL_BORDER));
		gc.drawRectangle(area.x, area.y + area.height - 2, area.width, 1);
	}

	@Override
	public void onDispose() {
		// On macOS this renderer never creates an image, so there is nothing to release.
		if (!isMacOSX) {
			if (backgroundImage != null && !backgroundImage.isDisposed()) {
				backgroundImage.dispose();
			}
		}
	}
}
