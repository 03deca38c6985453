/*
 * Computes a table cell's background colour from its McCellState. The constructor fixes the
 * read-write base (given, or taken from getBackgroundRw), the read-only base blended toward the
 * closed colour, and the edit-mode colour. Each other shade (hover, current, select,
 * select-current, select-hover and their waiting variants) is blended from theme factors on its
 * first request and cached in a lazy field. getBackground picks one by priority: active editor on
 * the current editable cell, then hover, then selection, then current row, else the base. Cached
 * shades are never reset, so each keeps the theme and pane activity seen when it was first
 * computed.
 */
package com.zalralix.widgets.ui.table.style;

import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;
import com.zalralix.widgets.ui.table.McCellState;
import com.zalralix.widgets.ui.theme.MiWidgetsTheme;
import com.zalralix.widgets.util.McStyleManager;

import org.eclipse.swt.graphics.RGB;

public abstract class McBackgroundState extends McCellColorState {

	/**
	 * Halves a theme factor for the waiting shades, e.g. a factor of 0.4 becomes 0.2 in the blend.
	 */
	private static final double WAITING_CLOSEDNESS_RATIO = 0.5;

	/**
	 * The colour that the read-only base and the waiting base are blended toward.
	 */
	private final RGB closed;
	private final RGB backgroundRw;
	private final RGB backgroundRo;

	/**
	 * A null lazy field means the shade has not been computed yet; its getter fills it on the
	 * first call and returns the cached value after that.
	 */
	private RGB lazyCurrentRw;
	private RGB lazyCurrentRo;

	private RGB lazyHoverRw;
	private RGB lazyHoverRo;

	private RGB lazySelectCurrentRw;
	private RGB lazySelectCurrentRo;

	private RGB lazySelectRw;
	private RGB lazySelectRo;

	private RGB lazySelectHoverRw;
	private RGB lazySelectHoverRo;

	private final RGB editModeRw;

	private RGB lazyCurrentRwWaiting;
	private RGB lazySelectCurrentRwWaiting;
	private RGB lazySelectHoverRwWaiting;
	private RGB lazyHoverRwWaiting;
	private RGB lazyBackgroundRwWaiting;

	/**
	 * Uses the given base for read-write cells; the one-argument constructor instead takes the
	 * base from getBackgroundRw and the closed colour from the current theme.
	 */
	McBackgroundState(final McCellState cellState, final RGB backgroundBase, final RGB closed) {
		this(cellState, McOpt.opt(backgroundBase), closed);
	}

	McBackgroundState(final McCellState cellState) {

		this(cellState, McOpt.<RGB>none(), McStyleManager.getInstance().getCurrentTheme().getClosed());
	}

	private McBackgroundState(final McCellState cellState, final MiOpt<RGB> optBackgroundBase, final RGB closed) {
		super(cellState);
		if (optBackgroundBase.isDefined()) {
			backgroundRw = optBackgroundBase.get();
		} else {
			// This runs during construction, so an override of getBackgroundRw must not depend on
			// subclass fields, which are still unset here.
			backgroundRw = getBackgroundRw();
		}
		final MiWidgetsTheme currentTheme = McStyleManager.getInstance().getCurrentTheme();
		this.closed = closed;
		// The read-only base is computed once, from the read-write base and the theme's
		// closed-in-background factor at construction time.
		backgroundRo = blend(backgroundRw, closed, currentTheme.getClosedInBackgroundRo());
		editModeRw = EDIT_MODE_RW;
	}

	private final RGB getBackgroundRwWaiting() {
		if (lazyBackgroundRwWaiting == null) {
			final MiWidgetsTheme currentTheme = McStyleManager.getInstance().getCurrentTheme();
			lazyBackgroundRwWaiting = blend(backgroundRw, closed, (currentTheme.getClosedInBackgroundRo() * McBackgroundState.WAITING_CLOSEDNESS_RATIO));
		}
		return lazyBackgroundRwWaiting;
	}

	private final RGB getHoverRw() {

		if (lazyHoverRw == null) {
			final MiWidgetsTheme currentTheme = McStyleManager.getInstance().getCurrentTheme();
			final RGB highlight = currentTheme.getHighlight();
			lazyHoverRw = blend(backgroundRw, highlight, currentTheme.getHighlightInHoverRw());
		}
		return lazyHoverRw;
	}

	private final RGB getHoverRo() {

		if (lazyHoverRo == null) {
			final MiWidgetsTheme currentTheme = McStyleManager.getInstance().getCurrentTheme();
			final RGB highlight = currentTheme.getHighlight();
			lazyHoverRo = blend(backgroundRo, highlight, currentTheme.getHighlightInHoverRo());
		}
		return lazyHoverRo;
	}

	private final RGB getHoverRwWaiting() {
		if (lazyHoverRwWaiting == null) {
			final MiWidgetsTheme currentTheme = McStyleManager.getInstance().getCurrentTheme();
			final RGB highlight = currentTheme.getHighlight();
			// The waiting hover starts from the read-only base with half the read-only hover
			// factor, not from the read-write base.
			lazyHoverRwWaiting = blend(backgroundRo, highlight, (currentTheme.getHighlightInHoverRo() * McBackgroundState.WAITING_CLOSEDNESS_RATIO));
		}
		return lazyHoverRwWaiting;
	}

	private final RGB getCurrentRw() {

		if (lazyCurrentRw == null) {
			final MiWidgetsTheme currentTheme = McStyleManager.getInstance().getCurrentTheme();
			final RGB highlight = currentTheme.getHighlight();
			// Which branch runs is cached with the result, so later calls return it even if
			// isTablePaneActive would now give a different answer.
			if (getCellState().isTablePaneActive()) {
				lazyCurrentRw = blend(backgroundRw, highlight, currentTheme.getHighlightInCurrentRw());
			} else {
				// An inactive pane gets factor-scaled shades instead of highlight blends: 0.96 for
				// current, 0.9 for select and 0.93 for select-current.
				lazyCurrentRw = dot(backgroundRw, 0.96);
			}
		}
		return lazyCurrentRw;
	}

	private final RGB getCurrentRo() {

		if (lazyCurrentRo == null) {
			if (getCellState().isTablePaneActive()) {
				final MiWidgetsTheme currentTheme = McStyleManager.getInstance().getCurrentTheme();
				final RGB highlight = currentTheme.getHighlight();
				lazyCurrentRo = blend(backgroundRo, highlight, currentTheme.getHighlightInCurrentRo());
			} else {
				lazyCurrentRo = dot(backgroundRo, 0.96);
			}
		}
		return lazyCurrentRo;
	}

	private final RGB getCurrentRwWaiting() {
		if (lazyCurrentRwWaiting == null) {
			final MiWidgetsTheme currentTheme = McStyleManager.getInstance().getCurrentTheme();
			final RGB highlight = currentTheme.getHighlight();
			lazyCurrentRwWaiting = blend(backgroundRo, highlight, (currentTheme.getHighlightInCurrentRo() * McBackgroundState.WAITING_CLOSEDNESS_RATIO));
		}
		return lazyCurrentRwWaiting;
	}

	private final RGB getSelectRw() {

		if (lazySelectRw == null) {
			if (getCellState().isTablePaneActive()) {
				final MiWidgetsTheme currentTheme = McStyleManager.getInstance().getCurrentTheme();
				final RGB highlight = currentTheme.getHighlight();
				lazySelectRw = blend(backgroundRw, highlight, currentTheme.getHighlightInSelectRw());
			} else {
				lazySelectRw = dot(backgroundRw, 0.9);
			}
		}
		return lazySelectRw;
	}

	private final RGB getSelectRo() {

		if (lazySelectRo == null) {
			if (getCellState().isTablePaneActive()) {
				final MiWidgetsTheme currentTheme = McStyleManager.getInstance().getCurrentTheme();
				final RGB highlight = currentTheme.getHighlight();
				lazySelectRo = blend(backgroundRo, highlight, currentTheme.getHighlightInSelectRo());
			} else {
				lazySelectRo = dot(backgroundRo, 0.9);
			}
		}
		return lazySelectRo;
	}

	private final RGB getSelectCurrentRw() {

		if (lazySelectCurrentRw == null) {
			if (getCellState().isTablePaneActive()) {
				final MiWidgetsTheme currentTheme = McStyleManager.getInstance().getCurrentTheme();
				// Blends from the select shade back toward the base, so it computes and caches
				// getSelectRw as a side effect.
				lazySelectCurrentRw = blend(getSelectRw(), backgroundRw, currentTheme.getBackgroundInSelectCurrentRw());
			} else {
				lazySelectCurrentRw = dot(backgroundRw, 0.93);
			}
		}
		return lazySelectCurrentRw;
	}

	private final RGB getSelectCurrentRo() {

		if (lazySelectCurrentRo == null) {
			if (getCellState().isTablePaneActive()) {
				final MiWidgetsTheme currentTheme = McStyleManager.getInstance().getCurrentTheme();
				lazySelectCurrentRo = blend(getSelectRo(), backgroundRo, currentTheme.getBackgroundInSelectCurrentRo());
			} else {
				lazySelectCurrentRo = dot(backgroundRo, 0.93);
			}
		}
		return lazySelectCurrentRo;
	}

	private final RGB getSelectCurrentRwWaiting() {
		if (lazySelectCurrentRwWaiting == null) {
			if (getCellState().isTablePaneActive()) {
				final MiWidgetsTheme currentTheme = McStyleManager.getInstance().getCurrentTheme();
				lazySelectCurrentRwWaiting = blend(getSelectRo(), backgroundRo,
					(currentTheme.getBackgroundInSelectCurrentRo() * McBackgroundState.WAITING_CLOSEDNESS_RATIO));
			} else {
				// Halves the darkening of the 0.93 select-current factor.
				lazySelectCurrentRwWaiting = dot(backgroundRo, 1 - ((1 - 0.93) * McBackgroundState.WAITING_CLOSEDNESS_RATIO));
			}
		}
		return lazySelectCurrentRwWaiting;
	}

	private final RGB getSelectHoverRw() {

		if (lazySelectHoverRw == null) {
			final MiWidgetsTheme currentTheme = McStyleManager.getInstance().getCurrentTheme();
			if (getCellState().isTablePaneActive()) {
				lazySelectHoverRw = blend(getSelectRw(), backgroundRw, currentTheme.getBackgroundInSelectHoverRw());
			} else {
				// An inactive pane starts from the inherited NA_BASE colour instead of the select
				// shade.
				lazySelectHoverRw = blend(NA_BASE, backgroundRw, currentTheme.getBackgroundInSelectHoverRw());
			}
		}
		return lazySelectHoverRw;
	}

	private final RGB getSelectHoverRo() {

		if (lazySelectHoverRo == null) {
			final MiWidgetsTheme currentTheme = McStyleManager.getInstance().getCurrentTheme();
			if (getCellState().isTablePaneActive()) {
				lazySelectHoverRo = blend(getSelectRo(), backgroundRo, currentTheme.getBackgroundInSelectHoverRo());
			} else {
				lazySelectHoverRo = blend(NA_BASE, backgroundRo, currentTheme.getBackgroundInSelectHoverRo());
			}
		}
		return lazySelectHoverRo;
	}

	private final RGB getSelectHoverRwWaiting() {

		if (lazySelectHoverRwWaiting == null) {
			final MiWidgetsTheme currentTheme = McStyleManager.getInstance().getCurrentTheme();
			if (getCellState().isTablePaneActive()) {
				lazySelectHoverRwWaiting = blend(getSelectRo(), backgroundRo,
					(currentTheme.getBackgroundInSelectHoverRo() * McBackgroundState.WAITING_CLOSEDNESS_RATIO));
			} else {
				lazySelectHoverRwWaiting = blend(NA_BASE, backgroundRo,
					(currentTheme.getBackgroundInSelectHoverRo() * McBackgroundState.WAITING_CLOSEDNESS_RATIO));
			}
		}
		return lazySelectHoverRwWaiting;
	}

	/**
	 * Priority order: edit mode, then hover, then selection, then current row. For example, an
	 * editable cell that is selected and under the mouse, and not waiting, gets getSelectHoverRw
	 * even when it is in the current row.
	 */
	public RGB getBackground() {
		final McCellState cellState = getCellState();
		final boolean isWaiting = cellState.isCellWaiting();
		// The default editable colour comes from getBackgroundRw() again, not from the stored
		// base; read-only cells ignore the waiting flag.
		RGB background = cellState.isCellEditable() ? (isWaiting ? getBackgroundRwWaiting() : getBackgroundRw()) : backgroundRo;
		// Edit mode overrides hover and selection, but only for the current cell with its editor
		// active and the cell editable.
		if (cellState.isCurrentCell() && cellState.isEditorActive() && cellState.isCellEditable()) {
			background = editModeRw;
		} else if (cellState.isUnderMouse()) {
			if (cellState.isCellSelected()) {
				background = cellState.isCellEditable() ? (isWaiting ? getSelectHoverRwWaiting() : getSelectHoverRw()) : getSelectHoverRo();
			} else {
				background = cellState.isCellEditable() ? (isWaiting ? getHoverRwWaiting() : getHoverRw()) : getHoverRo();
			}
		} else if (cellState.isCellSelected()) {
			if (cellState.isCellEditable()) {
				// Only an editable select-current cell has a waiting variant; a selected cell
				// outside the current row uses getSelectRw even while waiting.
				background = cellState.isCurrentRow() ? (isWaiting ? getSelectCurrentRwWaiting() : getSelectCurrentRw()) : getSelectRw();
			} else {
				background = cellState.isCurrentRow() ? getSelectCurrentRo() : getSelectRo();
			}
		} else if (cellState.isCurrentRow()) {
			background = cellState.isCellEditable() ? (isWaiting ? getCurrentRwWaiting() : getCurrentRw()) : getCurrentRo();
		}
		return background;
	}
}
