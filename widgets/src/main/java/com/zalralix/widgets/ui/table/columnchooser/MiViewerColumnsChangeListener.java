package com.zalralix.widgets.ui.table.columnchooser;

import com.zalralix.widgets.models.table.MiTableWidgetColumnModel;

/**
 * View Change Listener interface.
 */
public interface MiViewerColumnsChangeListener {

	/**
	 * Function to be called whenever refresh the viewer and display current state.
	 * @param columnModel the column model that changed
	 */
	void refreshViewer(MiTableWidgetColumnModel columnModel);
}
