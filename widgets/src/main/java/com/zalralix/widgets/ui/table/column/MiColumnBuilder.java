/*
 * Contract for creating one grid column on a column viewer from a column model.
 */
package com.zalralix.widgets.ui.table.column;

import com.zalralix.widgets.models.table.MiTableWidgetColumnModel;
import com.zalralix.widgets.ui.table.viewer.McAbstractColumnViewer;

public interface MiColumnBuilder {

	public void buildColumn(McAbstractColumnViewer tableViewer, MiTableWidgetColumnModel columnModel);
}
