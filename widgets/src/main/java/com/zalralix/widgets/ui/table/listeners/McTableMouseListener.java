/*
 * Handles left-button releases in the table grid. A single click makes the cell recorded at
 * mouse-down the current cell, unless it hit the expand/collapse area, and recalculates row
 * heights. When no cell was recorded, a single click in the search row clears the selection,
 * cancels an active editor and opens an editor there. A double click on a filter model runs the
 * submit-search or select-record command. Presses need no action, and a detected drag suppresses
 * release handling.
 */
package com.zalralix.widgets.ui.table.listeners;

import com.zalralix.logging.markers.McStandardMarkers;
import com.zalralix.ui.table.MiTableCell;
import com.zalralix.util.McIdentifier;
import com.zalralix.util.MiOpt;
import com.zalralix.widgets.McAbstractMouseAdapter;
import com.zalralix.widgets.models.table.MiTableWidgetModel;
import com.zalralix.widgets.ui.table.McGrid;
import com.zalralix.widgets.ui.table.McTableEventUtils;
import com.zalralix.widgets.ui.table.McTableWidget;
import com.zalralix.widgets.ui.table.renderers.McAbstractCellRenderer;
import com.zalralix.widgets.ui.table.viewer.McGridTableViewer;
import com.zalralix.widgets.util.McCommandsUtils;

import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.events.DragDetectEvent;
import org.eclipse.swt.events.DragDetectListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.widgets.Control;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class McTableMouseListener extends McAbstractMouseAdapter implements MouseListener, DragDetectListener {

	private static final Logger logger = LoggerFactory.getLogger(McTableMouseListener.class);

	/**
	 * Set by dragDetected and cleared at the end of every safeMouseUp.
	 */
	boolean isDragDetected = false;

	public McTableMouseListener(final Control widget) {
		super(widget);
	}

	@Override
	public void dragDetected(final DragDetectEvent e) {
		if(logger.isDebugEnabled(McStandardMarkers.DEBUG_TABLE)) {
			logger.debug(McStandardMarkers.DEBUG_TABLE, "{}", e);
		}
		isDragDetected = true;
	}

	@Override
	public void mouseDoubleClick(final MouseEvent e) {
	}

	@Override
	public boolean safeMouseDown(final MouseEvent e) {
		return true;
	}

	@Override
	public void safeMouseUp(final MouseEvent e) {
		if(logger.isDebugEnabled(McStandardMarkers.CLIENT_PERFORMANCE)) {
			logger.debug(McStandardMarkers.CLIENT_WIDGET_TABLE_PERFORMANCE, "Mouse button up event occures");
		}
		if(e.button == 1) {
			if(McTableEventUtils.isEventInGrid(e)) {
				final McGrid grid = (McGrid)e.getSource();
				final McTableWidget table = (McTableWidget)grid.getParent();
				final McGridTableViewer viewer = table.getTableViewer();

				if(!isDragDetected) {
					if(e.count == 1) {
						// A single click.
						if(logger.isDebugEnabled(McStandardMarkers.DEBUG_TABLE)) {
							logger.debug(McStandardMarkers.DEBUG_TABLE, "Released in the same place.");
						}
						// The cell recorded at mouse-down is used, not the release point, so
						// pressing on one cell and releasing on another acts on the pressed one.
						MiTableCell mouseDownCell = viewer.getMouseDownCell();
						if(mouseDownCell.isDefined()) {
							MiOpt<GridColumn> column = grid.getColumn(mouseDownCell.getColumn());
							MiOpt<GridItem> item = grid.getItem(mouseDownCell.getRow());
							// A disposed item is skipped, since its renderer and data can no
							// longer be used.
							if (column.isDefined() && item.isDefined() && !item.get().isDisposed()){
								McAbstractCellRenderer renderer = (McAbstractCellRenderer)column.get().getCellRenderer();
								// A click on the expand/collapse control keeps the current cell
								// where it is.
								if(!renderer.isExpandCollapse(e,item.get())){
									viewer.setCurrentCell(mouseDownCell.getRow(), mouseDownCell.getColumn(), true);
								}
								if(e.button ==1) {
									viewer.recalculateRowsHeight(false);
								}
							}
						} else if (McTableEventUtils.isEventInSearchRow(e)){
							if(viewer.hasSelection()) {
								viewer.resetSelection();
							}
							// Any open editor is cancelled before the current cell moves to the
							// search row.
							if(viewer.isCellEditorActive()) {
								viewer.cancelEditor();
							}
							// An undefined row id targets the search row; the editor is then
							// activated there.
							viewer.setCurrentCell(McIdentifier.undefined(), mouseDownCell.getColumn(), false);
							viewer.activateEditor();
						}
					} else if(e.count == 2) {
						// A double click.
						if(viewer.getCurrentRow().isDefined()) {
							if(viewer.getMouseDownCell().isDefined()) {
								// select current record
								MiOpt<MiTableWidgetModel> model = viewer.getModel();
								if(model.isDefined()) {
									MiTableWidgetModel tableModel = model.get();
									if(tableModel.isFilter()) {
										if(tableModel.isAdvancedSearch()) {
											McCommandsUtils.execute("com.zalralix.client.command.submitsearchpane");
										} else {
											McCommandsUtils.execute("com.zalralix.client.command.selectrecord");
										}
									}
								}
							}
						}
					}
				}
			}
		}
		isDragDetected = false;
	}
}
