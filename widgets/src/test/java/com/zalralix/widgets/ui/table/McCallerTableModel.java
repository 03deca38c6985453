/*
 * Fills in the table model methods that a caller owns, on top of the sample test table. The
 * current cell remembers its former value and fires CURRENT_CELL_CHANGED on each change, and
 * traverse moves it row by row. getEditorModel then picks either the search-row field or the
 * record's cell model for that cell. The selection is an anchor cell and an end cell, which
 * getSelection turns into tab- and newline-separated text. Expand levels are listed as row
 * indexes, and plain fields let the tests switch filter, advanced search, the dirty search row and
 * totals.
 */
package com.zalralix.widgets.ui.table;

import com.zalralix.ui.style.MeTreeTableExpandLevel;
import com.zalralix.ui.table.McCell;
import com.zalralix.ui.table.MeTraverseDirection;
import com.zalralix.ui.table.MiTableCell;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.widgets.models.MeGuiWidgetType;
import com.zalralix.widgets.models.MiBasicWidgetModel;
import com.zalralix.widgets.models.internal.McTestModelsFactory;
import com.zalralix.widgets.models.internal.McTestTextModel;
import com.zalralix.widgets.models.internal.table.McTestGuiTableColumnModel;
import com.zalralix.widgets.models.internal.table.McTestGuiTableModel;
import com.zalralix.widgets.models.table.MiTableWidgetColumnModel;
import com.zalralix.widgets.models.table.MiTableWidgetColumnsEditorModel;
import com.zalralix.widgets.models.table.MiTableWidgetRecord;
import com.zalralix.widgets.values.MiRestrictionGuiValue;

import java.util.ArrayList;
import java.util.List;

/**
 * The parts of a table model left to the caller, over the sample's records and columns:
 * a current cell that tells the table when it moves, the editor model of that cell (or of the
 * column's search field), a rectangular cell selection as text, the rows a tree level expands, the
 * columns editor, and the filter, advanced-search and totals switches.
 */
class McCallerTableModel extends McTestGuiTableModel {

	boolean filter;
	boolean advancedSearch;
	boolean searchRowDirty;
	/**
	 * Counts the calls to clearSearchRow.
	 */
	int searchRowsCleared;
	/**
	 * Built after the superclass constructor has run, so the table's visible columns exist when
	 * the editor reads them.
	 */
	final McCallerColumnsEditorModel columnsEditor = new McCallerColumnsEditorModel(this);
	/**
	 * Null means there is no totals row.
	 */
	MiTableWidgetRecord<?>[] totals;
	private MiTableCell former = McCell.undefined();
	private MiTableCell anchor = McCell.undefined();
	private MiTableCell end = McCell.undefined();

	private final MiList<Integer> expanded = McTypeSafe.createArrayList();
	private final MiList<Integer> collapsed = McTypeSafe.createArrayList();

	McCallerTableModel() {
		// Takes the columns and records of the sample table.
		this((McTestGuiTableModel)McTestModelsFactory.getInstance().getTableModelForSorting(false));
	}

	McCallerTableModel(final McTestGuiTableModel sample) {
		super(sample);
	}

	private McCallerTableModel(final MiList<MiTableWidgetColumnModel> columns, final MiTableWidgetRecord<?>[] records) {
		super(columns, records);
	}

	/**
	 * A filter table over the sample's records and text columns, whose search fields hold the
	 * columns' restrictions.
	 */
	static McCallerTableModel filter() {
		final McTestGuiTableModel sample = (McTestGuiTableModel)McTestModelsFactory.getInstance().getTableModelForSorting(false);
		final MiList<MiTableWidgetColumnModel> columns = McTypeSafe.createArrayList();
		for(final MiTableWidgetColumnModel column : sample.getVisibleColumns()) {
			// Checkbox columns are left out of the filter table.
			if(column.getType() != MeGuiWidgetType.CHECKBOX) {
				columns.add(new McTestGuiTableColumnModel(column.getType(), column.getId(), column.getColumnTitle()) {
					@Override
					public MiRestrictionGuiValue<?> getSearchRowRestriction() {
						// The search field's model holds the column's restriction as its model
						// value.
						return (MiRestrictionGuiValue<?>)((McTestTextModel<?, ?>)getSearchRowEditorModel()).getModelValue();
					}
				});
			}
		}
		// Fresh records from the sample, with the kept columns; filter is switched on.
		final McCallerTableModel model = new McCallerTableModel(columns, sample.createData());
		model.filter = true;
		return model;
	}

	@Override
	public void setCurrentCell(final MiTableCell cell, final boolean isDelay) {
		// Read before the super call, so getFormerCurrentCell gives the cell the move started
		// from.
		former = getCurrentCell();
		super.setCurrentCell(cell, isDelay);
		fireSimpleChanged(CURRENT_CELL_CHANGED);
	}

	@Override
	public MiTableCell getFormerCurrentCell() {
		return former;
	}

	/** Up and down move the current cell by rows; other keys (Enter gives NONE) leave it. */
	@Override
	public void traverse(final MeTraverseDirection direction) {
		int row = 0;
		// Finds the index of the current row; if no record matches, row ends at the record count.
		while(row < getRecordCount() && !getRecord(row).getRowId().getId().equalsTS(getCurrentCell().getRow())) {
			row++;
		}
		// DOWN adds the direction's step and UP subtracts it. From the last row, DOWN leaves the
		// range and nothing moves; when no current row is found, UP by one lands on the last
		// record.
		row += direction == MeTraverseDirection.DOWN ? direction.getStep() : direction == MeTraverseDirection.UP ? -direction.getStep() : 0;
		if(row >= 0 && row < getRecordCount()) {
			setCurrentCell(new McCell(getRecord(row).getRowId().getId(), getCurrentCell().getColumn()), false);
		}
	}

	/** Lists the rows above the level as expanded and the others as collapsed. */
	@Override
	public void expandToLevel(final MeTreeTableExpandLevel level, final boolean isArrowKeysSelection) {
		expanded.clear();
		collapsed.clear();
		// The number of expanded depths is ordinal + 1: the first level expands nothing, the
		// second expands only top-level parents, and ALL_LEVELS expands every parent.
		list(createData(), 1, level == MeTreeTableExpandLevel.ALL_LEVELS ? Integer.MAX_VALUE : level.ordinal() + 1);
		fireSimpleChanged(EXPANDED_TO_LEVEL);
	}

	private void list(final MiTableWidgetRecord<?>[] records, final int depth, final int levels) {
		for(final MiTableWidgetRecord<?> record : records) {
			// Only records with children are listed, and their children are walked whatever the
			// parent's state.
			if(record.hasChildren()) {
				(depth < levels ? expanded : collapsed).add(record.getRowIndex());
				list(record.getChildren(), depth + 1, levels);
			}
		}
	}

	@Override
	public MiList<Integer> getInstantlyExpanded() {
		return expanded;
	}

	@Override
	public MiList<Integer> getInstantlyCollapsed() {
		return collapsed;
	}

	@Override
	public boolean isFocusInSearchRow() {
		// A search-row cell has a column but no row, and only a filter table has a search row.
		return filter && !getCurrentCell().getRow().isDefined() && getCurrentCell().getColumn().isDefined();
	}

	@Override
	public MiBasicWidgetModel getEditorModel() {
		final MiTableCell cell = getCurrentCell();
		if(isFocusInSearchRow()) {
			return getColumnModel(cell.getColumn()).get().getSearchRowEditorModel();
		}
		final MiTableWidgetRecord<?> record = record(cell.getRow());
		// Null when the row is not a record or when the cell has no model.
		return record == null ? null : (MiBasicWidgetModel)record.getCellModel(cell.getColumn()).getElse(null);
	}

	@Override
	public MiTableWidgetColumnsEditorModel getColumnsEditor() {
		return columnsEditor;
	}

	@Override
	public boolean isFilter() {
		return filter;
	}

	@Override
	public boolean isAdvancedSearch() {
		return advancedSearch;
	}

	@Override
	public boolean isSearchRowDirty() {
		return searchRowDirty;
	}

	@Override
	public void clearSearchRow() {
		searchRowsCleared++;
		searchRowDirty = false;
	}

	@Override
	public boolean isTotals() {
		return totals != null;
	}

	@Override
	public MiTableWidgetRecord[] createTotalsData() {
		return totals;
	}

	@Override
	public void setSelectionStartPoint(final MiIdentifier item, final MiIdentifier column, final boolean additionalArea) {
		anchor = new McCell(item, column);
		end = anchor;
		// Start and end are the same cell, which does not yet count as a selection.
		fireSimpleChanged(SELECTION_CHANGED);
	}

	@Override
	public void select(final MiIdentifier item, final MiIdentifier column) {
		end = new McCell(item, column);
		fireSimpleChanged(SELECTION_CHANGED);
	}

	@Override
	public void resetSelection() {
		// Clears the selection without firing an event.
		anchor = McCell.undefined();
		end = anchor;
	}

	@Override
	public boolean hasSelection() {
		// A single cell does not count; the two cells must differ.
		return anchor.isDefined() && end.isDefined() && !anchor.equals(end);
	}

	/** The selected block, rows by lines and cells by tabs, in the order the table shows them. */
	@Override
	public String getSelection() {
		if(!hasSelection()) {
			return "";
		}
		final List<MiTableWidgetRecord<?>> rows = new ArrayList<>();
		for(int i = 0; i < getRecordCount(); i++) {
			rows.add(getRecord(i));
		}
		final List<MiIdentifier> columns = new ArrayList<>();
		for(final MiTableWidgetColumnModel column : getVisibleColumns()) {
			columns.add(column.getId());
		}
		final int r1 = rows.indexOf(record(anchor.getRow()));
		final int r2 = rows.indexOf(record(end.getRow()));
		final int c1 = columns.indexOf(anchor.getColumn());
		final int c2 = columns.indexOf(end.getColumn());
		final StringBuilder text = new StringBuilder();
		// Walks the rectangle between the two cells whatever their order. For example, anchor row
		// 0 column 1 and end row 1 column 0 over cells a, b and c, d give "a\tb\nc\td\n": a tab
		// between cells and a newline after each row's last cell.
		for(int r = Math.min(r1, r2); r <= Math.max(r1, r2); r++) {
			for(int c = Math.min(c1, c2); c <= Math.max(c1, c2); c++) {
				text.append(((MiBasicWidgetModel)rows.get(r).getCellModel(columns.get(c)).get()).getGuiValue()).append(c < Math.max(c1, c2) ? "\t" : "\n");
			}
		}
		return text.toString();
	}

	/**
	 * Finds a record by row id with a linear search; returns null when none matches.
	 */
	MiTableWidgetRecord<?> record(final MiIdentifier rowId) {
		for(int i = 0; i < getRecordCount(); i++) {
			if(getRecord(i).getRowId().getId().equalsTS(rowId)) {
				return getRecord(i);
			}
		}
		return null;
	}
}
