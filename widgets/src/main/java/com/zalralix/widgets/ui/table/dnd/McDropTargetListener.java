/*
 * Drop listener that reorders table rows within one grid. dragOver works from the grid's dragged
 * item and the hovered item, shows an insert mark before or after the target and allows a move
 * only where the viewer permits; drop then asks the model to move the dragged row to the last
 * hovered row. The transferred text is only checked for presence, and the rows come from the grid.
 */
package com.zalralix.widgets.ui.table.dnd;

import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiOpt;
import com.zalralix.widgets.models.table.MiTableWidgetModel;
import com.zalralix.widgets.models.table.MiTableWidgetRecord;
import com.zalralix.widgets.ui.table.McGrid;
import com.zalralix.widgets.ui.table.viewer.McGridTableViewer;

import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;

public class McDropTargetListener extends DropTargetAdapter {

	private final McGridTableViewer tableViewer;

	public McDropTargetListener(McGridTableViewer tableViewer)
	{
		this.tableViewer = tableViewer;
	}

	@Override
	public void drop(DropTargetEvent event)
	{
		if(TextTransfer.getInstance().isSupportedType(event.currentDataType) && event.data != null) {
			MiOpt<MiTableWidgetModel> model = tableViewer.getModel();
			if(model.isDefined()) {
				McGrid grid = tableViewer.getGrid();
				GridItem draggedItem = grid.getDraggedItem();
				GridItem dragOverItem = grid.getDragOverItem();
				if(draggedItem != null && dragOverItem != null) {
					MiTableWidgetRecord dragged = (MiTableWidgetRecord)(draggedItem.getData());
					MiTableWidgetRecord over = (MiTableWidgetRecord)(dragOverItem.getData());
					if(dragged != null && over != null) {
						// Row ids, not grid indexes, identify the rows to move.
						model.get().moveRow(dragged.getRowId().getId(), over.getRowId().getId());
					}
				}
			}
		}
	}

	@Override
	public void dragOver(DropTargetEvent event)
	{
		// Scroll and expand feedback is the default, kept even when no target row is found.
		event.feedback = DND.FEEDBACK_SCROLL | DND.FEEDBACK_EXPAND;
		if(TextTransfer.getInstance().isSupportedType(event.currentDataType)) {
			GridItem overItem = (GridItem)event.item;
			if(overItem != null) {
				Grid grid = tableViewer.getControl();
				GridItem draggedItem = grid.getDraggedItem();
				if(draggedItem != null) {
					MiTableWidgetRecord over = (MiTableWidgetRecord)overItem.getData();
					MiTableWidgetRecord draggedRecord = (MiTableWidgetRecord)draggedItem.getData();
					if(draggedRecord != null && over != null) {
						grid.setDragOverItem(overItem);
						MiIdentifier source = draggedRecord.getRowId().getId();
						MiIdentifier dest = over.getRowId().getId();
						// A source id ordered before the target marks the gap after it, otherwise
						// before; so dragging row id 2 over id 5 marks after 5, and 5 over 2 marks
						// before 2.
						event.feedback = DND.FEEDBACK_SCROLL | event.feedback | (source.compareTo(dest) < 0 ? DND.FEEDBACK_INSERT_AFTER : DND.FEEDBACK_INSERT_BEFORE);
						event.detail = tableViewer.isMoveRowAllowed(source, dest) ? DND.DROP_MOVE : DND.DROP_NONE;
					}
				} else {
					event.detail = DND.DROP_NONE;
				}
			}
		}
	}
}
