/*
 * Receives the current modifier key status whenever it changes.
 */
package com.zalralix.widgets.util;

public interface MiModifierKeyListener {
	public void modifierKeyStatusChanged(McModifierKeyStatus modifierStatus);
}
