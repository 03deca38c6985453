/*
 * Supplies table colors for an SWT display through one shared instance, rebinding that instance
 * when it is asked for another display. Background and border colors come from state objects built
 * on each call from the cell state. The foreground follows a fixed priority, and the selected and
 * hover backgrounds are mixed from the current theme held by McStyleManager. Two system colors are
 * read once per display binding and cached.
 */
package com.zalralix.widgets.util;

import com.zalralix.ui.style.McColor;
import com.zalralix.ui.style.McThemeColors;
import com.zalralix.util.MiOpt;
import com.zalralix.widgets.ui.table.McCellState;
import com.zalralix.widgets.ui.table.style.McBackgroundState;
import com.zalralix.widgets.ui.table.style.McBorderState;
import com.zalralix.widgets.ui.table.style.McCellBackgroundState;
import com.zalralix.widgets.ui.table.style.McCellBorderState;
import com.zalralix.widgets.ui.table.style.McCellColorState;
import com.zalralix.widgets.ui.table.style.McHeaderBackgroundState;
import com.zalralix.widgets.ui.table.style.McHeaderBorderState;
import com.zalralix.widgets.ui.table.style.MiTableStyle;
import com.zalralix.widgets.ui.theme.MiWidgetsTheme;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

public final class McTableStyle implements MiTableStyle {

	private final static RGB NONEDITABLE_VERTICAL_BORDER_COLOR = new RGB(214, 214, 214);

	private static McTableStyle instance;
	private Display display;

	// Cached colors
	private RGB highlightTextColor;
	/**
	 * Fetched again by init whenever the instance is bound to another display.
	 */
	private RGB blackColor;

	public static McTableStyle getInstance() {
		// Display.getCurrent returns a display only on a thread that owns one, so this overload
		// depends on being called from such a thread.
		return getInstance(Display.getCurrent());
	}

	public static McTableStyle getInstance(final Display displayToUse) {
		if (instance == null) {
			instance = new McTableStyle(displayToUse);
		}
		else if (instance.display != displayToUse) {
			// Displays are compared by identity; a switch re-reads the cached system colors from
			// the new display.
			instance.init(displayToUse);
		}
		return instance;
	}

	private McTableStyle(final Display displayToUse) {
		init(displayToUse);
	}

	private void init(final Display displayToUse) {
		this.display = displayToUse;
		this.highlightTextColor = this.display.getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT).getRGB();
		this.blackColor = this.display.getSystemColor(SWT.COLOR_BLACK).getRGB();
	}

	@Override
	public org.eclipse.swt.graphics.RGB getCellBackgroundColor(final McCellState cellState) {
		// A new state object is built on every call, and it works out the color from the given
		// cell state.
		final McBackgroundState backgroundState = new McCellBackgroundState(cellState);
		return backgroundState.getBackground();
	}

	@Override
	public org.eclipse.swt.graphics.RGB getCellBorderColor(final int orientation, final McCellState cellState) {
		final McBorderState borderState = new McCellBorderState(cellState);
		return borderState.getBorder(orientation);
	}

	@Override
	public org.eclipse.swt.graphics.RGB getLabelBorderColor(final int orientation, final McCellState cellState) {
		final McBorderState borderState = new McHeaderBorderState(cellState);
		return borderState.getBorder(orientation);
	}

	@Override
	public org.eclipse.swt.graphics.RGB getLabelColor(final McCellState cellState) {
		final McHeaderBackgroundState headerBackgroundState = new McHeaderBackgroundState(cellState);
		return headerBackgroundState.getBackground();
	}

	@Override
	public org.eclipse.swt.graphics.RGB getCellForegroundColor(final McCellState cellState) {
		// Priority runs selection first, then the cell style's own foreground, then the theme's
		// table foreground, and black last; an unselected cell with no style color, under a theme
		// without a table foreground, gets black.
		if (cellState.isCellSelected()) {
			return this.highlightTextColor;
		}
		else if (cellState.getCellStyle().getForegroundColor().isDefined()) {
			return cellState.getCellStyle().getForegroundColor().get().asRGB();
		}
		else {
			// getInstance without arguments keeps the manager on its current display, so this
			// lookup does not rebind it.
			final MiOpt<McColor> foregroundColor = McStyleManager.getInstance().getTheme().getTableStyle().getForegroundColor();
			if (foregroundColor.isDefined()) {
				return foregroundColor.get().asRGB();
			}
			else {
				return this.blackColor;
			}
		}
	}

	public RGB getDelimiterBorderColor() {
		return NONEDITABLE_VERTICAL_BORDER_COLOR;
	}

	@Override
	public RGB getDefaultBackgroundRo() {
		return McCellColorState.getDefaultBackgroundRo();
	}

	@Override
	public RGB getSelectedBackgroundColor(final MiOpt<RGB> baseColor) {
		// Mixes the theme's read-write background with its highlight using the theme's select
		// weight; the current theme must already be set on McStyleManager.
		final MiWidgetsTheme currentTheme = McStyleManager.getInstance().getCurrentTheme();
		final RGB background = currentTheme.getBackgroundRw();
		final RGB highlight = currentTheme.getHighlight();
		final RGB selectedColor = McThemeColors.blend(background, highlight, currentTheme.getHighlightInSelectRw());
		return selectedColor;
	}

	@Override
	public RGB getHoverBackgroundColor(final MiOpt<RGB> baseColor) {
		// Same mix as the selected background, but with the theme's hover weight.
		final MiWidgetsTheme currentTheme = McStyleManager.getInstance().getCurrentTheme();
		final RGB background = currentTheme.getBackgroundRw();
		final RGB highlight = currentTheme.getHighlight();
		final RGB selectedColor = McThemeColors.blend(background, highlight, currentTheme.getHighlightInHoverRw());
		return selectedColor;
	}
}
