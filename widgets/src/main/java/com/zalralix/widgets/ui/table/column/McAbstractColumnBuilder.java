/*
 * Creates one Nebula grid column per column model on a column viewer and keeps the model in step
 * with that column's width. buildColumn sets id, movability, title, header word wrap and width
 * itself, then asks subclasses for the label provider and cell renderer and, overridably, for the
 * header renderer. Each column gets a resize listener that reports the new width to the model and
 * later recalculates row heights. The listener is kept in a map so a dispose listener can detach
 * it and drop the entry when the column goes away.
 */
package com.zalralix.widgets.ui.table.column;

import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiMap;
import com.zalralix.widgets.models.table.MiTableWidgetColumnModel;
import com.zalralix.widgets.ui.table.renderers.McColumnHeaderRenderer;
import com.zalralix.widgets.ui.table.renderers.McColumnHeaderSearchRowRenderer;
import com.zalralix.widgets.ui.table.viewer.McAbstractColumnViewer;
import com.zalralix.widgets.ui.table.viewer.McAbstractViewer;
import com.zalralix.widgets.util.McKeyConstants;

import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.nebula.jface.gridviewer.GridViewerColumn;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridCellRenderer;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Display;

abstract public class McAbstractColumnBuilder implements MiColumnBuilder {

	/**
	 * Maps each column built by this builder instance to its resize listener; one map serves every
	 * column the instance builds, and entries leave it only through the dispose listener.
	 */
	private final MiMap<GridColumn, ControlListener> columnListeners = McTypeSafe.createHashMap();

	@Override
	public void buildColumn(final McAbstractColumnViewer tableViewer, final MiTableWidgetColumnModel columnModel) {
		final GridViewerColumn viewer = new GridViewerColumn(tableViewer, SWT.NONE);
		final GridColumn column = viewer.getColumn();
		column.setData(McKeyConstants.COLUMN_ID_KEY, columnModel.getId());
		// Fixed columns cannot be dragged to another position; all other columns can.
		column.setMoveable(!columnModel.isFixed());
		column.setText(columnModel.getColumnTitle().asString());

		viewer.setLabelProvider(getLabelProvider(tableViewer, columnModel));
		column.setCellRenderer(getCellRenderer(tableViewer, columnModel));
		final McColumnHeaderRenderer renderer = getHeaderRenderer(tableViewer, columnModel);
		column.setHeaderRenderer(renderer);
		column.setHeaderWordWrap(tableViewer.getGrid().isWordWrapHeader());
		// The model width is used, but raised to the minimum when smaller; see getColumnWidth.
		column.setWidth(getColumnWidth(tableViewer, columnModel));
		// Recomputes the parent grid's header after the renderer, word wrap and width are set, so
		// the header reflects this column.
		column.getParent().recalculateHeader();

		final ControlListener columnListener = new ControlAdapter() {
			@Override
			public void controlResized(final ControlEvent e) {
				final GridColumn gridCol = (GridColumn)e.getSource();

				// Pushes the new pixel width back into the column model, so user resizes are kept
				// in the model.
				columnModel.resized(gridCol.getWidth());
				tableViewer.getControl().setScrollValuesObsolete();
				// Row height recalculation is deferred to a later pass of the UI event loop; by
				// then the grid may be gone, hence the null and disposed check.
				Display.getCurrent().asyncExec(new Runnable() {
					@Override
					public void run() {
						final Grid grid = tableViewer.getGrid();
						if (grid != null && !grid.isDisposed()) {
							tableViewer.recalculateRowsHeight(false);
						}
					}
				});
			}
		};

		// Stored so the dispose listener can find and remove exactly this listener for this
		// column.
		columnListeners.put(column, columnListener);
		column.addControlListener(columnListener);
		column.addDisposeListener(getColumnDisposeListener());
	}

	abstract protected GridCellRenderer getCellRenderer(McAbstractColumnViewer tableViewer, MiTableWidgetColumnModel columnModel);

	/**
	 * Default header choice: the search-row renderer when the viewer shows a search row, otherwise
	 * the plain header renderer; subclasses override this to use picker variants.
	 */
	protected McColumnHeaderRenderer getHeaderRenderer(final McAbstractColumnViewer tableViewer, final MiTableWidgetColumnModel columnModel) {
		if(tableViewer.isSearchRowVisible()) {
			return new McColumnHeaderSearchRowRenderer(tableViewer, columnModel);
		}
		return new McColumnHeaderRenderer(tableViewer, columnModel);
	}

	/**
	 * Clamps the model width to at least the minimum: a model width of 3 gives 7, 7 gives 7 and
	 * 120 gives 120. The viewer argument is not used.
	 */
	private int getColumnWidth(final McAbstractViewer tableViewer, final MiTableWidgetColumnModel columnModel) {
		final int widthFromModel = columnModel.getWidth();
		return widthFromModel >= getMinimumColumnWidth() ? widthFromModel : getMinimumColumnWidth();
	}

	private int getMinimumColumnWidth() {
		return 7;
	}

	abstract protected CellLabelProvider getLabelProvider(McAbstractViewer tableViewer, MiTableWidgetColumnModel columnModel);

	private DisposeListener getColumnDisposeListener() {
		return new DisposeListener() {
			@Override
			public void widgetDisposed(final DisposeEvent e) {
				// Looks up the listener of the column being disposed; if found, detaches it and
				// removes the map entry so the map keeps no disposed columns.
				final GridColumn gridColumn = (GridColumn)e.widget;
				final MiOpt<ControlListener> listenerPtr = columnListeners.getOptTS(gridColumn);
				if(listenerPtr.isDefined()) {
					gridColumn.removeControlListener(listenerPtr.get());
					columnListeners.removeTS(gridColumn);
				}
			}
		};
	}
}
