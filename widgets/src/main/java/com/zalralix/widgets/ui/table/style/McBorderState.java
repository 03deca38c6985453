/*
 * Works out the colors of a table cell's grid lines from a base background, a closed color and the
 * theme highlight. The constructor computes every horizontal, vertical, hover, current-row and
 * selection color once, and stores each in a final field. getBorder then picks one of them from
 * the cell state. An invalid cell or an active editor overrides the orientation. Otherwise the
 * horizontal or vertical helper checks, in order, for hover, selection, current row and
 * editability.
 */
package com.zalralix.widgets.ui.table.style;

import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.widgets.ui.table.McCellState;
import com.zalralix.widgets.util.McStyleManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

public abstract class McBorderState extends McCellColorState {

	private final RGB hBorderRw;
	private final RGB hBorderRo;
	private final RGB hBorderHoverRw;
	private final RGB hBorderHoverRo;
	private final RGB hBorderCurrent;
	private final RGB hBorderCurrentCell;
	private final RGB hBorderHoverCurrent;
	private final RGB vBorderHoverRw;
	private final RGB vBorderHoverRo;
	private final RGB borderSelection;
	private final RGB vBorderRw;
	private final RGB vBorderRo;
	private final RGB vBorderHoverCurrent;
	private final RGB vBorderCurrent;
	private final RGB vBorderCurrentCell;


	/**
	 * Header subclasses use this constructor to give a fixed base and closed color in place of the
	 * cell's own background and the theme's closed color.
	 */
	McBorderState(final McCellState cellState, final RGB backgroundBase, final RGB closed) {
		this(cellState, McOpt.opt(backgroundBase), closed);
	}

	/**
	 * Uses the cell's resolved background from McCellColorState and the current theme's closed
	 * color.
	 */
	McBorderState(final McCellState cellState) {
		this(cellState, McOpt.<RGB> none(), McStyleManager.getInstance().getCurrentTheme().getClosed());
	}

	/**
	 * super runs first, so getBackgroundRw already holds the cell-style or theme background when
	 * no explicit base is given.
	 */
	public McBorderState(final McCellState cellState, final MiOpt<RGB> optBackgroundBase, final RGB closed) {
		super(cellState);
		final RGB backgroundRw;

		if (optBackgroundBase.isDefined()) {
			backgroundRw = optBackgroundBase.get();
		} else {
			backgroundRw = getBackgroundRw();
		}

		final RGB highlight = McStyleManager.getInstance().getCurrentTheme().getHighlight();
		// One highlight blend, with 0.25 passed as the ratio for the background, serves every
		// current-row line and the vertical hover-on-current line.
		final RGB currentBlend = blend(highlight, backgroundRw, 0.25);

		/** color for multi selection border */
		borderSelection = NA_BORDER_SELECTION;

		/** Colors for vertical border **/
		vBorderRw = blend(backgroundRw, closed, 0.15);
		// Read-only lines pass a larger closed ratio than editable ones (0.22 vs 0.15), and the
		// horizontal lines below use smaller ratios than these vertical ones.
		vBorderRo = blend(backgroundRw, closed, 0.22);
		vBorderHoverCurrent = currentBlend;
		// Hover colors darken the normal line by truncating each channel to 95%; for example, a
		// channel of 200 becomes 190.
		vBorderHoverRw = dot(vBorderRw, 0.95);
		vBorderHoverRo = dot(vBorderRo, 0.95);

		/** Colors for horizontal border **/
		hBorderRw = blend(backgroundRw, closed, 0.08);
		hBorderRo = blend(backgroundRw, closed, 0.17);
		/** hover border color for horizontal lines is the same as for vertical lines */
		hBorderHoverRw = vBorderHoverRw;
		// Because these are the same RGB objects as the vertical hover colors, a hovered editable
		// cell gets identical horizontal and vertical lines.
		hBorderHoverRo = vBorderHoverRo;

		/** Colors for current row **/
		/**
		 * if widget lost the focus it doesn't have current cell, therefore cursor (black dots) shouldn't be displayed on
		 * status panel of grid
		 */
		if (cellState.isTablePaneActive()) {
			// In an active pane, every current-row and current-cell line takes the highlight
			// blend, so the current row stands out.
			hBorderCurrent = currentBlend;
			hBorderCurrentCell = currentBlend;
			hBorderHoverCurrent = currentBlend;
			vBorderCurrent = currentBlend;
			vBorderCurrentCell = currentBlend;
		} else {
			/** TODO get values from theme */
			hBorderCurrent = dot(backgroundRw, 0.80);
			hBorderCurrentCell = NA_H_BORDER_CURR;
			hBorderHoverCurrent = dot(highlight, 0.90);
			vBorderCurrent = dot(backgroundRw, 0.80);
			vBorderCurrentCell = NA_H_BORDER_CURR;
		}
	}

	/**
	 * Invalid state is checked before the editor state, and both return before the direction is
	 * looked at. So a direction other than SWT.HORIZONTAL or SWT.VERTICAL only throws McError when
	 * neither applies.
	 */
	public RGB getBorder(final int direction) {
		RGB background = null;
		if (getCellState().isInvalid()) {
			background = McStyleManager.getInstance().getCurrentTheme().getInvalidBorder();
		} else if (getCellState().isEditorActive()) {
			background = Display.getDefault().getSystemColor(SWT.COLOR_BLACK).getRGB();
		} else if (SWT.HORIZONTAL == direction) {
			background = getHorizontalBorder();
		} else if (SWT.VERTICAL == direction) {
			background = getVerticalBorder();
		} else {
			throw McError.create("Grid lines orientation is invalid");
		}
		return background;
	}


	/**
	 * The order of the checks gives hover priority over selection, and selection over current row.
	 * A hovered selected cell therefore shows the hover color, not the selection gray. The checks
	 * read a copy of the cell state from getCellState.
	 */
	private RGB getHorizontalBorder() {
		RGB background = null;
		final McCellState cellState = getCellState();
		if (cellState.isUnderMouse()) {
			background = cellState.isCurrentRow() ? hBorderHoverCurrent : (cellState.isCellEditable() ? hBorderHoverRw : hBorderHoverRo);
		} else if (cellState.isCellSelected()) {
			background = borderSelection;
		} else if (cellState.isCurrentRow()) {
			background = cellState.isCurrentCell() ? hBorderCurrentCell : hBorderCurrent;
		} else {
			background = cellState.isCellEditable() ? hBorderRw : hBorderRo;
		}
		return background;
	}

	/**
	 * Same precedence as getHorizontalBorder, but it reads the vertical color set.
	 */
	private RGB getVerticalBorder() {
		RGB background = null;
		final McCellState cellState = getCellState();
		if (cellState.isUnderMouse()) {
			background = cellState.isCurrentRow() ? vBorderHoverCurrent : (cellState.isCellEditable() ? vBorderHoverRw : vBorderHoverRo);
		} else if (cellState.isCellSelected()) {
			background = borderSelection;
		} else if (cellState.isCurrentRow()) {
			background = cellState.isCurrentCell() ? vBorderCurrentCell : vBorderCurrent;
		} else {
			background = cellState.isCellEditable() ? vBorderRw : vBorderRo;
		}
		return background;
	}

}
