// Stand-in for Nebula Grid: a JFace viewer column backed by a new GridColumn.
package org.eclipse.nebula.jface.gridviewer;

import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ViewerColumn;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;

public class GridViewerColumn extends ViewerColumn {

	private final GridColumn column;

	public GridViewerColumn(ColumnViewer viewer, int style) {
		this(viewer, new GridColumn((Grid)viewer.getControl(), style));
	}

	private GridViewerColumn(ColumnViewer viewer, GridColumn column) {
		super(viewer, column);
		this.column = column;
	}

	public GridColumn getColumn() {
		return column;
	}
}
