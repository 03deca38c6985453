package com.zalralix.widgets.ui;

/**
 * Press state passed to McControlRenderer.drawButton when a button is drawn.
 */
public enum MeButtonPressedState {
	RELEASED, // Normal state
	FETCHING, // Pressed, but button still visible and active
	PRESSED // Pressed and button greyed out, disabled
}
