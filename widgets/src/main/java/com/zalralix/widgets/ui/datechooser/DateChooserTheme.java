/*
 * Holds the colours, highlight settings and font a date chooser paints with, as a plain mutable
 * bean. Each setter stores the reference it is given without checking or copying it, and each
 * getter returns that reference as stored. A field that was never set stays null, so a painter
 * reading this theme gets null for it. The header gradient pair can only be changed together,
 * through one setter.
 */
package com.zalralix.widgets.ui.datechooser;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.RGB;

/**
 * Colours and font of a DateChooser. The colours and the font are shared resources; the theme
 * never disposes them.
 */
public class DateChooserTheme {

	private Color gridBorderColor;
	private Color dayCellBackground;
	/**
	 * Kept as an RGB value rather than a Color, so it holds no window-system resource; the two
	 * share values below say how much of it goes into a selected or a hovered cell's background.
	 */
	private RGB highlight;
	/**
	 * The 0..1 range in the getter's comment is not enforced here; the setter stores any double.
	 */
	private double highlightInSelect;
	/**
	 * Like the select share, any double is stored as given, and it is 0.0 until set.
	 */
	private double highlightInHover;
	private Color selectedBorderColor;
	private Color extraMonthForeground;
	private Color headerBackground;
	/**
	 * Top and bottom are written only by setHeaderGradientColors, so they always change as a pair.
	 */
	private Color headerGradientTop;
	private Color headerGradientBottom;
	private Color gridHeaderBackground;
	private Color gridLinesColor;
	private Color gridHeaderLinesColor;
	private Color focusColor;
	private Color weekNumberForeground;
	private Color weekNumberBackground;
	private Color todayBorderColor;
	/**
	 * Null until setFont is called.
	 */
	private Font font;

	public Color getGridBorderColor() {
		return gridBorderColor;
	}

	public void setGridBorderColor(Color gridBorderColor) {
		this.gridBorderColor = gridBorderColor;
	}

	public Color getDayCellBackground() {
		return dayCellBackground;
	}

	public void setDayCellBackground(Color dayCellBackground) {
		this.dayCellBackground = dayCellBackground;
	}

	public RGB getHighlight() {
		return highlight;
	}

	public void setHighlight(RGB highlight) {
		this.highlight = highlight;
	}

	/** Share of the highlight in a selected cell's background, 0..1. */
	public double getHighlightInSelect() {
		return highlightInSelect;
	}

	public void setHighlightInSelect(double highlightInSelect) {
		this.highlightInSelect = highlightInSelect;
	}

	/** Share of the highlight in a hovered cell's background, 0..1. */
	public double getHighlightInHover() {
		return highlightInHover;
	}

	public void setHighlightInHover(double highlightInHover) {
		this.highlightInHover = highlightInHover;
	}

	public Color getSelectedBorderColor() {
		return selectedBorderColor;
	}

	public void setSelectedBorderColor(Color selectedBorderColor) {
		this.selectedBorderColor = selectedBorderColor;
	}

	public Color getExtraMonthForeground() {
		return extraMonthForeground;
	}

	public void setExtraMonthForeground(Color extraMonthForeground) {
		this.extraMonthForeground = extraMonthForeground;
	}

	public Color getHeaderBackground() {
		return headerBackground;
	}

	public void setHeaderBackground(Color headerBackground) {
		this.headerBackground = headerBackground;
	}

	public Color getHeaderGradientTop() {
		return headerGradientTop;
	}

	public Color getHeaderGradientBottom() {
		return headerGradientBottom;
	}

	/**
	 * Both ends are replaced in one call, so a caller can never set one end and leave the other
	 * from an earlier theme.
	 */
	public void setHeaderGradientColors(Color top, Color bottom) {
		this.headerGradientTop = top;
		this.headerGradientBottom = bottom;
	}

	public Color getGridHeaderBackground() {
		return gridHeaderBackground;
	}

	public void setGridHeaderBackground(Color gridHeaderBackground) {
		this.gridHeaderBackground = gridHeaderBackground;
	}

	public Color getGridLinesColor() {
		return gridLinesColor;
	}

	public void setGridLinesColor(Color gridLinesColor) {
		this.gridLinesColor = gridLinesColor;
	}

	public Color getGridHeaderLinesColor() {
		return gridHeaderLinesColor;
	}

	public void setGridHeaderLinesColor(Color gridHeaderLinesColor) {
		this.gridHeaderLinesColor = gridHeaderLinesColor;
	}

	public Color getFocusColor() {
		return focusColor;
	}

	public void setFocusColor(Color focusColor) {
		this.focusColor = focusColor;
	}

	public Color getWeekNumberForeground() {
		return weekNumberForeground;
	}

	public void setWeekNumberForeground(Color weekNumberForeground) {
		this.weekNumberForeground = weekNumberForeground;
	}

	public Color getWeekNumberBackground() {
		return weekNumberBackground;
	}

	public void setWeekNumberBackground(Color weekNumberBackground) {
		this.weekNumberBackground = weekNumberBackground;
	}

	public Color getTodayBorderColor() {
		return todayBorderColor;
	}

	public void setTodayBorderColor(Color todayBorderColor) {
		this.todayBorderColor = todayBorderColor;
	}

	public Font getFont() {
		return font;
	}

	public void setFont(Font font) {
		this.font = font;
	}
}
