/*
 * Provides the date chooser's colours and font from a lazily created single instance. Each
 * getDateChooserTheme call builds a fresh theme. Fixed RGB constants are resolved to colours
 * through the resource manager, highlight colours come from the style manager's current theme, and
 * the font name and height come from the theme's calendar style. A separate week number colour can
 * be changed at run time.
 */
package com.zalralix.widgets.util;

import com.zalralix.ui.attributes.McFontDescriptor;
import com.zalralix.ui.resources.McResourceManager;
import com.zalralix.widgets.ui.datechooser.DateChooserTheme;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

public final class McCalendarStyle implements MiCalendarStyle {

	private static final RGB CAL_GRID_BORDER_COLOR = new RGB(221, 221, 221);
	private static final RGB CAL_DAY_CELL_BACKGROUND = new RGB(255, 255, 255);
	private static final RGB CAL_SELECTED_BORDER_COLOR = new RGB(0, 0, 0); // Black
	private static final RGB CAL_EXTRA_MONTH_FOREGROUND = new RGB(204, 204, 204); // Gray
	private static final RGB CAL_HEADER_BACKGROUND = new RGB(250, 250, 250); // Light Gray
	private static final RGB CAL_GRID_LINES = new RGB(247, 247, 247); // Light Gray
	private static final RGB CAL_WEEK_NUMBER_FOREGROUND = new RGB(187, 187, 187); // Gray
	private static final RGB CAL_TODAY_CELL_BORDER = new RGB(153, 0, 0); // Red
	private static final RGB CAL_HEADER_GRADIENT_TOP = new RGB(255, 255, 255); // White
	private static final RGB CAL_HEADER_GRADIENT_BOTTOM = new RGB(246, 246, 246); // Light Gray
	private static final RGB CAL_HEADER_LINES_COLOR = new RGB(242, 242, 242); // Light Gray

	private static final RGB DEFAULT_WEEK_NUMBER_FOREGROUND_COLOR = new RGB(187, 187, 187);

	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static McCalendarStyle instance;

	private RGB weekNumberForegroundColor = DEFAULT_WEEK_NUMBER_FOREGROUND_COLOR;

	private McCalendarStyle() {}

	public static McCalendarStyle getInstance() {
		if (instance == null) {
			instance = new McCalendarStyle();
		}
		return instance;
	}

	@Override
	public DateChooserTheme getDateChooserTheme() {
		final DateChooserTheme dateChooserTheme = new DateChooserTheme();
		dateChooserTheme.setGridBorderColor(McResourceManager.getInstance().getColor(CAL_GRID_BORDER_COLOR));
		dateChooserTheme.setDayCellBackground(McResourceManager.getInstance().getColor(CAL_DAY_CELL_BACKGROUND));
		// Highlight, selection and hover colours follow the current theme, while the other colours
		// here stay fixed.
		dateChooserTheme.setHighlight(McStyleManager.getInstance().getCurrentTheme().getHighlight());
		dateChooserTheme.setHighlightInSelect(McStyleManager.getInstance().getCurrentTheme().getHighlightInSelectRw());
		dateChooserTheme.setHighlightInHover(McStyleManager.getInstance().getCurrentTheme().getHighlightInHoverRw());
		dateChooserTheme.setSelectedBorderColor(McResourceManager.getInstance().getColor(CAL_SELECTED_BORDER_COLOR));
		dateChooserTheme.setExtraMonthForeground(McResourceManager.getInstance().getColor(CAL_EXTRA_MONTH_FOREGROUND));
		dateChooserTheme.setHeaderBackground(McResourceManager.getInstance().getColor(CAL_HEADER_BACKGROUND));
		// The header gradient runs from white at the top to light gray at the bottom.
		dateChooserTheme.setHeaderGradientColors(
				McResourceManager.getInstance().getColor(CAL_HEADER_GRADIENT_TOP),
				McResourceManager.getInstance().getColor(CAL_HEADER_GRADIENT_BOTTOM));
		dateChooserTheme.setGridHeaderBackground(McResourceManager.getInstance().getColor(CAL_HEADER_BACKGROUND));
		dateChooserTheme.setGridLinesColor(McResourceManager.getInstance().getColor(CAL_GRID_LINES));
		dateChooserTheme.setGridHeaderLinesColor(McResourceManager.getInstance().getColor(CAL_HEADER_LINES_COLOR));
		// The focus colour is black, given directly as RGB components rather than through a
		// constant.
		dateChooserTheme.setFocusColor(McResourceManager.getInstance().getColor(0, 0, 0));
		// The week number colour uses the fixed constant, not the value set through
		// setWeekNumberForegroundColor.
		dateChooserTheme.setWeekNumberForeground(McResourceManager.getInstance().getColor(CAL_WEEK_NUMBER_FOREGROUND));
		dateChooserTheme.setWeekNumberBackground(McResourceManager.getInstance().getColor(CAL_HEADER_BACKGROUND));
		dateChooserTheme.setTodayBorderColor(McResourceManager.getInstance().getColor(CAL_TODAY_CELL_BORDER));

		// Both font values are read with get and combined into a normal-weight font descriptor,
		// which the resource manager turns into a font.
		final String fontName = McStyleManager.getInstance().getTheme().getCalendarStyle().getFontName().get();
		final int fontHeight = McStyleManager.getInstance().getTheme().getCalendarStyle().getFontHeight().get();
		final McFontDescriptor fontDescriptor = new McFontDescriptor(fontName, fontHeight, SWT.NORMAL);
		dateChooserTheme.setFont(McResourceManager.getInstance().getFont(fontDescriptor));

		return dateChooserTheme;
	}

	@Override
	public Color getWeekNumberForegroundColor() {
		// Resolved from the current RGB on each call, so a change made through the setter shows on
		// the next call.
		return McResourceManager.getInstance().getColor(this.weekNumberForegroundColor);
	}

	/**
	 * Affects only getWeekNumberForegroundColor, not themes built by getDateChooserTheme.
	 */
	public void setWeekNumberForegroundColor(final RGB rgbToSet) {
		this.weekNumberForegroundColor = rgbToSet;
	}
}
