/*
 * Replaces the test model's row source with a private snapshot array, so that createData,
 * getRowCount, getRecordCount and getRecord all agree on which rows exist. The package-visible
 * flags are set by tests before the pane is built and answer the pane's queries. The counters
 * record how often selection, search and adding a favourite reach the model. Current-cell changes
 * update the current row at once but announce themselves on a later event-loop turn, so tests
 * settle before reading the result.
 */
package com.zalralix.widgets.ui.filterpane;

import com.zalralix.ui.table.McCell;
import com.zalralix.ui.table.MiTableCell;
import com.zalralix.util.McOpt;
import com.zalralix.util.McText;
import com.zalralix.util.MiOpt;
import com.zalralix.util.listener.McSimpleChangeId;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.widgets.models.filterpane.MiFilterWidgetModel;
import com.zalralix.widgets.models.internal.McTestModelsFactory;
import com.zalralix.widgets.models.internal.filterpane.McTestFilterPaneWidgetModel;
import com.zalralix.widgets.models.internal.filterpane.McTestFilterWidgetModel;
import com.zalralix.widgets.models.internal.table.McTestGuiTableModel;
import com.zalralix.widgets.models.table.MiTableWidgetColumnModel;
import com.zalralix.widgets.models.table.MiTableWidgetRecord;

import java.util.Arrays;

import org.eclipse.swt.widgets.Display;

/**
 * The sample filter pane model over a random table, doing what a real model does on the paths the
 * tests take: a picked filter reloads the rows (filter i shows the first i + 1 rows; all rows
 * before the first pick), a current cell becomes the current row and is reported back later, and
 * compact mode, the search button, the total and the page flags answer as the test sets them.
 */
class McFilterPaneTestModel extends McTestFilterPaneWidgetModel {

	/**
	 * The order matches filters(), and filter index i shows i + 1 rows. For example, "Closed
	 * projects1" (index 3) shows 4 rows.
	 */
	static final String[] TITLES = { "My Projects1", "All projects1", "Ready for invoice1", "Closed projects1", "My Projects2", "All projects2" };

	boolean compacted;
	boolean searchButton;
	boolean restrictionChanged;
	/**
	 * Both page flags default to true, so paging and the navigation buttons start out enabled.
	 */
	boolean hasNext = true;
	boolean hasPrevious = true;
	MiOpt<Integer> total = McOpt.opt(10);
	int selections;
	int searches;
	int favoritesAdded;
	/**
	 * Stays -1 until setPageOffset runs, then holds the row the pane asked to land on.
	 */
	int pageOffsetRow = -1;
	private MiTableWidgetRecord<?>[] rows;
	/**
	 * -1 means no current row, which getCurrentRow reports as none.
	 */
	private int currentRow = -1;
	private MiTableCell currentCell = McCell.undefined();
	private MiTableCell formerCell = McCell.undefined();

	McFilterPaneTestModel(final MiList<MiFilterWidgetModel> filters) {
		super((McTestGuiTableModel)McTestModelsFactory.getInstance().getRandomTableModel(false, false, false), filters, McTypeSafe.createArrayList());
		// Starts with the full data set, before any filter pick.
		this.rows = super.createData();
		if(!filters.isEmpty()) {
			// Calls super directly so the counting override is skipped: selections stays 0 and
			// every row stays loaded while the first filter is selected.
			super.setSelectedItem(filters.get(0), false);
		}
	}

	static MiList<MiFilterWidgetModel> filters() {
		final MiList<MiFilterWidgetModel> filters = McTypeSafe.createArrayList();
		for(final String title : TITLES) {
			filters.add(new McTestFilterWidgetModel(McText.text(title)));
		}
		return filters;
	}

	@Override
	public void setSelectedItem(final MiFilterWidgetModel filter, final boolean isArrowKeysSelection) {
		selections++;
		super.setSelectedItem(filter, isArrowKeysSelection);
		// The counter is bumped before delegating, and the rows are reloaded after the selection
		// is stored, so listeners fired by showRows see the new selection.
		showRows(getFilters().indexOfTS(filter) + 1);
	}

	void showRows(final int count) {
		// Arrays.copyOf pads with nulls when count exceeds the data length. The rows-changed event
		// then tells the pane to reload.
		rows = Arrays.copyOf(super.createData(), count);
		fireAllRowChanged();
	}

	@Override
	public MiTableWidgetRecord<?>[] createData() {
		// A clone, so callers cannot alter the model's own array.
		return rows.clone();
	}

	@Override
	public int getRowCount() {
		return rows.length;
	}

	@Override
	public int getRecordCount() {
		return rows.length;
	}

	@Override
	public MiTableWidgetRecord getRecord(final int index) {
		return rows[index];
	}

	@Override
	public MiOpt<Integer> getTotalRowCount() {
		return total;
	}

	@Override
	public boolean isCompacted() {
		return compacted;
	}

	@Override
	public MiOpt<MiTableWidgetColumnModel> getPickerColumn() {
		// Always the first visible column. The iterator's next() throws if there are no visible
		// columns.
		return McOpt.opt(getVisibleColumns().iterator().next());
	}

	@Override
	public MiOpt<Integer> getCurrentRow() {
		return currentRow < 0 ? McOpt.<Integer> none() : McOpt.opt(currentRow);
	}

	void setCurrentRow(final int row) {
		currentRow = row;
	}

	@Override
	public MiTableCell getCurrentCell() {
		return currentCell;
	}

	@Override
	public MiTableCell getFormerCurrentCell() {
		return formerCell;
	}

	@Override
	public void setCurrentCell(final MiTableCell cell, final boolean isDelay) {
		formerCell = currentCell;
		currentCell = cell;
		// The scan finds the row whose id matches the cell's row; the last match wins, and the
		// current row is left unchanged when nothing matches.
		for(int i = 0; i < rows.length; i++) {
			if(rows[i].getRowId().getId().equals(cell.getRow())) {
				currentRow = i;
			}
		}
		// A real model answers after a round trip, so the change comes on a later event-loop turn.
		Display.getCurrent().asyncExec(() -> fireSimpleChanged(CURRENT_CELL_CHANGED));
	}

	@Override
	public void setPageOffset(final int offset, final int row) {
		super.setPageOffset(offset, row);
		// Keeps the requested row, so tests can check where a page turn lands.
		pageOffsetRow = row;
	}

	@Override
	public boolean hasNextPage() {
		return hasNext;
	}

	@Override
	public boolean hasPreviousPage() {
		return hasPrevious;
	}

	@Override
	public boolean createSearchButton() {
		return searchButton;
	}

	@Override
	public boolean isRestrictionChanged() {
		return restrictionChanged;
	}

	@Override
	public boolean isFocusInSearchRow() {
		// Tied to the same flag as createSearchButton.
		return searchButton;
	}

	@Override
	public void invokeSearch() {
		searches++;
	}

	@Override
	public void addSearchFavorite() {
		favoritesAdded++;
	}

	void fire(final McSimpleChangeId change) {
		// Lets tests fire any simple change event, such as a mode switch or a rebuild of the
		// filters.
		fireSimpleChanged(change);
	}
}
