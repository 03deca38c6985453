/*
 * Drag source for table rows: dragStart checks whether a drag may begin and stores the row index,
 * dragSetData sends it as text, and dragFinished clears it. The dragged item is also recorded on
 * the grid for the drop side.
 */
package com.zalralix.widgets.ui.table.dnd;

import com.zalralix.util.MiOpt;
import com.zalralix.widgets.models.table.MiTableWidgetModel;
import com.zalralix.widgets.ui.table.viewer.McGridTableViewer;

import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.graphics.Point;

public class McDragSourceListener extends DragSourceAdapter {

	private final McGridTableViewer tableViewer;
	private String itemIndex;

	public McDragSourceListener(McGridTableViewer tableViewer)
	{
		this.tableViewer = tableViewer;
	}

	@Override
	public void dragSetData(DragSourceEvent event)
	{
		MiOpt<MiTableWidgetModel> model = tableViewer.getModel();
		if(TextTransfer.getInstance().isSupportedType(event.dataType) && model.isDefined()) {
			// The text is the model id, a dash and the row index; for id 7 and row 3 it reads 7-3.
			event.data = model.get().getId() + "-" + itemIndex; //$NON-NLS-1$

		}
	}

	@Override
	public void dragStart(DragSourceEvent event)
	{
		MiOpt<MiTableWidgetModel> model = tableViewer.getModel();
		Grid grid = tableViewer.getGrid();
		Point eventPoint = new Point(event.x, event.y);
		GridItem item = grid.getItem(eventPoint);

		grid.setDraggedItem(item);

		// Drags start only on an item inside the row header width, with a model present, not
		// waiting and with drag and drop enabled; otherwise the grid's dragged item is cleared
		// again.
		if(!model.isDefined() || model.get().isInWaitingState() || !model.get().isDragAndDropEnabled() || item == null || event.x > grid.getItemHeaderWidth()) {
			event.doit = false;
			grid.setDraggedItem(null);
		} else {
			itemIndex = Integer.toString(grid.indexOf(item));
		}
	}

	@Override
	public void dragFinished(DragSourceEvent event)
	{
		itemIndex = null;
		Grid grid = tableViewer.getGrid();
		grid.setDraggedItem(null);
	}

}
