/*
 * Paints a tab item toolbar. On macOS it first fills the client area with the GC's current
 * background, then draws the flat panel border color over the bottom two rows, matching the flat
 * folder panel's border.
 */
package com.zalralix.widgets.tabs;

import com.zalralix.ui.resources.McResourceManager;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;

public class ModernTabItemToolbarRenderer implements ITabItemToolbarRenderer {

	@Override
	public void paint(final GC gc, final Composite toolbar) {
		Rectangle area = toolbar.getClientArea();
		if (Platform.getOS().equals(Platform.OS_MACOSX)) {
			gc.fillRectangle(area);
		}

		gc.setForeground(McResourceManager.getInstance().getColor(ModernFlatTabFolderPanelRenderer.TAB_FOLDER_PANEL_BORDER));
		gc.drawRectangle(area.x, area.y + area.height - 2, area.width, 1);
	}
}
