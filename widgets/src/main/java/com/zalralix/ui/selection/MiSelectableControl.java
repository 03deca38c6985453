package com.zalralix.ui.selection;

/**
 * A control that takes part in the clipboard actions. isXxxAllowed tells whether the control
 * supports the action at all, isXxxEnabled whether it is possible right now.
 */
public interface MiSelectableControl {

	boolean isCopyAllowed();

	boolean isCutAllowed();

	boolean isPasteAllowed();

	boolean isCopyEnabled();

	boolean isCutEnabled();

	boolean isPasteEnabled();

	void copy();

	void cut();

	void paste();
}
