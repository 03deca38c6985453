/*
 * Builds date picker columns by supplying a date picker label provider keyed by the column id and
 * a date picker cell renderer bound to the viewer; header choice, width clamping and resize
 * handling are inherited unchanged from the base builder.
 */
package com.zalralix.widgets.ui.table.column;

import com.zalralix.widgets.models.table.MiTableWidgetColumnModel;
import com.zalralix.widgets.ui.table.providers.McDatePickerLabelProvider;
import com.zalralix.widgets.ui.table.renderers.McDatePickerCellRenderer;
import com.zalralix.widgets.ui.table.viewer.McAbstractColumnViewer;
import com.zalralix.widgets.ui.table.viewer.McAbstractViewer;

import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.nebula.widgets.grid.GridCellRenderer;

public class McDatePickerColumnBuilder extends McAbstractColumnBuilder {

	@Override
	protected CellLabelProvider getLabelProvider(final McAbstractViewer tableViewer, final MiTableWidgetColumnModel columnModel) {
		return new McDatePickerLabelProvider(columnModel.getId());
	}

	@Override
	protected GridCellRenderer getCellRenderer(final McAbstractColumnViewer tableViewer, final MiTableWidgetColumnModel columnModel) {
		return new McDatePickerCellRenderer(tableViewer);
	}
}
