/*
 * Paints a GroupToolItemControl: a two-band gradient background while hovered and enabled, then
 * its image, its text, a small south-pointing arrow at the right edge and a rounded hover outline.
 * Image and text are laid out left to right from a three-pixel inset, and the arrow sits in the
 * extra width that GroupToolItemControl.computeSize reserves. The five colors come from the
 * ToolItemTheme setters or applyDefaultTheme and must be set before a hovered paint. A grayed
 * image is derived from the control's image while disabled and kept until the next disabled paint
 * or onDispose.
 */
package com.zalralix.widgets.tabs.toolbar;

import com.zalralix.ui.shapes.McArrowFactory;
import com.zalralix.widgets.tabs.ColorFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

public final class GroupToolItemControlRenderer implements ToolItemTheme {

	private Color hoverOutlineColor;
	private Color topAreaStartColor;
	private Color topAreaEndColor;
	private Color bottomAreaStartColor;
	private Color bottomAreaEndColor;
	private Image disabledImage;

	public void paint(GC gc, GroupToolItemControl toolItemControl) {

		final Rectangle clientArea = toolItemControl.getClientArea();
		if(toolItemControl.isHovered() && toolItemControl.isEnabled()){
			// Pressing swaps the color pairs of the two bands; the top band is height/2 tall and
			// the bottom band takes the rest.
			if(toolItemControl.isPressed()){
				gc.setForeground(bottomAreaStartColor);
				gc.setBackground(bottomAreaEndColor);
				gc.fillGradientRectangle(clientArea.x, clientArea.y, clientArea.width, clientArea.height/2, true);

				gc.setForeground(topAreaStartColor);
				gc.setBackground(topAreaEndColor);
				gc.fillGradientRectangle(clientArea.x,clientArea.y+clientArea.height/2, clientArea.width, clientArea.height - clientArea.height/2, true);
			}else{
				gc.setForeground(topAreaStartColor);
				gc.setBackground(topAreaEndColor);
				gc.fillGradientRectangle(clientArea.x, clientArea.y, clientArea.width, clientArea.height/2, true);

				gc.setForeground(bottomAreaStartColor);
				gc.setBackground(bottomAreaEndColor);
				gc.fillGradientRectangle(clientArea.x,clientArea.y+clientArea.height/2, clientArea.width, clientArea.height - clientArea.height/2, true);
			}
		}

		final Image toolItemImage = toolItemControl.getImage();
		//Content is shifted by one pixel while the item is pressed
		int cx = clientArea.x + 3 + (toolItemControl.isPressed() ? 1 : 0);

		if(toolItemImage != null){
			// While disabled, a new grayed copy is made on every paint and the previous copy is
			// disposed first, so at most one copy is alive at a time.
			if(!toolItemControl.isEnabled()){
				if(disabledImage != null && !disabledImage.isDisposed()){
					disabledImage.dispose();
				}
				disabledImage = new Image(toolItemControl.getDisplay(), toolItemControl.getImage(), SWT.IMAGE_DISABLE);
			}
			// The image is centered vertically; with a client height of 22 and a 16-pixel image it
			// is drawn at y+3.
			gc.drawImage(toolItemControl.isEnabled() ? toolItemControl.getImage() : disabledImage, cx, clientArea.y + (clientArea.height - toolItemImage.getBounds().height) / 2);
			// The text starts after the image plus the control's spacing.
			cx += toolItemImage.getBounds().width + toolItemControl.getSpace();
		}

		final String toolItemText = toolItemControl.getText();
		if(toolItemText != null && !toolItemText.trim().isEmpty()){
			final Point toolItemTextSize = gc.stringExtent(toolItemText);

			// Disabled text is drawn in the system dark gray instead of the control's foreground.
			gc.setForeground(toolItemControl.isEnabled() ? toolItemControl.getForeground() : Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GRAY));

			gc.drawText(toolItemText, cx, clientArea.y + (clientArea.height - toolItemTextSize.y) / 2, true);
		}

		// Example: with the client area at 0,0 and 33x22 in size, the arrow goes at x = 33 - 3 - 5
		// - 1 = 24 and y = (22 - 3)/2 + 1 = 10.
		final int dropDownArrowY = clientArea.y + (clientArea.height - 3)/2 + 1;
		final int dropDownArrowX = clientArea.x + clientArea.width - 3 - GroupToolItemControl.ARROW_DOWN_WIDTH - 1;
		McArrowFactory.create(McArrowFactory.MeArrowType.SMALL, McArrowFactory.MeArrowOrientation.SOUTH).paint(gc, dropDownArrowX, dropDownArrowY, toolItemControl.getForeground());

		// Because isMenu is always false on GroupToolItemControl, this outline shows whenever the
		// item is hovered, even while disabled, unlike the gradient above.
		if(toolItemControl.isHovered() && (toolItemControl.isEnabled() || !toolItemControl.isMenu())){
			gc.setAntialias(SWT.ON);
			gc.setForeground(hoverOutlineColor);
			gc.drawRoundRectangle(clientArea.x, clientArea.y,
					clientArea.width - 1, clientArea.height - 1, 5, 5);
		}
	}

	public void onDispose() {
		if(disabledImage != null && !disabledImage.isDisposed()){
			disabledImage.dispose();
		}
	}

	@Override
	public void setHoverOutlineColor(Color hoverOutlineColor) {
		this.hoverOutlineColor = hoverOutlineColor;
	}

	@Override
	public void setTopAreaStartColor(Color topAreaStartColor) {
		this.topAreaStartColor = topAreaStartColor;
	}

	@Override
	public void setTopAreaEndColor(Color topAreaEndColor) {
		this.topAreaEndColor = topAreaEndColor;		
	}

	@Override
	public void setBottomAreaStartColor(Color bottomAreaStartColor) {
		this.bottomAreaStartColor = bottomAreaStartColor;
	}

	@Override
	public void setBottomAreaEndColor(Color bottomAreaEndColor) {
		this.bottomAreaEndColor = bottomAreaEndColor;

	}

	@Override
	public void applyDefaultTheme(ColorFactory colorFactory) {
		setHoverOutlineColor(colorFactory.createColor(DEFAULT_HOVER_OUTLINE_COLOR));
		setTopAreaStartColor(colorFactory.createColor(DEFAULT_TOP_AREA_START_COLOR));
		setTopAreaEndColor(colorFactory.createColor(DEFAULT_TOP_AREA_END_COLOR));
		setBottomAreaStartColor(colorFactory.createColor(DEFAULT_BOTTOM_AREA_START_COLOR));
		setBottomAreaEndColor(colorFactory.createColor(DEFAULT_BOTTOM_AREA_END_COLOR));
	}
}
