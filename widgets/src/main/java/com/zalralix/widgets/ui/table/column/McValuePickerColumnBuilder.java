/*
 * Builds value picker columns with a value picker label provider keyed by the column id and a
 * value picker cell renderer, and chooses the header from both the viewer and the model. It is
 * also the base of the popup picker builder.
 */
package com.zalralix.widgets.ui.table.column;

import com.zalralix.widgets.models.table.MiTableWidgetColumnModel;
import com.zalralix.widgets.ui.table.providers.McValuePickerLabelProvider;
import com.zalralix.widgets.ui.table.renderers.McColumnHeaderRenderer;
import com.zalralix.widgets.ui.table.renderers.McColumnHeaderSearchRowValuePickerRenderer;
import com.zalralix.widgets.ui.table.renderers.McValuePickerCellRenderer;
import com.zalralix.widgets.ui.table.viewer.McAbstractColumnViewer;
import com.zalralix.widgets.ui.table.viewer.McAbstractViewer;

import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.nebula.widgets.grid.GridCellRenderer;

public class McValuePickerColumnBuilder extends McAbstractColumnBuilder {

	@Override
	protected CellLabelProvider getLabelProvider(final McAbstractViewer tableViewer, final MiTableWidgetColumnModel columnModel) {
		return new McValuePickerLabelProvider(columnModel.getId());
	}

	@Override
	protected GridCellRenderer getCellRenderer(final McAbstractColumnViewer tableViewer, final MiTableWidgetColumnModel columnModel) {
		return new McValuePickerCellRenderer(tableViewer);
	}

	/**
	 * The dedicated value picker header is used only when the search row is visible and the model
	 * asks for the value picker search-row adapter; otherwise the base builder decides, giving the
	 * generic search-row header if the row is visible and the plain header if not.
	 */
	@Override
	protected McColumnHeaderRenderer getHeaderRenderer(final McAbstractColumnViewer tableViewer, final MiTableWidgetColumnModel columnModel) {
		return (tableViewer.isSearchRowVisible() && columnModel.useValuePickerSearchRowAdapter())
				? new McColumnHeaderSearchRowValuePickerRenderer(tableViewer, columnModel)
				: super.getHeaderRenderer(tableViewer, columnModel);
	}
}
