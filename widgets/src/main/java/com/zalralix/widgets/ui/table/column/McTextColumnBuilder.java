/*
 * Builds plain text columns, used by the factory for text fields and the three combo text types,
 * by supplying a text label provider keyed by the column id and a text cell renderer bound to the
 * viewer.
 */
package com.zalralix.widgets.ui.table.column;

import com.zalralix.widgets.models.table.MiTableWidgetColumnModel;
import com.zalralix.widgets.ui.table.providers.McTextLabelProvider;
import com.zalralix.widgets.ui.table.renderers.McTextCellRenderer;
import com.zalralix.widgets.ui.table.viewer.McAbstractColumnViewer;
import com.zalralix.widgets.ui.table.viewer.McAbstractViewer;

import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.nebula.widgets.grid.GridCellRenderer;

public class McTextColumnBuilder extends McAbstractColumnBuilder {

	@Override
	protected CellLabelProvider getLabelProvider(final McAbstractViewer tableViewer, final MiTableWidgetColumnModel columnModel) {
		return new McTextLabelProvider(columnModel.getId());
	}

	@Override
	protected GridCellRenderer getCellRenderer(final McAbstractColumnViewer tableViewer, final MiTableWidgetColumnModel columnModel) {
		return new McTextCellRenderer(tableViewer);
	}
}
