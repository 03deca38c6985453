/*
 * Model behind a table widget, split by its own section markers into startup flags, current cell,
 * column editing, record retrieval, paging, tree expansion and selection. It is observable and
 * declares the change ids for table events. Columns and rows are addressed by MiIdentifier, and
 * visual or available columns by int index. Results that may be absent come back as MiOpt.
 * McTestValuePickerGroupModel reads createData once in its constructor, filters with
 * getVisibleColumns, and forwards the record getters unchanged.
 */
package com.zalralix.widgets.models.table;

import com.zalralix.ui.style.MeTableRowHeightMode;
import com.zalralix.ui.style.MeTreeTableExpandLevel;
import com.zalralix.ui.table.MeSelectionMode;
import com.zalralix.ui.table.MeTraverseDirection;
import com.zalralix.ui.table.MeTraverseMode;
import com.zalralix.ui.table.MiTableCell;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.listener.McRangeChangeId;
import com.zalralix.util.listener.McSimpleChangeId;
import com.zalralix.util.listener.McValueChangeId;
import com.zalralix.util.listener.MiObserved;
import com.zalralix.util.typesafe.MiCollection;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiMap;
import com.zalralix.widgets.focus.MeInternalWidgetFocusType;
import com.zalralix.widgets.focus.MiInternalWidgetFocusModel;
import com.zalralix.widgets.models.MiBasicWidgetModel;
import com.zalralix.widgets.models.valuepicker.MiValuePickerWidgetModel;

public interface MiTableWidgetModel extends MiObserved {

	/**
	 * Every event id is one static instance shared by all implementations; simple ids carry only a
	 * description string.
	 */
	public static final McSimpleChangeId ALL_ROWS_CHANGED = new McSimpleChangeId("All rows changed.");
	public static final McSimpleChangeId START_CELL_EDITOR = new McSimpleChangeId("Start a cell editor.");
	public static final McSimpleChangeId CANCEL_CELL_EDITOR = new McSimpleChangeId("Cancel a cell editor.");
	/**
	 * ROWS_CHANGED, ROWS_RANGE_EXPANDED and ROWS_RANGE_COLLAPSED are range ids typed by Integer,
	 * the same type as the int row positions used by getRecord.
	 */
	public static final McRangeChangeId<Integer> ROWS_CHANGED = new McRangeChangeId<Integer>("Rows changed.");
	public static final McSimpleChangeId CURRENT_CELL_CHANGED = new McSimpleChangeId("A current cell in pane gui changed.");
	public static final McSimpleChangeId WAITING_STATE_CHANGED = new McSimpleChangeId("Waiting state changed");
	public static final McSimpleChangeId READ_ONLY_STATE_CHANGED = new McSimpleChangeId("Read-only state changed");
	public static final McSimpleChangeId COLUMNS_CHANGED = new McSimpleChangeId("The columns have changed.");
	public static final McSimpleChangeId RESTRICTION_UPDATED = new McSimpleChangeId("The search restriction was updated.");
	public static final McSimpleChangeId RETRIEVE_FOCUS = new McSimpleChangeId("Focus lost.");
	public static final McSimpleChangeId APPLY_FOCUS = new McSimpleChangeId("Focus gained.");
	public static final McRangeChangeId<Integer> ROWS_RANGE_EXPANDED = new McRangeChangeId<Integer>("Range of rows expanded.");
	public static final McRangeChangeId<Integer> ROWS_RANGE_COLLAPSED = new McRangeChangeId<Integer>("Range of rows collapsed.");
	public static final McSimpleChangeId EXPANDED_TO_LEVEL = new McSimpleChangeId("Tree expanded to level.");
	public static final McSimpleChangeId ALL_ROWS_EXPANDED = new McSimpleChangeId("All tree nodes expanded.");
	/**
	 * Changed when the sorted column has changed.
	 */
	public static final McSimpleChangeId SORT_COLUMN_CHANGED = new McSimpleChangeId("The sorted column has changed.");

	public static final McSimpleChangeId SELECTION_CHANGED = new McSimpleChangeId("The selection has changed.");

	/**
	 * This value id is typed by MiTableCell, the type that getCurrentCell and setCurrentCell use.
	 */
	public static final McValueChangeId<MiTableCell> FOCUSED_CELL_CHANGED = new McValueChangeId<MiTableCell>("The focused cell has changed");
	/**
	 * Sends select text command to the editor, hence please make sure that selection has been moved out of boolean editor
	 * before this event is fired
	 */
	public static final McSimpleChangeId SELECT_TEXT_IN_EDITOR = new McSimpleChangeId("Select text in the editor.");

	/* Startup */
	boolean isFilter();

	boolean showEmptyTableMessage();

	/* Current */

	boolean isAdvancedSearch();

	boolean isMultiSelectSearch();

	boolean isTotals();

	/**
	 * The current row is optional, so callers must check isDefined before get.
	 */
	MiOpt<Integer> getCurrentRow();

	MiIdentifier getCurrentColumn();

	MiTableCell getCurrentCell();

	void setCurrentCell(MiTableCell value, boolean select);

	MiTableCell getFormerCurrentCell();

	/* Editing */

	MiBasicWidgetModel getEditorModel();

	/**
	 * Lookup by identifier returns MiOpt, so an unknown id can come back undefined instead of
	 * failing.
	 */
	MiOpt<MiTableWidgetColumnModel> getColumnModel(MiIdentifier columnId);

	/**
	 * The value picker's pickValue takes the first visible column of the first group as the source
	 * of the picked text, so that group's table needs at least one visible column.
	 */
	Iterable<MiTableWidgetColumnModel> getVisibleColumns();

	void moveColumn(MiIdentifier columnId, int newIndex);

	void hideColumn(MiTableWidgetColumnModel columnModel);

	MiTableWidgetColumnsEditorModel getColumnsEditor();

	Iterable<MiTableWidgetColumnModel> getGrossColumns();

	MiOpt<MiTableWidgetColumnModel> getPickerColumn();

	/* Retrieval */

	MiTableWidgetRecord[] createData();

	MiTableWidgetRecord[] createTotalsData();

	/**
	 * These three getters are what McTestValuePickerGroupModel forwards unchanged; its filtered
	 * rows come from createData instead.
	 */
	MiTableWidgetRecord getRecord(int pos);

	MiCollection<MiTableWidgetRecord> getRecords();

	int getRecordCount();

	/** The total number of rows with data in the pane */
	int getRowCount();

	boolean isTree();

	void sortColumn(MiIdentifier sortColumn);

	MiIdentifier getSortColumnId();

	MeTableSortOrder getSortOrder();

	boolean isDefaultSorting();

	/**
	 * The id column used for row id.
	 */
	MiIdentifier getRowIdColumn();

	boolean hasFocus();

	/**
	 * Both map an int column position to an optional id, so a position with no column can come
	 * back undefined.
	 */
	MiOpt<MiIdentifier> getModelVisualColumnId(int columnIndex);

	MiOpt<MiIdentifier> getModelAvailableColumnId(int pos);

	boolean isInWaitingState();

	String getId();

	/* Paging */
	int getRowOffset();

	/** The total number of rows in the record set */
	MiOpt<Integer> getTotalRowCount();

	MiMap<MiTableCell, Integer> getCellsColumnSpan();

	void setPageOffset(int rowOffset, int max);

	int getPageSize();

	/**
	 * The chooser is itself a MiValuePickerWidgetModel, the interface McTestValuePickerModel
	 * implements.
	 */
	MiValuePickerWidgetModel getNumberPerPageChooser();

	boolean canRevertSorting();

	void requestFocus();

	void selectionChanged();

	/**
	 * Takes the same row and new-previous-row ids as moveRow, so a move can be checked before it
	 * is made.
	 */
	boolean isMoveRowAllowed(MiIdentifier rowId, MiIdentifier newPreviousRowId);

	void moveRow(MiIdentifier rowId, MiIdentifier newPreviousRowId);

	boolean isDragAndDropEnabled();

	MeTableRowHeightMode getRowHeightMode();

	int getRowHeight();

	void expandToLevel(MeTreeTableExpandLevel level, boolean saveAsDefault);

	MeTreeTableExpandLevel getExpandLevel();

	/**
	 * Rows are reported as integer lists, matching the Integer range ids for expanded and
	 * collapsed rows.
	 */
	MiList<Integer> getInstantlyCollapsed();

	MiList<Integer> getInstantlyExpanded();

	boolean isNavigationAllowed();

	/* Selection A selection is defined by a start point and an end point. */

	void select(MeSelectionMode selectionMode);

	void select(MiIdentifier columnId, MiIdentifier rowId);

	/**
	 * Only the start point takes a reset flag; selectToColumn and selectToRecord then take the
	 * other end by column or row id.
	 */
	void setSelectionStartPoint(MiIdentifier columnId, MiIdentifier rowId, boolean reset);

	boolean hasSelection();

	void resetSelection();

	boolean isAllSelected();

	boolean isColumnSelected(MiIdentifier columnId);

	void reverseColumnSelection(MiIdentifier columnId);

	void selectToColumn(MiIdentifier columnId);

	void selectToRecord(MiIdentifier rowId);

	/**
	 * The selection is returned as a String, not as cells.
	 */
	String getSelection();

	boolean isFocusInSearchRow();

	boolean isSearchRowDirty();

	void clearSearchRow();

	MiOpt<MiInternalWidgetFocusModel> getFocusControlModel(MeInternalWidgetFocusType focusSource, MiKey internalControlName);

	boolean isFocusInPaneControl();

	/**
	 * traverse moves by a MeTraverseDirection, with the mode set and read separately.
	 */
	public void setTraverseMode(MeTraverseMode traverseMode);

	public MeTraverseMode getTraverseMode();

	public void traverse(MeTraverseDirection commandRequest);

}
