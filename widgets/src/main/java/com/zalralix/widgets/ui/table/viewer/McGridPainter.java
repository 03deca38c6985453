/*
 * Paints a Nebula Grid table in ordered passes over a snapshot of grid and viewer state. Each
 * paint call first copies scroll position, sizes, the current, hovered and drag items, and the
 * editor, waiting and active flags into fields that the private helpers then read. Passes run in a
 * fixed order because later passes draw over earlier ones: closed cells, editable cells, selected
 * cells, the hovered row, the current row and cell, invalid cells, the drag insert mark, filler
 * row headers and an optional empty-table message. Closed backgrounds and vertical border colours
 * are cached per integer cell state.
 */
package com.zalralix.widgets.ui.table.viewer;

import com.zalralix.ui.messages.McUITexts;
import com.zalralix.ui.style.MiWidgetStyle;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiOpt;
import com.zalralix.util.tuples.McPair;
import com.zalralix.util.tuples.MiPair;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiMap;
import com.zalralix.widgets.models.MiBasicWidgetModel;
import com.zalralix.widgets.models.MiTextWidgetModel;
import com.zalralix.widgets.models.table.MiTableWidgetModel;
import com.zalralix.widgets.models.table.MiTableWidgetRecord;
import com.zalralix.widgets.ui.table.McCellState;
import com.zalralix.widgets.ui.table.McGrid;
import com.zalralix.widgets.ui.table.renderers.McAbstractCellRenderer;
import com.zalralix.widgets.ui.table.renderers.McRowHeaderRenderer;
import com.zalralix.widgets.util.McKeyConstants;
import com.zalralix.widgets.util.McTableStyle;
import com.zalralix.widgets.util.McUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.nebula.widgets.grid.IPainter;
import org.eclipse.nebula.widgets.grid.IRenderer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;

public class McGridPainter implements IPainter {

	/**
	 * Chooses which cells a pass paints. With NONE no layer filter applies, so every non-current
	 * cell of the row is painted. Only CLOSED gets explicit background and border colours in
	 * paintCell.
	 */
	private static enum Layer {
		NONE, CLOSED, REGULAR, SELECTED,INVALID
	}

	private final McGridTableViewer viewer;
	/**
	 * Closed-pass background per integer cell state; postPaint empties it after every closed pass,
	 * so each paint recomputes it.
	 */
	private final Map<Integer, RGB> closedBackgrouds = new HashMap<Integer, RGB>();
	/**
	 * Vertical border colour per integer cell state; unlike the background cache, nothing in this
	 * class empties it.
	 */
	private final Map<Integer, RGB> verticalBorders = new HashMap<Integer, RGB>();
	private final MiMap<MiPair<GridItem, GridColumn>, McCellState> states = McTypeSafe.createHashMap();

	private List<GridColumn> visibleColumns = new ArrayList<GridColumn>();
	private MiOpt<GridItem> hoveringItem;
	private MiOpt<GridItem> currentItem;
	private MiOpt<GridItem> draggedItem;
	private MiOpt<GridItem> dragOverItem;
	private MiOpt<GridItem> insertMarkItem;
	private MiIdentifier currentRow;
	private MiIdentifier currentColumn;
	private int topIndex = 0;
	private int visRowsCount = 0;
	private int headerHeight = 0;
	private int itemCount = 0;
	private int clientAreaWidth = 0;
	private int clientAreaHeight = 0;
	private int rowHeaderWidth = 0;
	private int itemHeight = 0;
	private boolean tree = false;
	private GC gc;
	private int startX = 0;
	private boolean cellEditorActive = false;
	private boolean waiting = false;
	private boolean active = false;
	private Rectangle redrawRect;
	private Grid.RowBoundsCalculator calculator;
	private IRenderer emptyRowHeaderRenderer;
	/**
	 * Cells whose text value failed validation, gathered while the layers paint and drawn later by
	 * paintInvalid; emptied at the start of each paint.
	 */
	private final MiList<MiPair<GridItem, GridColumn>> invalidCells = McTypeSafe.createArrayList();

	public McGridPainter(McGridTableViewer viewer) {
		this.viewer = viewer;
	}

	/**
	 * Needs calculator and redrawRect from the current paint call; a row with no bounds, or bounds
	 * outside the damaged area, counts as not visible.
	 */
	private boolean isItemVisible(GridItem item) {
		Rectangle bounds = this.calculator.getBounds(item);
		if(bounds == null || bounds.intersects(redrawRect) == false){
			return false;
		}
		return true;
	}

	@Override
	public void paint(PaintEvent e, int visibleRowsCount) {
		MiOpt<MiTableWidgetModel> model = viewer.getModel();
		if(model.isDefined()) {
			McGrid grid = viewer.getControl();
			gc = e.gc;
			currentRow = viewer.getCurrentRow();
			currentItem = grid.getItem(currentRow);
			currentColumn = viewer.getCurrentColumn();
			hoveringItem = McOpt.none();
			draggedItem = McOpt.opt(grid.getDraggedItem());
			dragOverItem = McOpt.opt(grid.getDragOverItem());
			insertMarkItem = McOpt.opt(grid.getInsertMarkItem());
			startX = grid.getStartX();
			topIndex = grid.getTopIndex();
			visRowsCount = visibleRowsCount;
			headerHeight = grid.getHeaderHeight();
			itemCount = grid.getItemCount();
			clientAreaWidth = grid.getClientArea().width;
			clientAreaHeight = grid.getClientArea().height;
			// The extra pixel matches the "+ 1" that every row loop adds after each item's height,
			// so filler rows keep the same pitch.
			itemHeight = grid.getItemHeight() + 1;
			visibleColumns = grid.getVisibleColumns();
			rowHeaderWidth = grid.getRowHeaderWidth();
			// An editor counts as active only when focus is not in the search row.
			cellEditorActive = viewer.isCellEditorActive() && !model.get().isFocusInSearchRow();
			waiting = model.get().isInWaitingState();
			active = viewer.isActive();
			emptyRowHeaderRenderer = grid.getEmptyRowHeaderRenderer();
			// Must be cleared before the layer passes, because paintItem appends to it.
			invalidCells.clear();

			this.calculator = grid.getRowBoundsCalculator(1);
			this.redrawRect = new Rectangle(e.x, e.y, e.width, e.height);
			final GridItem hover = grid.getHoveringItem();
			if(hover != null && !hover.isDisposed()) {
				hoveringItem = McOpt.opt(hover);
			}

			// Closed cells go first so that selected, hovered, current and invalid cells painted
			// later end up on top.
			paintHeader(Layer.CLOSED);
			paintLayer(Layer.CLOSED);
			// In filter mode the editable-cell pass is skipped; such cells can still be drawn by
			// the hover and current passes.
			if(!model.get().isFilter()) {
				paintLayer(Layer.REGULAR);
			}
			if(viewer.hasSelection()) {
				paintHeader(Layer.SELECTED);
				paintLayer(Layer.SELECTED);
			}
			paintHover();
			paintCurrent();
			paintInvalid();
			paintDnD();
			paintEmpty(e);
			paintEmptyMessage();
		}
	}


	/**
	 * Only in tree mode: a row is a placeholder when its parent is collapsed and the row itself is
	 * not visible. The row loops skip it without advancing y.
	 */
	private boolean isDummy(GridItem item) {
		boolean isDummy = false;
		if(tree) {
			GridItem parentItem = item.getParentItem();
			isDummy = parentItem != null && !parentItem.isExpanded() && !item.isVisible();
		}
		return isDummy;
	}

	/**
	 * The hovered and current rows are not low level, so paintItem ignores the layer filter for
	 * them.
	 */
	private boolean isLowLevel(GridItem item) {
		if(
			(hoveringItem.isDefined() && item.equals(hoveringItem.get())) ||
				(currentItem.isDefined() && item.equals(currentItem.get()))) {
			return false;
		}
		return true;
	}

	/**
	 * Walks the same rows as paintLayer with y advancing by height plus one. The SELECTED layer
	 * paints only headers of selected rows, and any other layer paints only headers of unselected
	 * rows, so the two calls together cover each visible row once.
	 */
	private void paintHeader(Layer layer) {
		Grid grid = viewer.getControl();
		int y = headerHeight;
		int rowLimit = topIndex + visRowsCount;
		McRowHeaderRenderer rowHeaderRenderer = (McRowHeaderRenderer) grid.getRowHeaderRenderer();
		for(int i = topIndex; i < rowLimit && i < itemCount; i++) {
			GridItem item = grid.getItem(i);
			if(!isDummy(item)) {
				int height = item.getHeight();
				boolean rowSelected = viewer.isSelected(item);
				boolean selectedLayer = layer == Layer.SELECTED;
				if(isItemVisible(item)){
					if((selectedLayer && rowSelected || !selectedLayer && !rowSelected)) {
						rowHeaderRenderer.setBounds(0, y, rowHeaderWidth, item.getHeight());
						rowHeaderRenderer.setState(getRowHeaderState(item));
						rowHeaderRenderer.paint(gc, item);
					}
				}
				y += height + 1;
			}
			else {
				// Extends the window past the dummy row so that visRowsCount real rows are still
				// visited; e.g. topIndex 10, visRowsCount 5 and a dummy at 12 make the loop run
				// from 10 to 15.
				rowLimit++;
			}
		}
	}

	private void paintLayer(Layer layer) {
		Grid grid = viewer.getControl();
		int y = headerHeight;
		int rowLimit = topIndex + visRowsCount;
		for(int i = topIndex; i < rowLimit && i < itemCount; i++) {
			GridItem item = grid.getItem(i);
			if(!isDummy(item)) {
				y = paintItem(item, layer, y);
			}
			else {
				rowLimit++;
			}
		}
		postPaint(layer);
	}

	/**
	 * Rows starting above the header area only advance y. A visible row is painted twice: first
	 * every qualifying cell, then again only the cells whose style defines a background colour.
	 * The return value is the y of the next row.
	 */
	private int paintItem(GridItem item, Layer layer, int y) {
		int height = item.getHeight();
		if(y < headerHeight) {
			return y + height + 1;
		}
		if(isItemVisible(item)){
			boolean isLowLevel = isLowLevel(item);
			paintItem(item, layer, isLowLevel, y, height, false);
			paintItem(item, layer, isLowLevel, y, height, true);
		}
		return y + height + 1;
	}

	/**
	 * A cell's column span adds the widths of the following columns and skips them. The span is
	 * used only if it stays inside the visible columns: with widths 50, 60, 70, span 1 at index 0
	 * gives width 110 and resumes at index 2, while span 2 at index 1 fails the check and the cell
	 * keeps its own width.
	 */
	private void paintItem(GridItem item, Layer layer, boolean isLowLevel, int y, int height, boolean parseStyle) {
		int x = startX;
		int i = 0;
		while(i < visibleColumns.size()) {
			GridColumn visibleColumn = visibleColumns.get(i);

			int visibleColumnSpan = item.getColumnSpan(i);
			boolean isCorrectColumnSpan = visibleColumnSpan > 0 && i + visibleColumnSpan < visibleColumns.size();
			int width = visibleColumn.getWidth();

			i++;
			if(isCorrectColumnSpan) {
				int columnSpanCount = visibleColumnSpan;
				while(columnSpanCount > 0) {
					GridColumn columnInSpan = visibleColumns.get(i);
					width += columnInSpan.getWidth();
					i++;
					columnSpanCount--;
				}
			}

			// Cells entirely under the row header or right of the client area are skipped, but x
			// still advances past them.
			if(x + width > rowHeaderWidth && x < clientAreaWidth) {
				McCellState state = getCellState(item, visibleColumn);
				// Invalid cells are not painted in any layer; they are queued and painted once,
				// after the current cell.
				if(state.isInvalid()){
					invalidCells.add(new McPair<GridItem, GridColumn>(item, visibleColumn));
				}
				else {
					final MiWidgetStyle style = state.getCellStyle();

					// The current cell is left to paintCurrent.
					boolean paint = !state.isCurrentCell();

					// Layer filtering applies only to rows that are neither hovered nor current.
					if(isLowLevel){
						boolean selected = state.isCellSelected();
						boolean editable = state.isCellEditable();

						if(layer == Layer.CLOSED){
							paint = !editable && !selected;
						} else if(layer== Layer.REGULAR){
							paint = editable && !selected;
						} else if(layer == Layer.SELECTED){
							paint = selected;
						} else if(layer == Layer.INVALID){
							paint = state.isInvalid();
						}
					}
					// On the second pass only cells with a styled background stay eligible.
					if(parseStyle) {
						paint = style.getBackgroundColor().isDefined() && paint;
					}
					if(paint) {
						Rectangle bounds = new Rectangle(x, y, width, height);
						paintCell((McAbstractCellRenderer) visibleColumn.getCellRenderer(), layer, bounds, state, item);
					}
				}
			}
			x += width;
		}
	}

	/**
	 * Only the CLOSED layer supplies background and border colours; every other call passes null
	 * for both.
	 */
	private void paintCell(McAbstractCellRenderer rend, Layer layer, Rectangle bounds, McCellState state, GridItem item) {
		RGB background = null;
		RGB vborder = null;
		if(layer == Layer.CLOSED) {
			background = getClosedBackground(state);
			vborder = getVBorder(state);
		}
		rend.setBackground(background);
		rend.setVBorder(vborder);
		rend.setBounds(bounds);
		rend.setState(state);
		rend.paint(gc, item);
	}

	/**
	 * Repaints the hovered row unless it is the current row, which paintCurrent handles. Its y
	 * comes from the bounds of column 0, so the grid must have at least one column.
	 */
	private void paintHover(){
		if(hoveringItem.isDefined()) {
			GridItem hover = hoveringItem.get();
			if((!currentItem.isDefined() || !hover.equals(currentItem.get())) &&
				hover.getParent().getColumnCount() > 0) {
				paintItem(hover, Layer.NONE, hover.getBounds(0).y);
			}
		}
	}

	/**
	 * Repaints the current row, then the current cell itself. The cell is painted only if its
	 * right edge passes the row header, its top is not above the header area and its column is
	 * visible. The column index is read without a check once the column lookup succeeds.
	 */
	private void paintCurrent() {
		if(currentItem.isDefined()) {
			GridItem item = currentItem.get();
			if(item.getParent().getColumnCount() > 0) {
				paintItem(item, Layer.NONE, item.getBounds(0).y);
			}
			if(currentColumn.isDefined()){
				McGrid grid = viewer.getGrid();
				MiOpt<GridColumn> column = grid.getColumn(currentColumn);
				if(column.isDefined()){
					MiOpt<Integer> columnIndex = grid.getColumnIndex(currentColumn);
					Rectangle bounds = item.getBounds(columnIndex.get());
					if((bounds.x + bounds.width >  rowHeaderWidth) && (bounds.y >= headerHeight) && column.get().isVisible()){
						bounds.width++;
						McCellState state = getCellState(item, column.get());
						paintCell((McAbstractCellRenderer) column.get().getCellRenderer(), Layer.NONE, bounds, state, item);
					}
				}
			}
		}
	}


	/**
	 * Each deferred invalid cell takes its bounds from the grid's index of its column and is
	 * painted without a layer filter, over everything drawn before.
	 */
	private void paintInvalid(){
		if(invalidCells.isEmpty()){
			return ;
		}
		for(MiPair<GridItem, GridColumn> cell : invalidCells){
			GridItem item = cell.getFirst();
			GridColumn column = cell.getSecond();
			McCellState state = getCellState(item, column);
			McGrid grid = viewer.getGrid();
			Rectangle bounds = item.getBounds(grid.indexOf(column));
			bounds.width++;
			paintCell((McAbstractCellRenderer) column.getCellRenderer(), Layer.NONE, bounds, state, item);
		}
	}


	/**
	 * Draws the insert mark only when a dragged, drag-over and insert-mark item all exist and both
	 * records are present. The loop recomputes row y positions until it reaches the insert-mark
	 * row, and then stops whether or not the move is allowed.
	 */
	private void paintDnD(){
		if(draggedItem.isDefined() && dragOverItem.isDefined() && insertMarkItem.isDefined()){
			int y = headerHeight;
			int rowLimit = topIndex + visRowsCount;
			McGrid grid = viewer.getGrid();
			MiTableWidgetRecord dragged = (MiTableWidgetRecord) draggedItem.get().getData();
			MiTableWidgetRecord over = (MiTableWidgetRecord) dragOverItem.get().getData();
			if(dragged != null && over != null){
				for(int i = topIndex; i < rowLimit && i < itemCount; i++) {
					GridItem item = grid.getItem(i);
					if(!isDummy(item)) {
						if(insertMarkItem.get() == item){
							if(viewer.isMoveRowAllowed(dragged.getRowId().getId(), over.getRowId().getId())){
								// The mark sits one pixel above the row, or at its bottom edge. It
								// is centred on that line: markY 100 with markHeight 4 gives a
								// band from 98 to 102, which is also the clipping area.
								int markY = grid.isInsertMarkBefore() ? y - 1 : y + item.getHeight();
								IRenderer insertMarkRenderer = grid.getInsertMarkRenderer();
								int markHeight = insertMarkRenderer.computeSize(gc, -1, -1, draggedItem.get()).y;
								gc.setClipping(0, markY - markHeight / 2, clientAreaWidth, markHeight);
								insertMarkRenderer.setBounds(0, markY - markHeight / 2, clientAreaWidth, markHeight);
								insertMarkRenderer.paint(gc, draggedItem.get());
							}
							return;
						}
						y += item.getHeight() + 1;
					}
					else {
						rowLimit++;
					}
				}
			}
		}
	}

	/**
	 * Finds the y just past the last painted row, then tiles empty row headers down to the client
	 * height. For example, header 20 and three rows of height 18 give 20 + 3 × 19 = 77; with
	 * itemHeight 19 and height 120, headers land at 77, 96 and 115.
	 */
	private void paintEmpty(PaintEvent e) {
		if(emptyRowHeaderRenderer != null) {
			Grid grid = viewer.getControl();
			int rowLimit = topIndex + visRowsCount;
			int heigh = headerHeight;
			for(int i = topIndex; i < rowLimit && i < itemCount; i++) {
				GridItem item = grid.getItem(i);
				if(!isDummy(item)) {
					heigh += item.getHeight() + 1;
				}
				else {
					rowLimit++;
				}
			}
			e.gc.setLineWidth(1);
			for(int i = heigh; i <= clientAreaHeight; i += itemHeight) {
				emptyRowHeaderRenderer.setBounds(0, i, rowHeaderWidth, itemHeight);
				emptyRowHeaderRenderer.paint(e.gc, grid);
			}
		}
	}

	/**
	 * Paints the empty-table message centered in the Table UI.
	 */
	private void paintEmptyMessage() {
		if(shouldPaintEmptyMessage()) {
			final String message = getEmptyMessage();
			// Horizontal centring ignores the row header: client width 400, header 40 and text
			// width 100 give x = 40 + (360 - 100) / 2 = 170.
			final int width = clientAreaWidth - rowHeaderWidth;
			// Vertical centring uses client height plus header height: 200 + 20 with text height
			// 16 gives y = 102.
			final int height = clientAreaHeight + headerHeight;
			// The message is shortened to the width available beside the row header.
			final String messageToDisplay = McUtils.getShortString(gc, message, width);
			final Point textExtent = gc.textExtent(messageToDisplay);
			gc.setForeground(viewer.getDefaultForegroundColor());
			final int x = rowHeaderWidth + (width - textExtent.x) / 2;
			final int y = (height - textExtent.y) / 2;
			gc.drawText(messageToDisplay, x, y, true);
		}
	}

	/**
	 * Checks if it is required to show a message or not
	 *
	 * @return true if it is to be shown else false
	 */
	private boolean shouldPaintEmptyMessage() {
		return isEmptyManualSearchFilter();
	}

	/**
	 * Checks if an empty Table UI be present, for a Manual Search Filter
	 *
	 * @return true if an empty Table is present else false
	 */
	private boolean isEmptyManualSearchFilter() {
		// The message shows only when the model enables it and holds no records.
		if(viewer.getModel().isDefined() && viewer.getModel().get().showEmptyTableMessage()) {
			if(viewer.getModel().get().getRecordCount() == 0) return true;
		}
		return false;
	}

	/**
	 * Returns the message that is to be displayed
	 *
	 * @return the message that has to be displayed in the Table UI
	 */
	private String getEmptyMessage() {
		if(viewer.getModel().isDefined() && viewer.getModel().get().showEmptyTableMessage()) {
			return McUITexts.emptyManualSearchFilterMessage().asString();
		}
		return "";
	}

	/**
	 * Emptying the background cache here means cells that share a state share one colour only
	 * within a single closed pass.
	 */
	private void postPaint(Layer layer) {
		if(layer == Layer.CLOSED) {
			closedBackgrouds.clear();
		}
	}

	/**
	 * Cells with a styled background always get a freshly computed colour and are never cached,
	 * since their colour also depends on the style. All other cells reuse the colour cached for
	 * their integer state.
	 */
	private RGB getClosedBackground(McCellState state) {
		RGB bgColor = null;
		int stateInt = state.getCellState();
		MiWidgetStyle cellStyle = state.getCellStyle();
		if(cellStyle.getBackgroundColor().isDefined()) {
			bgColor = McTableStyle.getInstance().getCellBackgroundColor(state);
		}
		else if(closedBackgrouds.containsKey(stateInt)) {
			bgColor = closedBackgrouds.get(stateInt);
		}
		else {
			bgColor = McTableStyle.getInstance().getCellBackgroundColor(state);
			closedBackgrouds.put(stateInt, bgColor);
		}
		return bgColor;
	}

	/**
	 * Returns null for cells whose style defines a background. Otherwise the border colour is
	 * computed once per integer state and kept.
	 */
	private RGB getVBorder(McCellState state) {
		RGB vbColor = null;
		int stateInt = state.getCellState();
		if(!state.getCellStyle().getBackgroundColor().isDefined()) {
			if(verticalBorders.containsKey(stateInt)) {
				vbColor = verticalBorders.get(stateInt);
			}
			else {
				vbColor = McTableStyle.getInstance().getCellBorderColor(SWT.VERTICAL, state);
				verticalBorders.put(stateInt, vbColor);
			}
		}
		return vbColor;
	}

	/**
	 * Builds a fresh state each call. Without a record, a defined row and column id, or a basic
	 * widget cell model, the state keeps only the invalid, waiting, active and hover settings. A
	 * cell is current only when it is in the current row and its column id matches the current
	 * column. The editor state is set only for the current cell, with an active editor and no
	 * waiting. Text models also supply the invalid flag and default alignment.
	 */
	private McCellState getCellState(GridItem item, GridColumn column) {
		McCellState cellState = new McCellState();
		cellState.setInvalid(false);
		cellState.setWaitingState(waiting);
		cellState.setActivePaneState(active);
		if(item != null && column != null) {
			MiTableWidgetRecord tableRecord = (MiTableWidgetRecord) item.getData();
			cellState.setMouseHovering(hoveringItem.isDefined() && item.equals(hoveringItem.get()));
			if(tableRecord != null) {
				MiIdentifier itemId = tableRecord.getRowId().getId();
				MiIdentifier columnId = (MiIdentifier) column.getData(McKeyConstants.COLUMN_ID_KEY);
				if(itemId.isDefined() && columnId.isDefined() && tableRecord.hasCellModel(columnId)) {
					MiOpt<?> cellModelOpt = tableRecord.getCellModel(columnId);
					if(cellModelOpt.isDefined() && cellModelOpt.get() instanceof MiBasicWidgetModel) {
						MiBasicWidgetModel cellModel = (MiBasicWidgetModel) cellModelOpt.get();
						if(cellModel != null) {
							boolean closed = cellModel.isClosed();
							boolean currRow = currentRow.isDefined() && currentRow.compareTo(itemId) == 0;
							boolean currCell = currRow && currentColumn.compareTo(columnId) == 0;
							boolean currentCellEditorActive = cellEditorActive && currCell;
							cellState.setCellStyle(cellModel.getWidgetStyle());
							cellState.setCurrentRow(currRow);
							cellState.setCurrentCell(currCell);
							cellState.setEditorState(currentCellEditorActive && !waiting);
							cellState.setEditableState(!closed);
							cellState.setSelected(tableRecord.isCellSelected(columnId));
							cellState.setMandatory(cellModel.isMandatory());
							if(cellModel instanceof MiTextWidgetModel) {
								MiTextWidgetModel textModel = (MiTextWidgetModel) cellModel;
								cellState.setInvalid(!textModel.isValueValid());
								cellState.setDefaultAlignment(textModel.getDefaultTextAlignment().convertToSwtAlignment());
							}
						}
					}
				}
			}
		}
		return cellState;
	}

	private McCellState getRowHeaderState(GridItem item) {
		McCellState rowHeaderState = new McCellState();
		rowHeaderState.setActivePaneState(active);
		rowHeaderState.setEditableState(false);
		// A null item stands for the whole table, so selection is taken from isAllSelected.
		rowHeaderState.setSelected(item == null ? viewer.isAllSelected() : viewer.isSelected(item));
		if(item != null) {
			MiTableWidgetRecord tableRecord = (MiTableWidgetRecord) item.getData();
			if(tableRecord != null) {
				MiIdentifier itemId = tableRecord.getRowId().getId();
				// Hover and current-row flags are set only for rows with a defined id.
				if(itemId.isDefined()) {
					rowHeaderState.setMouseHovering(hoveringItem.isDefined() && item.equals(hoveringItem.get()));
					rowHeaderState.setCurrentRow(currentRow.isDefined() && itemId.compareTo(currentRow) == 0);
				}
			}
		}

		return rowHeaderState;
	}

	/**
	 * Turns on dummy-row detection in isDummy; when false, every row is painted.
	 */
	public void setTree(boolean tree) {
		this.tree = tree;

	}

	public void clearState() {
		states.clear();
	}
}
