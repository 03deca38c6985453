/*
 * Builds popup picker columns on top of the value picker builder, keeping its label provider but
 * using a popup picker cell renderer and its own header choice.
 */
package com.zalralix.widgets.ui.table.column;

import com.zalralix.widgets.models.table.MiTableWidgetColumnModel;
import com.zalralix.widgets.ui.table.renderers.McColumnHeaderRenderer;
import com.zalralix.widgets.ui.table.renderers.McColumnHeaderSearchRowPickerRenderer;
import com.zalralix.widgets.ui.table.renderers.McPopupPickerCellRenderer;
import com.zalralix.widgets.ui.table.viewer.McAbstractColumnViewer;

import org.eclipse.nebula.widgets.grid.GridCellRenderer;

public class McPopupPickerColumnBuilder extends McValuePickerColumnBuilder {

	/**
	 * Does not call the value picker version, so the value picker search-row header is never
	 * chosen here; a visible search row gives the picker search-row header, otherwise the plain
	 * header.
	 */
	@Override
	protected McColumnHeaderRenderer getHeaderRenderer(final McAbstractColumnViewer tableViewer, final MiTableWidgetColumnModel columnModel) {
		if(tableViewer.isSearchRowVisible()) {
			return new McColumnHeaderSearchRowPickerRenderer(tableViewer, columnModel);
		}
		return new McColumnHeaderRenderer(tableViewer, columnModel);
	}

	@Override
	protected GridCellRenderer getCellRenderer(final McAbstractColumnViewer tableViewer, final MiTableWidgetColumnModel columnModel) {
		return new McPopupPickerCellRenderer(tableViewer);
	}
}
