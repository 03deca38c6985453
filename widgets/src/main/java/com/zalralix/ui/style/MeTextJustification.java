/*
 * Maps each alignment to its SWT constant; the constant is fixed in the constructor and returned
 * unchanged by convertToSwtAlignment.
 */
package com.zalralix.ui.style;

import org.eclipse.swt.SWT;

/**
 * Horizontal text alignment.
 */
public enum MeTextJustification {
	LEFT(SWT.LEFT),
	CENTER(SWT.CENTER),
	RIGHT(SWT.RIGHT);

	private final int swtAlignment;

	private MeTextJustification(final int swtAlignment) {
		this.swtAlignment = swtAlignment;
	}

	/** SWT.LEFT, SWT.CENTER or SWT.RIGHT. */
	public int convertToSwtAlignment() {
		return swtAlignment;
	}
}
