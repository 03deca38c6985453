/*
 * Handles releases in the column header with no modifier and no drag, away from the search row,
 * column edges and chevron. A release on the search-row icon clears a dirty search row. Any other
 * qualifying release sorts by the column under the pointer, falling back to the model's row-id
 * column. Row heights are then recalculated.
 */
package com.zalralix.widgets.ui.table.listeners;

import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiOpt;
import com.zalralix.widgets.models.table.MiTableWidgetModel;
import com.zalralix.widgets.ui.table.McGrid;
import com.zalralix.widgets.ui.table.McTableEventUtils;
import com.zalralix.widgets.ui.table.McTableWidget;

import org.eclipse.swt.events.DragDetectEvent;
import org.eclipse.swt.events.DragDetectListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;

public final class McTableSortListener extends MouseAdapter implements DragDetectListener {
	private boolean isDragDetected = false;

	@Override
	public void mouseUp(final MouseEvent e) {
		// All of these tests must pass, so drags, modified clicks, edge resizes and chevron clicks
		// never sort.
		if(!isDragDetected && McTableEventUtils.isEventWithoutModifiers(e) && McTableEventUtils.isEventInHeader(e)
				&& !McTableEventUtils.isEventInSearchRow(e) && !McTableEventUtils.isEventOnTheColumnEdge(e)
				&& !McTableEventUtils.isEventInChevron(e)) {
			if(McTableEventUtils.isEventInSearchRowIcon(e)) {
				clearFilter((McGrid)e.getSource());
			} else {
				sortGrid(e, (McGrid)e.getSource());
			}
		}
		isDragDetected = false;
	}

	private void clearFilter(final McGrid grid) {
		if(grid != null) {
			final McTableWidget table = (McTableWidget)grid.getParent();
			final MiOpt<MiTableWidgetModel> modelPtr = table.getTableViewer().getModel();
			// The search row is cleared only when it holds changes.
			if(modelPtr.isDefined() && modelPtr.get().isSearchRowDirty()) {
				final MiTableWidgetModel model = modelPtr.get();
				model.clearSearchRow();
			}
		}
	}

	@Override
	public void dragDetected(final DragDetectEvent e) {
		isDragDetected = true;
	}

	private void sortGrid(final MouseEvent e, final McGrid grid) {
		if(grid != null) {
			grid.hideToolTip();
			final McTableWidget table = (McTableWidget)grid.getParent();
			final MiOpt<MiTableWidgetModel> modelPtr = table.getTableViewer().getModel();
			if(modelPtr.isDefined()) {
				final MiTableWidgetModel model = modelPtr.get();
				// A model in a waiting state gets no sort request.
				if(!model.isInWaitingState()) {
					final MiOpt<MiIdentifier> eventColumnId = table.getTableViewer()
							.getColumnIdentifier(new Point(e.x, e.y));
					// Fall back to the row id column when the event is not over a column
					final MiIdentifier sortColumnId = eventColumnId.isDefined() ? eventColumnId
							.get() : model.getRowIdColumn();
					// Guards against getRowIdColumn returning null, in which case nothing is
					// sorted.
					if(sortColumnId != null) {
						model.sortColumn(sortColumnId);
					}
				}
			}
			// Runs even when no sort was requested, whether the model is absent or waiting.
			table.getTableViewer().recalculateRowsHeight(false);
		}
	}
}
