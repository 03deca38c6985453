/*
 * Paints a tool item's image and text inside its client area, each centred vertically. The content
 * shifts one pixel right while the item is pressed. Disabled items get a grayed copy of the image
 * and dark gray text. The grayed copy lives in a field, is rebuilt on every disabled paint, and
 * onDispose releases the last one.
 */
package com.zalralix.widgets.tabs.toolbar;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

public final class ToolItemControlRenderer extends AbstractToolItemRenderer<ToolItemControl> implements IToolItemContentRenderer<ToolItemControl> {

	private Image disabledImage;

	public ToolItemControlRenderer() {
		// Installs this object as its own content renderer, so painting content is routed to
		// paintContent below.
		setContentRenderer(this);
	}

	@Override
	public void paintContent(GC gc, ToolItemControl toolItemControl) {
		// get control's constraits (used for painting)
		Rectangle clientArea = toolItemControl.getClientArea();
		Image toolItemImage = toolItemControl.getImage();

		// location of image
		int imageX = clientArea.x + toolItemControl.hIndent + (toolItemControl.isPressed() ? 1 : 0);

		// With no image, the text starts right after the indent, with no gap.
		if (toolItemImage != null) {
			// gray out image for disabled tool items
			if (!toolItemControl.isEnabled()) {
				// dispose previous disabled image
				if (disabledImage != null && !disabledImage.isDisposed()) {
					// The previous copy is released before it is replaced, so repeated paints of a
					// disabled item do not pile up native images.
					disabledImage.dispose();
				}
				// create new disable image
				disabledImage = new Image(toolItemControl.getDisplay(), toolItemControl.getImage(), SWT.IMAGE_DISABLE);
			}

			// draw image
			gc.drawImage(toolItemControl.isEnabled() ? toolItemControl.getImage() : disabledImage, imageX, clientArea.y
				+ (clientArea.height - toolItemImage.getBounds().height) / 2);

			// calculate location of text
			imageX += toolItemImage.getBounds().width + toolItemControl.getSpace();
		}

		// imageX now holds the text start: indent, plus the press offset, plus image width and
		// space when an image exists.
		String toolItemText = toolItemControl.getText();

		// Compacted items show only their image. Null or blank text draws nothing.
		if (toolItemText == null || toolItemText.trim().isEmpty() || toolItemControl.isCompacted()) {
			return;
		}

		Point toolItemTextSize = gc.stringExtent(toolItemText);

		gc.setForeground(toolItemControl.isEnabled() ? toolItemControl.getForeground() : Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GRAY));
		// The final true draws the text transparently, so whatever was painted behind the item
		// stays visible.
		gc.drawText(toolItemText, imageX, clientArea.y + (clientArea.height - toolItemTextSize.y) / 2, true);
	}

	@Override
	public void onDispose() {
		// dispose disabled image
		if (disabledImage != null && !disabledImage.isDisposed()) {
			// Releases the grayed copy still held from the last disabled paint.
			disabledImage.dispose();
		}
	}
}
