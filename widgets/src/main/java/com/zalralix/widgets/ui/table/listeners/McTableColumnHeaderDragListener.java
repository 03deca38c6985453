/*
 * Turns a drag of a column header into a column move on the table model, and returns focus to the
 * model after any header drag or edge resize. dragDetected records either the dragged column or
 * the column whose edge is being resized. mouseUp then computes a target index in the grid's
 * display order from the release point, asks the model to move the column, and clears both
 * records. The listener must be added to the Grid as both mouse listener and drag-detect listener.
 */
package com.zalralix.widgets.ui.table.listeners;

import com.zalralix.util.McClassUtil;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiOpt;
import com.zalralix.widgets.models.table.MiTableWidgetModel;
import com.zalralix.widgets.ui.table.McTableEventUtils;
import com.zalralix.widgets.ui.table.McTableWidget;
import com.zalralix.widgets.ui.table.viewer.McGridTableViewer;
import com.zalralix.widgets.util.McKeyConstants;

import java.util.List;

import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.swt.events.DragDetectEvent;
import org.eclipse.swt.events.DragDetectListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;

public class McTableColumnHeaderDragListener extends MouseAdapter implements DragDetectListener {

	/**
	 * Display-order index used when the drop lands left of every column.
	 */
	private static final int FIRST_COLUMN_INDEX = 0;
	/**
	 * Pixel offset added to the column midpoint when deciding whether the drop falls on the right
	 * half of the target column.
	 */
	private static final int COLUMN_HEADER_BORDER_WIDTH = 2;

	/**
	 * dragDetected sets one of these two fields, possibly to none; mouseUp reads them and clears
	 * both.
	 */
	private MiOpt<GridColumn> columnBeingDraggedPtr = McOpt.none();
	private MiOpt<GridColumn> columnBeingResizedPtr = McOpt.none();

	@Override
	public void dragDetected(final DragDetectEvent event) {
		if(McTableColumnHeaderDragListener.isDraggingColumnHeader(event)) {
			columnBeingDraggedPtr = McTableEventUtils.getGridColumn(event);
		} else {
			// A drag outside the header leaves this none when no column edge is under the press.
			columnBeingResizedPtr = McTableEventUtils.getColumnOfEdgeEvent(event);
		}
	}

	/**
	 * True only for a press inside the header that is neither on a column edge nor on the chevron.
	 */
	static boolean isDraggingColumnHeader(final DragDetectEvent event) {
		if(McTableEventUtils.isEventInHeader(event)) {
			if(!McTableColumnHeaderDragListener.isEventOnTheColumnEdge(event)) {
				if(!McTableEventUtils.isEventInChevron(event)) {
					return true;
				}
			}
		}
		return false;
	}

	private static boolean isEventOnTheColumnEdge(final DragDetectEvent event) {
		return McTableEventUtils.getColumnOfEdgeEvent(event).isDefined();
	}

	@Override
	public void mouseUp(final MouseEvent event) {
		// The drop is handled before the fields are cleared, since the move reads the dragged
		// column.
		if(isDroppingDraggedColumn()) {
			handleDropDraggedColumn(event);
		}
		// Focus goes back to the model only after a column drag or resize; ordinary clicks skip
		// this.
		if(columnBeingDraggedPtr.isDefined() || columnBeingResizedPtr.isDefined()) {
			final Grid grid = (Grid)event.getSource();
			final McTableWidget table = (McTableWidget)grid.getParent();
			final McGridTableViewer viewer = table.getTableViewer();
			final MiOpt<MiTableWidgetModel> model = viewer.getModel();
			if(model.isDefined()) {
				model.get().requestFocus();
			}
		}
		columnBeingDraggedPtr = McOpt.none();
		columnBeingResizedPtr = McOpt.none();
	}

	private boolean isDroppingDraggedColumn() {
		return columnBeingDraggedPtr.isDefined();
	}

	private void handleDropDraggedColumn(final MouseEvent event) {
		if(columnBeingDraggedPtr.isDefined()) {
			final GridColumn columnBeingDragged = columnBeingDraggedPtr.get();
			final Grid grid = columnBeingDragged.getParent();

			// getColumn gives null when the release is not over a column, and opt wraps that as
			// none.
			final MiOpt<GridColumn> targetColumnPtr = McOpt.opt(grid.getColumn(new Point(event.x, event.y)));
			if(targetColumnPtr.isDefined()) {
				final GridColumn targetColumn = targetColumnPtr.get();
				handleDropOntoColumn(event.x, columnBeingDragged, targetColumn);
			} else {
				// Off the columns, a release left of the first column moves to index 0 and one
				// right of the last moves to the last index. Any other position does nothing.
				if(event.x < getFirstColumnLeftBound(grid)) {
					requestMoveColumn(FIRST_COLUMN_INDEX);
				} else if(event.x > getLastColumnRightBound(grid)) {
					final int lastColumnIndex = getLastColumnIndex(grid);
					requestMoveColumn(lastColumnIndex);
				}
			}
		}
	}

	private void handleDropOntoColumn(final int dropPointX, final GridColumn columnBeingDragged, final GridColumn targetColumn) {
		final int newPosition = getNewPosition(dropPointX, columnBeingDragged, targetColumn);
		requestMoveColumn(newPosition);
	}

	/**
	 * No request is made when the index is unchanged or the table has no model.
	 */
	private void requestMoveColumn(final int newPosition) {
		if(columnBeingDraggedPtr.isDefined()) {
			final GridColumn column = columnBeingDraggedPtr.get();
			final int currentPosition = McTableColumnHeaderDragListener.getColumnPosition(column);
			if(currentPosition != newPosition) {
				final MiOpt<MiTableWidgetModel> tableWidgetModel = McTableColumnHeaderDragListener.getTableWidgetModel(column);
				if(tableWidgetModel.isDefined()) {
					final MiIdentifier identifier = McTableColumnHeaderDragListener.getColumnIdentifier(column);
					tableWidgetModel.get().moveColumn(identifier, newPosition);
				}
			}
		}
	}

	/**
	 * Example: the dragged column is at 1 and the target at 3 with x=300 and width=100, so
	 * center=2+300+50=352. A drop at x=380 gives 4, then 3, because moving right frees the dragged
	 * column's own slot. A drop at x=320 gives 3, then 2, which places it before the target. A
	 * drop exactly on the center counts as left.
	 */
	private static int getNewPosition(final int dropPointX, final GridColumn columnBeingDragged, final GridColumn targetColumn) {
		final int columnBeingDraggedPosition = McTableColumnHeaderDragListener.getColumnPosition(columnBeingDragged);
		final int targetColumnPosition = McTableColumnHeaderDragListener.getColumnPosition(targetColumn);
		final Rectangle bounds = targetColumn.getBounds();
		final int center = (COLUMN_HEADER_BORDER_WIDTH + bounds.x + bounds.width / 2);
		int dropPosition = targetColumnPosition;
		final boolean droppingToTheRightOfTargetColumn = center < dropPointX;
		if(droppingToTheRightOfTargetColumn) {
			dropPosition++;
		}
		final boolean movingDraggedColumnToTheRight = columnBeingDraggedPosition < dropPosition;
		if(movingDraggedColumnToTheRight) {
			dropPosition--;
		}
		return dropPosition;
	}

	private static int getFirstColumnLeftBound(final Grid grid) {
		// The list is never empty here, because it holds the dragged column.
		final GridColumn firstColumn = McTableColumnHeaderDragListener.getFirstColumn(grid);
		final Rectangle firstColumnBounds = firstColumn.getBounds();
		final int firstColumnLeftBound = firstColumnBounds.x;
		return firstColumnLeftBound;
	}

	private static int getLastColumnRightBound(final Grid grid) {
		final GridColumn lastColumn = McTableColumnHeaderDragListener.getLastColumn(grid);
		final Rectangle lastColumnBounds = lastColumn.getBounds();
		// The right bound is x plus width, one past the last pixel of the column.
		final int lastColumnRightBounds = lastColumnBounds.x + lastColumnBounds.width;
		return lastColumnRightBounds;
	}

	private static GridColumn getFirstColumn(final Grid grid) {
		final Object firstColumnObj = grid.getDisplayOrderedColumns().get(FIRST_COLUMN_INDEX);
		final GridColumn firstcolumn = McClassUtil.classCast(GridColumn.class, firstColumnObj);
		return firstcolumn;
	}

	private static GridColumn getLastColumn(final Grid grid) {
		final int lastIndex = McTableColumnHeaderDragListener.getLastColumnIndex(grid);
		final Object lastColumnObj = grid.getDisplayOrderedColumns().get(lastIndex);
		final GridColumn lastColumn = McClassUtil.classCast(GridColumn.class, lastColumnObj);
		return lastColumn;
	}

	private static int getLastColumnIndex(final Grid grid) {
		final List displayOrderedColumns = grid.getDisplayOrderedColumns();
		// Gives -1 for a grid with no columns.
		final int lastIndex = displayOrderedColumns.size() - 1;
		return lastIndex;
	}

	private static int getColumnPosition(final GridColumn targetColumn) {
		final Grid grid = targetColumn.getParent();
		// Position in display order, which can differ from creation order; indexOf gives -1 for a
		// column not in the list.
		final int targetColumnIndex = grid.getDisplayOrderedColumns().indexOf(targetColumn);
		return targetColumnIndex;
	}

	private static MiIdentifier getColumnIdentifier(final GridColumn column) {
		// The model moves columns by the identifier stored in the column's data under
		// COLUMN_ID_KEY.
		final Object columnIdObj = column.getData(McKeyConstants.COLUMN_ID_KEY);
		final MiIdentifier identifier = McClassUtil.classCast(MiIdentifier.class, columnIdObj);
		return identifier;
	}

	private static MiOpt<MiTableWidgetModel> getTableWidgetModel(final GridColumn column) {
		// Depends on the grid's parent being an McTableWidget.
		final Composite composite = column.getParent().getParent();
		final McTableWidget tableWidget = McClassUtil.classCast(McTableWidget.class, composite);
		final McGridTableViewer viewer = tableWidget.getTableViewer();
		return viewer.getModel();
	}
}
