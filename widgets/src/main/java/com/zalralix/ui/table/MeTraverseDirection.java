package com.zalralix.ui.table;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;

/**
 * Where the current cell moves on a key. PAGE_UP/PAGE_DOWN move by the step (rows), the others
 * by one. NONE leaves it where it is.
 */
public enum MeTraverseDirection {
	NONE,
	UP,
	DOWN,
	LEFT,
	RIGHT,
	/** Next cell in reading order (Tab). */
	NEXT,
	/** Previous cell in reading order (Shift+Tab). */
	PREVIOUS,
	PAGE_UP,
	PAGE_DOWN,
	/** First cell of the row. */
	HOME,
	/** Last cell of the row. */
	END,
	/** First cell of the table (Ctrl+Home). */
	FIRST,
	/** Last cell of the table (Ctrl+End). */
	LAST;

	private int step = 1;

	public int getStep() {
		return step;
	}

	public void setStep(final int step) {
		this.step = step;
	}

	/**
	 * Maps an arrow, page, home/end or tab key to a direction with step 1. Other keys give NONE.
	 */
	public static MeTraverseDirection lookup(final KeyEvent e) {
		final boolean mod1 = (e.stateMask & SWT.MOD1) != 0;
		final MeTraverseDirection direction;
		switch(e.keyCode) {
			case SWT.ARROW_UP: direction = UP; break;
			case SWT.ARROW_DOWN: direction = DOWN; break;
			case SWT.ARROW_LEFT: direction = LEFT; break;
			case SWT.ARROW_RIGHT: direction = RIGHT; break;
			case SWT.PAGE_UP: direction = PAGE_UP; break;
			case SWT.PAGE_DOWN: direction = PAGE_DOWN; break;
			case SWT.HOME: direction = mod1 ? FIRST : HOME; break;
			case SWT.END: direction = mod1 ? LAST : END; break;
			case SWT.TAB: direction = (e.stateMask & SWT.SHIFT) != 0 ? PREVIOUS : NEXT; break;
			default: direction = NONE;
		}
		direction.step = 1;
		return direction;
	}
}
