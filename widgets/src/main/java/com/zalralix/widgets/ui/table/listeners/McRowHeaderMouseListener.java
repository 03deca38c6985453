/*
 * Makes the first column of a row the current cell and clears the selection when the row header is
 * clicked once without modifiers. A drag detected between press and release suppresses this. The
 * listener must be added as both mouse listener and drag-detect listener on a Grid whose parent is
 * an McTableWidget.
 */
package com.zalralix.widgets.ui.table.listeners;

import com.zalralix.util.MiIdentifier;
import com.zalralix.widgets.models.table.MiTableWidgetRecord;
import com.zalralix.widgets.ui.table.McTableEventUtils;
import com.zalralix.widgets.ui.table.McTableWidget;
import com.zalralix.widgets.ui.table.viewer.McGridTableViewer;

import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DragDetectEvent;
import org.eclipse.swt.events.DragDetectListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;

public class McRowHeaderMouseListener extends MouseAdapter implements DragDetectListener {
	/**
	 * Set by dragDetected and cleared at the end of every mouseUp, so it covers one press-release
	 * cycle.
	 */
	private boolean isDragDetected = false;

	@Override
	public void dragDetected(final DragDetectEvent e) {
		isDragDetected = true;
	}

	@Override
	public void mouseUp(final MouseEvent e) {
		if(!isDragDetected && McTableEventUtils.isEventInRowHeader(e)) {
			final Grid grid = (Grid)e.getSource();
			final McTableWidget table = (McTableWidget)grid.getParent();
			final McGridTableViewer viewer = table.getTableViewer();
			// A count of 1 skips the release of a double click, and the mask test rejects any held
			// modifier key.
			if(e.count == 1 && (e.stateMask & SWT.MODIFIER_MASK) == 0) {
				final GridItem item = grid.getItem(new Point(e.x, e.y));
				final MiTableWidgetRecord data = (MiTableWidgetRecord)item.getData();
				if(data != null) {
					final MiIdentifier row = data.getRowId().getId();
					// Index 0 of the viewer's columns is the target, so the click lands on the
					// row's first cell.
					final MiIdentifier columnId = viewer.getColumnId(0);
					if(row.isDefined() && columnId.isDefined()) {
						viewer.setCurrentCell(row, columnId, true);
						viewer.resetSelection();
					}
				}
			}
		}
		// Cleared even when the release is outside the row header, so a drag ending elsewhere does
		// not block the next click.
		isDragDetected = false;
	}
}
