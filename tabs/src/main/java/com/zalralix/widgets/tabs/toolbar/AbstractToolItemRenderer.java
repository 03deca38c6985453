/*
 * Paints a tool item control in three layers: a two-band gradient background while the item is
 * hovered and enabled, the item's own content from a content renderer, and a rounded hover outline
 * on top. The five colors come from the ToolItemTheme setters, usually through applyDefaultTheme,
 * and must be set before the first hovered paint. Subclasses supply the content layer by passing
 * an IToolItemContentRenderer to setContentRenderer, often themselves, from their constructor.
 */
package com.zalralix.widgets.tabs.toolbar;

import com.zalralix.widgets.tabs.ColorFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;

public class AbstractToolItemRenderer<C extends AbstractToolItemControl> implements ToolItemTheme {

	private Color hoverOutlineColor;
	private Color topAreaStartColor;
	private Color topAreaEndColor;
	private Color bottomAreaStartColor;
	private Color bottomAreaEndColor;
	private Image disabledImage;
	/**
	 * Draws the middle layer; paint uses it on every call, so it must be set before the first
	 * paint or a NullPointerException results.
	 */
	private IToolItemContentRenderer<C> contentRenderer;

	protected void setContentRenderer(IToolItemContentRenderer<C> contentRenderer){
		this.contentRenderer = contentRenderer;
	}

	public void paint(GC gc, C toolItemControl) {

		final Rectangle clientArea = toolItemControl.getClientArea();
		// The top band is height/2 tall and the bottom band takes the remainder, so an odd height
		// such as 21 gives bands of 10 and 11 pixels, starting at y and y+10.
		if(toolItemControl.isHovered() && toolItemControl.isEnabled()){
			// Pressing swaps the color pairs between the bands, so the top band takes the bottom
			// colors and the bottom band the top colors.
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

		this.contentRenderer.paintContent(gc,toolItemControl);

		if(toolItemControl.isHovered() && toolItemControl.isEnabled()){
			gc.setAntialias(SWT.ON);
			gc.setForeground(hoverOutlineColor);
			// The outline is drawn after the content so it stays on top; width and height are
			// reduced by one because drawRoundRectangle covers width+1 by height+1 pixels.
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
		// Each call creates new colors through the factory; the renderer only stores the
		// references and never disposes them itself.
		setHoverOutlineColor(colorFactory.createColor(DEFAULT_HOVER_OUTLINE_COLOR));
		setTopAreaStartColor(colorFactory.createColor(DEFAULT_TOP_AREA_START_COLOR));
		setTopAreaEndColor(colorFactory.createColor(DEFAULT_TOP_AREA_END_COLOR));
		setBottomAreaStartColor(colorFactory.createColor(DEFAULT_BOTTOM_AREA_START_COLOR));
		setBottomAreaEndColor(colorFactory.createColor(DEFAULT_BOTTOM_AREA_END_COLOR));
	}
}
