/*
 * Builds multi-line text columns: the same as text columns, including the text cell renderer,
 * except that cell labels come from a multi-line text label provider keyed by the column id.
 */
package com.zalralix.widgets.ui.table.column;

import com.zalralix.widgets.models.table.MiTableWidgetColumnModel;
import com.zalralix.widgets.ui.table.providers.McMultilineTextLabelProvider;
import com.zalralix.widgets.ui.table.viewer.McAbstractViewer;

import org.eclipse.jface.viewers.CellLabelProvider;

public class McMultilineTextColumnBuilder extends McTextColumnBuilder {

	@Override
	protected CellLabelProvider getLabelProvider(final McAbstractViewer tableViewer, final MiTableWidgetColumnModel columnModel) {
		return new McMultilineTextLabelProvider(columnModel.getId());
	}
}
