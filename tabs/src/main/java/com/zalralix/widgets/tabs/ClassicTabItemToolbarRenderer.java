/*
 * Paints a tab item toolbar background as two stacked vertical gradient bands with a one-pixel
 * divider on the bottom row. All colors come from the shared resource manager. On macOS the whole
 * client area is first filled with the GC's current background.
 */
package com.zalralix.widgets.tabs;

import com.zalralix.ui.resources.McResourceManager;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;

public class ClassicTabItemToolbarRenderer implements ITabItemToolbarRenderer {

	private final McResourceManager resourseManager;

	public ClassicTabItemToolbarRenderer() {
		resourseManager = McResourceManager.getInstance();
	}

	@Override
	public void paint(final GC gc, final Composite toolbar) {
		Rectangle clientArea = toolbar.getClientArea();
		if (Platform.getOS().equals(Platform.OS_MACOSX)) {
			gc.fillRectangle(clientArea);
		}
		// The top band takes 60% of the height, rounded to nearest. For example, height 25 gives
		// 15.5, so 15 rows on top and 10 below.
		int topBackgroundHeight = (int) (clientArea.height * 0.6 + 0.5);
		int bottomBackgroundHeight = clientArea.height - topBackgroundHeight;
		int firstFillHeight = topBackgroundHeight;
		int secondFillHeight = bottomBackgroundHeight;

		gc.setForeground(resourseManager.getColor(new RGB(251, 251, 251)));
		gc.setBackground(resourseManager.getColor(new RGB(255, 255, 255)));
		gc.fillGradientRectangle(clientArea.x, clientArea.y, clientArea.width, firstFillHeight, true);

		gc.setForeground(resourseManager.getColor(new RGB(250, 250, 250)));
		gc.setBackground(resourseManager.getColor(new RGB(250, 250, 250)));
		// This band starts where the top band ends and is one row taller than the remainder. Its
		// last row inside the area is then overdrawn by the divider.
		gc.fillGradientRectangle(clientArea.x, clientArea.y + firstFillHeight, clientArea.width, secondFillHeight + 1, true);

		gc.setForeground(resourseManager.getColor(new RGB(221, 221, 221)));
		// The divider runs along the last row, from x to x + width - 1.
		gc.drawLine(clientArea.x, clientArea.y + clientArea.height - 1, clientArea.x + clientArea.width - 1, clientArea.y + clientArea.height - 1);
	}

}
