package com.zalralix.widgets.ui;

import java.util.EventListener;

/**
 * Notified when the visibility of a drop-down popup changes.
 */
public interface MiShowHideDropDownListener extends EventListener {
	/**
	 * Called when a ShowHideDropDown property changes
	 * @param visible The dropdown property value
	 */
	void popupVisible(boolean visible);
}
