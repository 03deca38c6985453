package com.zalralix.ui.table;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;

/**
 * How a selection gesture on the table grid is applied.
 */
public enum MeSelectionMode {
	/** A button-1 press in a cell or header: sets the anchor. */
	MOUSE_PRESS,
	/** A drag with button 1 held after a press: extends the selection. */
	MOUSE_MOVE,
	/** Select all (a press in the top-left header corner). */
	ALL;

	/**
	 * Decodes the grid's SWT.Selection event by its detail: SWT.MouseMove gives MOUSE_MOVE,
	 * SWT.ALL (same value as SWT.KeyDown) gives ALL, anything else (SWT.MouseDown) gives
	 * MOUSE_PRESS. Never null.
	 */
	public static MeSelectionMode lookup(final Event e) {
		if(e.detail == SWT.MouseMove) {
			return MOUSE_MOVE;
		}
		if(e.detail == SWT.ALL) {
			return ALL;
		}
		return MOUSE_PRESS;
	}
}
