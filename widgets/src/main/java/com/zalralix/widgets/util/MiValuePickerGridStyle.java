package com.zalralix.widgets.util;

import org.eclipse.swt.graphics.Color;

/**
 * Colours and integer sizes used to paint the value picker grid.
 */
public interface MiValuePickerGridStyle {

	public Color getTopGradient();

	public Color getBottomGradient();

	public Color getGroupTitleBackground();

	public Color getGroupTitleForeground();

	public Color getStrokeColor();

	public Color getLeftHeaderStrokeColor();

	public int getTopHeaderMargin();

	public int getLeftHeaderWidth();

	/** Advanced search is displayed in paintmodel layout - not in field coords layout */
	public int getAdvancedSearchMarginHeight();

	/**
	 * @return The picker area border color
	 */
	public Color getBorderColor();
}
