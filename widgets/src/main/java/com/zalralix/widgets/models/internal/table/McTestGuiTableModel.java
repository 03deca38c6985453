/*
 * Serves a table widget from its own copy of a record array. Sorting a column or moving a row
 * reorders that array in place, and each change fires ALL_ROWS_CHANGED, COLUMNS_CHANGED or
 * WAITING_STATE_CHANGED. Sorting hands an McTestModelComparator to Arrays.sort: clicking the sort
 * column again flips between ascending and descending, while a new column first restores row-id
 * order. A private listener is attached to every record, and in tree mode to every descendant, so
 * that waiting and expand or collapse changes on records reach the model's own listeners. Page
 * size, total row count and most focus and selection queries answer with fixed values.
 */
package com.zalralix.widgets.models.internal.table;

import com.zalralix.widgets.models.table.MeTableSortOrder;
import com.zalralix.ui.style.MeTableRowHeightMode;
import com.zalralix.ui.style.MeTreeTableExpandLevel;
import com.zalralix.ui.table.McCell;
import com.zalralix.ui.table.MeSelectionMode;
import com.zalralix.ui.table.MeTraverseDirection;
import com.zalralix.ui.table.MeTraverseMode;
import com.zalralix.ui.table.MiTableCell;
import com.zalralix.util.McIdentifier;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.listener.McAbstractChangeId;
import com.zalralix.util.listener.McObserved;
import com.zalralix.util.listener.MiChange;
import com.zalralix.util.listener.MiListener;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiCollection;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiMap;
import com.zalralix.widgets.focus.MeInternalWidgetFocusType;
import com.zalralix.widgets.focus.MiInternalWidgetFocusModel;
import com.zalralix.widgets.models.MiBasicWidgetModel;
import com.zalralix.widgets.models.combo.McComboPickerWidgetModel;
import com.zalralix.widgets.models.table.MiTableWidgetColumnModel;
import com.zalralix.widgets.models.table.MiTableWidgetColumnsEditorModel;
import com.zalralix.widgets.models.table.MiTableWidgetModel;
import com.zalralix.widgets.models.table.MiTableWidgetRecord;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * Table model over a fixed in-memory array of records, with sorting, column hiding and moving, row
 * moving and a waiting flag. It keeps no cell selection, so plain presses and drags are ignored;
 * the modifier selections, getSelection, traversal, the former current cell, the columns editor
 * and the instant expansion lists throw not-supported.
 */
public class McTestGuiTableModel extends McObserved implements MiTableWidgetModel {

	/**
	 * The caller's list is kept, not copied, so hideColumn and moveColumn change it for the caller
	 * too; the same list backs both the visible and the gross column views.
	 */
	private final MiList<MiTableWidgetColumnModel> columns;
	/**
	 * Has the same length as the array given to the constructor; sortColumn and moveRow reorder it
	 * in place and nothing resizes it.
	 */
	private final MiTableWidgetRecord<?>[] data;
	/**
	 * Decides whether record listeners are also attached to child records, recursively, and is
	 * reported by isTree.
	 */
	private final boolean isTreeStructureEnabled;

	private boolean closedState;

	/**
	 * Starts on the row id column in ascending order, which is the order
	 * restoreDefaultSortingOrder sorts the records back into.
	 */
	private MiIdentifier sortedColumnId;

	private MeTableSortOrder sortingOrder;

	/**
	 * Fixed at construction and returned by getCurrentColumn; no method changes it afterwards.
	 */
	private final MiIdentifier selectedColumnId;
	/**
	 * Stays NO_SELECTION unless copied from another model, since no method in this class assigns
	 * it; getCurrentRow maps NO_SELECTION to none.
	 */
	private int selectedRow = NO_SELECTION;

	private static final int NO_SELECTION = -1;

	/**
	 * A fresh identifier per model; when the comparator is asked for this column it sorts by
	 * record row ids instead of cell values.
	 */
	private final MiIdentifier rowIdColumn = new McIdentifier();

	final Map<McAbstractChangeId<?>, MiChange> chs = new HashMap<>();

	/**
	 * getTotalRowCount reports this fixed total whatever the number of records held.
	 */
	private static final int TOTAL_ROW_COUNT = 10;
	/**
	 * Holds the last offset handed to setPageOffset; it does not shift which record getRecord
	 * returns for an index.
	 */
	private int rowOffset = 0;
	protected final static int DEFAULT_PAGE_SIZE = 5;
	private MeTraverseMode traverseMode = MeTraverseMode.WALL;
	/**
	 * Starts undefined and is replaced as given by setCurrentCell; traverse never moves it.
	 */
	private MiTableCell currentCell = McCell.undefined();

	/**
	 * Created once by initRowListener, and the one instance is added to every record of this
	 * model.
	 */
	private MtTableRecordListener rowListener;

	private boolean waiting;

	/**
	 * Builds a flat table, so child records get no listener.
	 */
	public McTestGuiTableModel(final MiList<MiTableWidgetColumnModel> c, final MiTableWidgetRecord<?>[] dataToUse) {
		this(c, dataToUse, false);
	}

	/**
	 * Shares the source's column list and record array, so sorting or moving rows through either
	 * model reorders both. The copy gets its own row id column and its sort column starts there,
	 * while the sort order, selection and closed flag are taken from the source.
	 */
	@edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "FCBL_FIELD_COULD_BE_LOCAL", justification = "We don't care too much about test models")
	public McTestGuiTableModel(final McTestGuiTableModel tableModel) {

		this.columns = tableModel.columns;
		this.data = tableModel.data;
		this.isTreeStructureEnabled = tableModel.isTreeStructureEnabled;

		this.selectedColumnId = tableModel.selectedColumnId;

		this.sortedColumnId = getRowIdColumn();

		this.sortingOrder = tableModel.sortingOrder;

		this.closedState = tableModel.closedState;

		this.selectedRow = tableModel.selectedRow;

		// Adds this model's own listener to the same records, so record changes now reach both the
		// source and the copy.
		initRowListener();
	}

	/**
	 * Copies the array so that sorting and row moves never reorder the caller's array; the records
	 * themselves are shared, not copied.
	 */
	@edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "PCOA_PARTIALLY_CONSTRUCTED_OBJECT_ACCESS", justification = "We don't care too much about test models")
	public McTestGuiTableModel(final MiList<MiTableWidgetColumnModel> c, final MiTableWidgetRecord<?>[] dataToUse, final boolean enableTreeStructure) {
		this.columns = c;
		this.data = new MiTableWidgetRecord[dataToUse.length];
		for (int i = 0; i < dataToUse.length; i++) {
			this.data[i] = dataToUse[i];
		}
		this.isTreeStructureEnabled = enableTreeStructure;

		this.selectedColumnId = rowIdColumn;

		this.sortedColumnId = getRowIdColumn();

		this.sortingOrder = MeTableSortOrder.ASCENDING;

		initRowListener();
		fireSimpleChanged(MiTableWidgetModel.ALL_ROWS_CHANGED);
	}

	private void initRowListener() {
		// Creates the listener only on the first call, so later calls reuse the same instance.
		if (rowListener == null) {
			rowListener = new MtTableRecordListener();
		}
		addListenerToChildren(data, rowListener);
	}

	/**
	 * Walks the records depth first: in tree mode each record's children are visited before its
	 * next sibling, so every node in the tree gets the same listener.
	 */
	private void addListenerToChildren(final MiTableWidgetRecord[] records, final MiListener savedRowListener) {
		for (final MiTableWidgetRecord tableRecord : records) {
			tableRecord.addListener(savedRowListener);
			if (isTreeStructureEnabled) {
				addListenerToChildren(tableRecord.getChildren(), savedRowListener);
			}
		}
	}

	@Override
	public Iterable<MiTableWidgetColumnModel> getVisibleColumns() {
		return columns;
	}

	@Override
	public Iterable<MiTableWidgetColumnModel> getGrossColumns() {
		// Gross and visible columns are the same list, so a hidden column is gone from both views.
		return getVisibleColumns();
	}

	@Override
	public MiOpt<MiTableWidgetColumnModel> getPickerColumn() {
		return McOpt.none();
	}

	@Override
	public void hideColumn(final MiTableWidgetColumnModel column) {
		// Removes from the shared list itself; COLUMNS_CHANGED is fired without checking whether
		// anything was removed.
		columns.removeTS(column);
		fireSimpleChanged(MiTableWidgetModel.COLUMNS_CHANGED);
	}

	@Override
	public MiOpt<Integer> getCurrentRow() {
		final MiOpt<Integer> result;
		if (selectedRow != NO_SELECTION) {
			result = McOpt.opt(selectedRow);
		} else {
			result = McOpt.none();
		}
		return result;
	}

	@Override
	public MiTableWidgetRecord<?>[] createData() {
		MiTableWidgetRecord<?>[] newData = null;
		// A new array over the same records: reordering it leaves the model's order alone, but the
		// records are not copied.
		newData = new MiTableWidgetRecord[data.length];
		for (int i = 0; i < data.length; i++) {
			newData[i] = data[i];
		}
		return newData;
	}

	@Override
	public boolean isTree() {
		return this.isTreeStructureEnabled;
	}

	public void setClosed(final boolean closed) {
		this.closedState = closed;
	}

	@Override
	public void sortColumn(final MiIdentifier columnId) {
		if (this.sortedColumnId.equalsTS(columnId)) {
			switch (this.sortingOrder) {
			case ASCENDING:
				sortingOrder = MeTableSortOrder.DESCENDING;
				break;
			case DESCENDING:
				sortingOrder = MeTableSortOrder.ASCENDING;
				break;
			// An order that is neither ascending nor descending stays NONE, which the check below
			// turns into a reset to row-id order.
			default:
				sortingOrder = MeTableSortOrder.NONE;
			}
		} else {
			// Arrays.sort on objects is stable, so resetting to row-id order first means rows with
			// equal values in the new column keep row-id order.
			restoreDefaultSortingOrder();
			this.sortedColumnId = columnId;
			this.sortingOrder = MeTableSortOrder.ASCENDING;
		}
		if (MeTableSortOrder.NONE == this.sortingOrder) {
			restoreDefaultSortingOrder();
		} else {
			// Descending uses the same comparator with its result negated, and the rows are
			// reordered in the model's array, not in a view.
			final McTestModelComparator comparator = new McTestModelComparator(this, this.sortingOrder, columnId);
			Arrays.sort(this.data, comparator);
		}
		fireSimpleChanged(MiTableWidgetModel.ALL_ROWS_CHANGED);
	}

	/**
	 * Sorts ascending by record row id; sortedColumnId and sortingOrder are left as they are, so
	 * callers must set them.
	 */
	private void restoreDefaultSortingOrder() {
		final McTestModelComparator comparator = new McTestModelComparator(this, MeTableSortOrder.ASCENDING, getRowIdColumn());
		Arrays.sort(this.data, comparator);

	}

	@Override
	public MiIdentifier getCurrentColumn() {
		return selectedColumnId;
	}

	@Override
	public MiIdentifier getSortColumnId() {
		return this.sortedColumnId;
	}

	@Override
	public MeTableSortOrder getSortOrder() {
		return this.sortingOrder;
	}

	@Override
	public boolean isDefaultSorting() {
		return true;
	}

	@Override
	public int getRowCount() {
		return data.length;
	}

	@Override
	public MiIdentifier getRowIdColumn() {
		return rowIdColumn;
	}

	@Override
	public boolean hasFocus() {
		return true;
	}

	@Override
	public MiOpt<MiIdentifier> getModelVisualColumnId(final int idx) {
		return getColumnModelId(getVisibleColumns(), idx);
	}

	@Override
	public MiOpt<MiIdentifier> getModelAvailableColumnId(final int idx) {
		return getColumnModelId(getGrossColumns(), idx);
	}

	/**
	 * Copies the columns into a list so they can be indexed. An index below zero, or at or past
	 * the column count, gives none: with three columns, index 3 or -1 yields none.
	 */
	private MiOpt<MiIdentifier> getColumnModelId(final Iterable<MiTableWidgetColumnModel> iterable, final int index) {
		MiOpt<MiIdentifier> columnIdPtr = McOpt.none();
		final MiList<MiTableWidgetColumnModel> columnsList = McTypeSafe.createArrayList();
		for (final Iterator<MiTableWidgetColumnModel> iterator = iterable.iterator(); iterator.hasNext();) {
			final MiTableWidgetColumnModel column = iterator.next();
			columnsList.add(column);

		}
		if (index >= 0 && index < columnsList.size()) {
			columnIdPtr = McOpt.opt(columnsList.get(index).getId());
		}
		return columnIdPtr;
	}

	@Override
	public boolean isInWaitingState() {
		return waiting;
	}

	public void setWaiting(final boolean waiting) {
		// Fires only on a real change, so setting the same value twice notifies once.
		if (this.waiting != waiting) {
			this.waiting = waiting;
			fireSimpleChanged(MiTableWidgetModel.WAITING_STATE_CHANGED);
		}
	}

	@Override
	public String getId() {
		return "";
	}

	@Override
	public McComboPickerWidgetModel getNumberPerPageChooser() {
		// A fresh chooser is built on each call, so a choice made in one is not seen by the next,
		// and the page size stays DEFAULT_PAGE_SIZE.
		final McComboPickerWidgetModel showNumberModel = new McComboPickerWidgetModel();
		showNumberModel.setItems(new String[] { "10", "25", "50", "100" });
		return showNumberModel;
	}

	@Override
	public int getRowOffset() {
		return rowOffset;
	}

	@Override
	public MiOpt<Integer> getTotalRowCount() {
		return McOpt.opt(TOTAL_ROW_COUNT);
	}

	@Override
	public MiMap<MiTableCell, Integer> getCellsColumnSpan() {
		return McTypeSafe.emptyMap();
	}

	@Override
	public void setPageOffset(final int offset, final int row) {
		// The row argument is ignored; only the offset is kept.
		this.rowOffset = offset;
		System.out.println("setPageOffset(" + offset + ")");
		// The page is there at once: a model that is not waiting tells its widgets so.
		fireSimpleChanged(MiTableWidgetModel.WAITING_STATE_CHANGED);
	}

	@Override
	public int getPageSize() {
		return DEFAULT_PAGE_SIZE;
	}

	@Override
	public boolean canRevertSorting() {
		return false;
	}

	@Override
	public void requestFocus() {
		// NOP
	}

	@Override
	public void selectionChanged() {
		// NOP

	}

	public void fireAllRowChanged() {
		fireSimpleChanged(ALL_ROWS_CHANGED);
	}

	@Override
	public String toString() {
		return "McTestGuiTableModel{" +
				"columns=" + columns +
				'}';
	}

	/**
	 * Forwards waiting-state changes and row expansions from the records; any other record change
	 * is not re-fired by the model.
	 */
	private class MtTableRecordListener implements MiListener {

		@Override
		public void changed(final Map<McAbstractChangeId<?>, MiChange> changes) {
			// The waiting change is re-fired on its own, while an expand or collapse forwards the
			// record's whole change map, including any other changes in it.
			if (WAITING_STATE_CHANGED.isInMap(changes)) {
				fireSimpleChanged(WAITING_STATE_CHANGED);
			}
			if (ROWS_RANGE_EXPANDED.isInMap(changes) || ROWS_RANGE_COLLAPSED.isInMap(changes)) {
				fireChanged(changes);
			}
		}

	}

	@Override
	public boolean isDragAndDropEnabled() {
		return true;
	}

	@Override
	public int getRowHeight() {
		return 3;
	}

	@Override
	public MeTableRowHeightMode getRowHeightMode() {
		return MeTableRowHeightMode.ALL_MULTILINE;
	}

	@Override
	public MiTableWidgetRecord[] createTotalsData() {
		return new MiTableWidgetRecord[0];
	}

	@Override
	public void moveColumn(final MiIdentifier columnId, final int columnPoisition) {
		// The position is an index into the list after the column has been removed: moving A to 2
		// in [A, B, C] gives [B, C, A]. If no column matches, nothing moves but COLUMNS_CHANGED
		// still fires.
		for (final ListIterator<MiTableWidgetColumnModel> li = columns.listIterator(); li.hasNext();) {
			final MiTableWidgetColumnModel currentColumn = li.next();
			if (currentColumn.getId().equalsTS(columnId)) {
				li.remove();
				columns.add(columnPoisition, currentColumn);
				// the list was modified outside the iterator, so stop iterating
				break;
			}
		}
		fireSimpleChanged(MiTableWidgetModel.COLUMNS_CHANGED);
	}

	@Override
	public MiTableWidgetColumnsEditorModel getColumnsEditor() {
		throw McError.createNotSupported();
	}

	@Override
	public void expandToLevel(final MeTreeTableExpandLevel level, final boolean isArrowKeysSelection) {
		// NOP

	}

	@Override
	public MeTreeTableExpandLevel getExpandLevel() {
		// Reports all levels as expanded, while expandToLevel ignores requests.
		return MeTreeTableExpandLevel.ALL_LEVELS;
	}

	@Override
	public MiList<Integer> getInstantlyCollapsed() {
		throw McError.createNotSupported();
	}

	@Override
	public MiList<Integer> getInstantlyExpanded() {
		throw McError.createNotSupported();
	}

	@Override
	public boolean isFilter() {
		return false;
	}

	@Override
	public boolean showEmptyTableMessage() {
		return false;
	}

	@Override
	public boolean isNavigationAllowed() {
		return true;
	}

	/**
	 * The sample keeps no cell selection: presses, drags and select-all leave it empty.
	 */
	@Override
	public void select(final MiIdentifier item, final MiIdentifier column) {
	}

	@Override
	public void setSelectionStartPoint(final MiIdentifier item, final MiIdentifier column, final boolean additionalArea) {
	}

	@Override
	public boolean hasSelection() {
		return false;
	}

	@Override
	public void resetSelection() {
	}

	@Override
	public boolean isAllSelected() {
		return false;
	}

	@Override
	public boolean isColumnSelected(final MiIdentifier column) {
		return false;
	}

	@Override
	public void selectToColumn(final MiIdentifier column) {
		throw McError.createNotSupported();

	}

	@Override
	public void selectToRecord(final MiIdentifier item) {
		throw McError.createNotSupported();
	}

	@Override
	public boolean isFocusInSearchRow() {
		return false;
	}

	@Override
	public String getSelection() {
		throw McError.createNotSupported();
	}

	@Override
	public MiOpt<MiInternalWidgetFocusModel> getFocusControlModel(final MeInternalWidgetFocusType type, final MiKey internalControlName) {
		return McOpt.none();
	}

	@Override
	public MiTableCell getCurrentCell() {
		return currentCell;
	}

	@Override
	public MiTableCell getFormerCurrentCell() {
		throw McError.createNotSupported();
	}

	/**
	 * The sample keeps its current cell: Tab, Escape and the arrows move nothing.
	 */
	@Override
	public void traverse(final MeTraverseDirection direction) {
	}

	@Override
	public void setTraverseMode(final MeTraverseMode mode) {
		traverseMode = mode;
	}

	@Override
	public MeTraverseMode getTraverseMode() {
		return traverseMode;
	}

	@Override
	public boolean isAdvancedSearch() {
		return false;
	}

	@Override
	public boolean isMultiSelectSearch() {
		return false;
	}

	@Override
	public boolean isTotals() {
		return false;
	}

	/**
	 * Only top-level rows move.
	 */
	@Override
	public boolean isMoveRowAllowed(final MiIdentifier source, final MiIdentifier target) {
		// indexOfRow searches only the top-level array, so a child row id gives -1 and the move is
		// refused.
		return indexOfRow(source) >= 0 && indexOfRow(target) >= 0;
	}

	/**
	 * The top-level row takes the target row's place, so it lands where the insert mark showed:
	 * after the target when moved down, before it when moved up.
	 */
	@Override
	public void moveRow(final MiIdentifier source, final MiIdentifier target) {
		// Works on a list copy and writes it back into the same array, whose length is unchanged.
		final List<MiTableWidgetRecord<?>> rows = new ArrayList<>(Arrays.asList(data));
		// The target index is taken before the source is removed, which places the row after the
		// target when moving down. In [r0, r1, r2, r3], moving r1 onto r3 gives [r0, r2, r3, r1],
		// while moving r3 onto r1 gives [r0, r3, r1, r2].
		final int targetIndex = indexOfRow(target);
		// Both ids must be found, as isMoveRowAllowed checks; an index of -1 makes the list throw
		// IndexOutOfBoundsException.
		rows.add(targetIndex, rows.remove(indexOfRow(source)));
		rows.toArray(data);
		fireSimpleChanged(MiTableWidgetModel.ALL_ROWS_CHANGED);
	}

	/**
	 * Scans the top-level records in order comparing row ids with equalsTS; returns the first
	 * match, or -1 when none matches or the array is empty.
	 */
	private int indexOfRow(final MiIdentifier rowId) {
		for (int i = 0; i < data.length; i++) {
			if (data[i].getRowId().getId().equalsTS(rowId)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public void select(final MeSelectionMode mode) {
	}

	@Override
	public void reverseColumnSelection(final MiIdentifier column) {
		throw McError.createNotSupported();
	}

	@Override
	public boolean isSearchRowDirty() {
		return false;
	}

	@Override
	public void clearSearchRow() {
		// NOP
	}

	@Override
	public MiTableWidgetRecord getRecord(final int index) {
		// The index is into the current, possibly sorted or moved, order; an index outside the
		// array throws ArrayIndexOutOfBoundsException.
		return data[index];
	}

	@Override
	public int getRecordCount() {
		return data.length;
	}

	@Override
	public MiCollection<MiTableWidgetRecord> getRecords() {
		// Builds a new list on each call, in the current row order.
		final MiList<MiTableWidgetRecord> list = McTypeSafe.createArrayList();
		list.addAll(Arrays.asList(data));
		return list;
	}

	@Override
	public void setCurrentCell(final MiTableCell cell, final boolean isDelay) {
		// isDelay is ignored; the cell is stored at once.
		currentCell = cell;
	}

	@Override
	public MiBasicWidgetModel getEditorModel() {
		return null;
	}

	@Override
	public MiOpt<MiTableWidgetColumnModel> getColumnModel(final MiIdentifier columnId) {
		// Searches only the visible columns, so a hidden column yields none; ids match when
		// compareTo returns zero, not through equalsTS.
		for (final MiTableWidgetColumnModel widgetColumn : getVisibleColumns()) {
			if (widgetColumn.getId().compareTo(columnId) == 0) {
				return McOpt.opt(widgetColumn);
			}
		}
		return McOpt.none();
	}

	@Override
	public boolean isFocusInPaneControl() {
		return false;
	}

}
