/*
 * Builds link columns for the three link label types registered in the factory, pairing a link
 * label provider keyed by the column id with a link cell renderer bound to the viewer; all other
 * behaviour comes from the base builder.
 */
package com.zalralix.widgets.ui.table.column;

import com.zalralix.widgets.models.table.MiTableWidgetColumnModel;
import com.zalralix.widgets.ui.table.providers.McLinkLabelProvider;
import com.zalralix.widgets.ui.table.renderers.McLinkCellRenderer;
import com.zalralix.widgets.ui.table.viewer.McAbstractColumnViewer;
import com.zalralix.widgets.ui.table.viewer.McAbstractViewer;

import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.nebula.widgets.grid.GridCellRenderer;

public class McLinkColumnBuilder extends McAbstractColumnBuilder {

	@Override
	protected CellLabelProvider getLabelProvider(final McAbstractViewer tableViewer, final MiTableWidgetColumnModel columnModel) {
		return new McLinkLabelProvider(columnModel.getId());
	}

	@Override
	protected GridCellRenderer getCellRenderer(final McAbstractColumnViewer tableViewer, final MiTableWidgetColumnModel columnModel) {
		return new McLinkCellRenderer(tableViewer);
	}

	/**
	 * Prefixes the inherited Object representation, which is the class name and hash code, with a
	 * fixed label.
	 */
	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("McLinkColumnBuilder: ").append(super.toString());
		return sb.toString();
	}
}
