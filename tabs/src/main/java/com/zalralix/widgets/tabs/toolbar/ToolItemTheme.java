/*
 * Contract for the colors used to paint tool items: a hover outline, plus a start and end color
 * for a top area and a bottom area. The RGB defaults are the values applyDefaultTheme is given
 * together with a ColorFactory that turns them into colors.
 */
package com.zalralix.widgets.tabs.toolbar;

import com.zalralix.widgets.tabs.ColorFactory;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

public interface ToolItemTheme {
	// common
	static final RGB
			DEFAULT_HOVER_OUTLINE_COLOR = new RGB(175, 175, 175),
			DEFAULT_TOP_AREA_START_COLOR = new RGB(255, 255, 255),
			DEFAULT_TOP_AREA_END_COLOR = new RGB(241, 241, 241),
			DEFAULT_BOTTOM_AREA_START_COLOR = new RGB(227, 227, 227),
			DEFAULT_BOTTOM_AREA_END_COLOR = new RGB(250, 250, 250);

	// methods
	void setHoverOutlineColor(Color outlineColor);

	void setTopAreaStartColor(Color topAreaStartColor);

	void setTopAreaEndColor(Color topAreaEndColor);

	void setBottomAreaStartColor(Color bottomAreaStartColor);

	void setBottomAreaEndColor(Color bottomAreaEndColor);

	void applyDefaultTheme(ColorFactory colorFactory);
}
