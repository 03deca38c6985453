/*
 * Paints the flat tab folder panel. On macOS it first fills the area with the GC background, then
 * draws a two-row bottom border and the minimize and maximize buttons. Its border RGB is reused by
 * other renderers.
 */
package com.zalralix.widgets.tabs;

import com.zalralix.ui.resources.McResourceManager;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;

public class ModernFlatTabFolderPanelRenderer implements ITabFolderPanelRenderer {

	public static final RGB TAB_FOLDER_PANEL_BORDER = new RGB(207, 207, 207);

	public ModernFlatTabFolderPanelRenderer() {
	}

	@Override
	public void paint(final GC gc, final TabFolderPanel tabFolderPanel) {
		Rectangle area = tabFolderPanel.getClientArea();
		if (Platform.getOS().equals(Platform.OS_MACOSX)) {
			gc.fillRectangle(area);
		}
		gc.setForeground(McResourceManager.getInstance().getColor(TAB_FOLDER_PANEL_BORDER));
		// An outline of height 1 covers rows height - 2 and height - 1, giving a two-pixel line
		// across width + 1 pixels.
		gc.drawRectangle(area.x, area.y + area.height - 2, area.width, 1);
		FlatTabDrawingUtils.drawMinimizeMaximize(gc, tabFolderPanel);
	}

	@Override
	public void onDispose() {
	}
}
