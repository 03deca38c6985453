/*
 * Base class for the per-cell color states. It keeps an optional cell state and resolves the
 * read-write background once, at construction. That background comes from the cell style's
 * background color when one is defined, and from the current theme otherwise. Subclasses derive
 * their colors through the static blend and dot helpers and read the state through getCellState,
 * which hands out a fresh copy on each call.
 */
package com.zalralix.widgets.ui.table.style;

import com.zalralix.ui.style.McColor;
import com.zalralix.ui.style.McThemeColors;
import com.zalralix.ui.style.MiWidgetStyle;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;
import com.zalralix.widgets.ui.table.McCellState;
import com.zalralix.widgets.ui.theme.MiWidgetsTheme;
import com.zalralix.widgets.util.McStyleManager;

import org.eclipse.swt.graphics.RGB;

public abstract class McCellColorState {
	/** Colors for table indices/records with indeterminate state */
	/** Base color for cell with indeterminate state */
	static final RGB NA_BASE = new RGB(100, 100, 100);
	/** color for horizontal border under current row in na state */
	static final RGB NA_H_BORDER_CURR = new RGB(178, 178, 178);
	/** color for multi selection border */
	static final RGB NA_BORDER_SELECTION = new RGB(140, 140, 140);
	/** color for table (cell) in starting and finishing edit mode */
	static final RGB EDIT_MODE_RW = new RGB(255, 255, 255);

	private final MiOpt<McCellState> cellState;
	private final RGB backgroundRw;

	McCellColorState(final McCellState cellState) {
		this.cellState = McOpt.opt(cellState);
		// Resolved here, in the base constructor, so that subclass constructors can already call
		// getBackgroundRw.
		backgroundRw = retrieveBackgroundRwFromSchemeOrStyle();
	}

	/**
	 * A missing cell state, a null cell style or an undefined style color each leave the theme's
	 * read-write background in place.
	 */
	private RGB retrieveBackgroundRwFromSchemeOrStyle() {
		RGB background = McStyleManager.getInstance().getCurrentTheme().getBackgroundRw();
		if (cellState.isDefined()) {
			final MiWidgetStyle cellStyle = cellState.get().getCellStyle();
			if (cellStyle != null) {
				final MiOpt<McColor> cellBackground = cellStyle.getBackgroundColor();
				if (cellBackground.isDefined()) {
					background = cellBackground.get().asRGB();
				}
			}
		}
		return background;
	}

	static RGB blend(final RGB color1, final RGB color2, final double ratio2) {
		return McThemeColors.blend(color1, color2, ratio2);
	}

	/**
	 * Scales each channel and truncates toward zero; for example, (100, 100, 100) at 0.95 gives
	 * (95, 95, 95). Ratios from 0 to 1 keep the channels within 0..255.
	 */
	static RGB dot(final RGB rgb, final double ratio) {
		final int red = (int) (rgb.red * ratio);
		final int green = (int) (rgb.green * ratio);
		final int blue = (int) (rgb.blue * ratio);
		return new RGB(red, green, blue);
	}

	/**
	 * With no stored state, a default McCellState is returned, so callers always get a non-null
	 * object to query.
	 */
	McCellState getCellState() {
		/** cloning cellState to prevent manipulation of the stored state */
		final McCellState newCellState = new McCellState();
		if (cellState.isDefined()) {
			newCellState.setCellState(cellState.get().getCellState());
		}
		return newCellState;
	}

	/**
	 * Returns a new RGB each time, so callers cannot change the stored background through the
	 * result.
	 */
	RGB getBackgroundRw() {
		return new RGB(backgroundRw.red, backgroundRw.green, backgroundRw.blue);
	}

	/**
	 * Static and based only on the theme: blends the theme's closed color into its read-write
	 * background at the theme's read-only ratio, ignoring any cell style.
	 */
	public static RGB getDefaultBackgroundRo() {
		final MiWidgetsTheme currentTheme = McStyleManager.getInstance().getCurrentTheme();
		final RGB backgroundRw = currentTheme.getBackgroundRw();
		final RGB closed = currentTheme.getClosed();
		final RGB blend = blend(backgroundRw, closed, currentTheme.getClosedInBackgroundRo());
		return blend;
	}

}
