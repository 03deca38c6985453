/*
 * Holds a table cell's state as a bit set of flags, plus a widget style and a default alignment.
 * Each flag has a getter that tests its bit and a setter that sets or clears only that bit,
 * leaving the others alone. getCellState and setCellState read or replace the whole set at once. A
 * new instance has no flags, an empty style and left alignment. of copies the flags into a fresh
 * instance with another style.
 */
package com.zalralix.widgets.ui.table;

import com.zalralix.ui.style.McWidgetStyle;
import com.zalralix.ui.style.MiWidgetStyle;

import org.eclipse.swt.SWT;

public class McCellState {
	/**
	 * Each flag is its own bit, starting at bit 1, so flags combine with |; e.g. SELECTED |
	 * HOVERED is 16 | 8 = 24.
	 */
	public static final int ACTIVE_PANE = 1 << 1;
	public static final int CLOSED = 1 << 2;
	public static final int HOVERED = 1 << 3;
	public static final int SELECTED = 1 << 4;
	public static final int CURRENT_ROW = 1 << 5;
	public static final int CURRENT_CELL = 1 << 6;
	public static final int EDIT_MODE = 1 << 7;
	public static final int MANDATORY = 1 << 8;
	public static final int INVALID = 1 << 9;
	public static final int WAITING = 1 << 10;

	private int state;
	private MiWidgetStyle cellStyle;
	/**
	 * An SWT alignment constant, SWT.LEFT until set.
	 */
	private int defaultAlignment;

	public McCellState() {
		this.cellStyle = McWidgetStyle.emptyWidgetStyle();
		this.defaultAlignment = SWT.LEFT;
	}

	public boolean isTablePaneActive() {
		return (this.state & ACTIVE_PANE) != 0x0;
	}

	/**
	 * CLOSED is stored inverted, so a cell with no flags set, including a new instance, is
	 * editable.
	 */
	public boolean isCellEditable() {
		return (this.state & CLOSED) == 0x0;
	}

	public boolean isCellWaiting() {
		return (this.state & WAITING) != 0x0;
	}

	public boolean isCellSelected() {
		return (this.state & SELECTED) != 0x0;
	}

	public boolean isCurrentRow() {
		return (this.state & CURRENT_ROW) != 0x0;
	}

	public boolean isCurrentCell() {
		return (this.state & CURRENT_CELL) != 0x0;
	}

	public boolean isEditorActive() {
		return (this.state & EDIT_MODE) != 0x0;
	}

	public boolean isUnderMouse() {
		return (this.state & HOVERED) != 0x0;
	}

	public boolean isInvalid(){
		return (this.state & INVALID) != 0x0;
	}

	public boolean isMandatory(){
		return (this.state & MANDATORY) != 0x0;
	}

	public void setActivePaneState(final boolean active) {
		if (active) {
			this.state |= ACTIVE_PANE;
		}
		else {
			this.state &= ~ACTIVE_PANE;
		}
	}

	public void setEditableState(final boolean editable) {
		if (editable) {
			this.state &= ~CLOSED;
		}
		else {
			this.state |= CLOSED;
		}
	}

	public void setWaitingState(final boolean waiting) {
		if (waiting) {
			this.state |= WAITING;
		}
		else {
			this.state &= ~WAITING;
		}
	}

	public void setSelected(final boolean selected) {
		if (selected) {
			this.state |= SELECTED;
		}
		else {
			this.state &= ~SELECTED;
		}
	}

	public void setCurrentRow(final boolean isPartOfCurrRow) {
		if (isPartOfCurrRow) {
			this.state |= CURRENT_ROW;
		}
		else {
			this.state &= ~CURRENT_ROW;
		}
	}

	public void setCurrentCell(final boolean isCurrentCell) {
		if (isCurrentCell) {
			this.state |= CURRENT_CELL;
		}
		else {
			this.state &= ~CURRENT_CELL;
		}
	}

	public void setEditorState(final boolean editorActive) {
		if (editorActive) {
			this.state |= EDIT_MODE;
		}
		else {
			this.state &= ~EDIT_MODE;
		}
	}

	public void setMouseHovering(final boolean isUnderMouse) {
		if (isUnderMouse) {
			this.state |= HOVERED;
		}
		else {
			this.state &= ~HOVERED;
		}
	}

	public void setInvalid(final boolean isInvalid) {
		if (isInvalid) {
			this.state |= INVALID;
		}
		else {
			this.state &= ~INVALID;
		}
	}

	public void setMandatory(final boolean isMandatory) {
		if (isMandatory) {
			this.state |= MANDATORY;
		}
		else {
			this.state &= ~MANDATORY;
		}
	}

	public int getCellState() {
		return this.state;
	}

	/**
	 * Replaces every flag at once; the value is not checked against the defined bits.
	 */
	public void setCellState(final int cellState) {
		this.state = cellState;
	}

	public MiWidgetStyle getCellStyle() {
		return this.cellStyle;
	}

	public void setCellStyle(final MiWidgetStyle cellStyle) {
		this.cellStyle = cellStyle;
	}

	public void setDefaultAlignment(final int alignment) {
		this.defaultAlignment = alignment;
	}

	public int getDefaultAlignment() {
		return this.defaultAlignment;
	}

	/**
	 * Only the flags carry over, so the copy's default alignment is SWT.LEFT rather than this
	 * cell's.
	 */
	public McCellState of(final MiWidgetStyle newStyle) {
		final McCellState newCellState = new McCellState();
		newCellState.setCellState(this.getCellState());
		newCellState.setCellStyle(newStyle);
		return newCellState;
	}
}
