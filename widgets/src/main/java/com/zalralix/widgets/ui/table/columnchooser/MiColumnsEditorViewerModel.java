/*
 * Gives the column chooser's viewer the list of column models it shows.
 */
package com.zalralix.widgets.ui.table.columnchooser;

import com.zalralix.util.typesafe.MiList;
import com.zalralix.widgets.models.table.MiTableWidgetColumnModel;

public interface MiColumnsEditorViewerModel {
	MiList<MiTableWidgetColumnModel> getColumns();
}
