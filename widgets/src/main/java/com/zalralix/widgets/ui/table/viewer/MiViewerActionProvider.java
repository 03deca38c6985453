/*
 * Declares a callback that fires a popup event, either preliminary or final.
 */
package com.zalralix.widgets.ui.table.viewer;

public interface MiViewerActionProvider {

	void firePopupEvent(boolean preliminary);

}
