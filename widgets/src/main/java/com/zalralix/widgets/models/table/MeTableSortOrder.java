/*
 * Maps table sort orders to SWT sort-direction integers, which getSWTOrder returns.
 */
package com.zalralix.widgets.models.table;

import org.eclipse.swt.SWT;

public enum MeTableSortOrder {
	// SWT sort direction values
	ASCENDING(SWT.DOWN), DESCENDING(SWT.UP), NONE(0);

	private int swtDirection;

	private MeTableSortOrder(int swt) {
		this.swtDirection = swt;
	}

	/**
	 * NONE returns 0, which is neither SWT.UP nor SWT.DOWN.
	 */
	public int getSWTOrder() {
		return this.swtDirection;
	}

}
