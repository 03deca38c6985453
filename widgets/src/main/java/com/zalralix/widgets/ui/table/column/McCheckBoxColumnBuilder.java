/*
 * Builds checkbox columns: cells get a checkbox label provider keyed by the column id and a
 * checkbox cell renderer bound to the viewer, and the header switches to the picker search-row
 * renderer when the viewer shows a search row. Width clamping and resize handling come from the
 * base builder.
 */
package com.zalralix.widgets.ui.table.column;

import com.zalralix.widgets.models.table.MiTableWidgetColumnModel;
import com.zalralix.widgets.ui.table.providers.McCheckBoxLabelProvider;
import com.zalralix.widgets.ui.table.renderers.McCheckBoxCellRenderer;
import com.zalralix.widgets.ui.table.renderers.McColumnHeaderRenderer;
import com.zalralix.widgets.ui.table.renderers.McColumnHeaderSearchRowPickerRenderer;
import com.zalralix.widgets.ui.table.viewer.McAbstractColumnViewer;
import com.zalralix.widgets.ui.table.viewer.McAbstractViewer;

import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.nebula.widgets.grid.GridCellRenderer;

public class McCheckBoxColumnBuilder extends McAbstractColumnBuilder {

	@Override
	protected CellLabelProvider getLabelProvider(final McAbstractViewer tableViewer, final MiTableWidgetColumnModel columnModel) {
		return new McCheckBoxLabelProvider(columnModel.getId());
	}

	@Override
	protected GridCellRenderer getCellRenderer(final McAbstractColumnViewer tableViewer, final MiTableWidgetColumnModel columnModel) {
		return new McCheckBoxCellRenderer(tableViewer);
	}

	/**
	 * With a search row visible the picker header is used; otherwise the base choice applies,
	 * which in that case is the plain header renderer.
	 */
	@Override
	protected McColumnHeaderRenderer getHeaderRenderer(final McAbstractColumnViewer tableViewer, final MiTableWidgetColumnModel columnModel) {
		if(tableViewer.isSearchRowVisible()) {
			return new McColumnHeaderSearchRowPickerRenderer(tableViewer, columnModel);
		}
		return super.getHeaderRenderer(tableViewer, columnModel);
	}
}
