/*
 * Keeps the column lists that a columns dialog edits for a table model. Each move, hide or show
 * changes the lists and fires COLUMNS_EDITOR_CHANGED, and only applyColumnsChooser touches the
 * table. The constructor fills the lists from the table's visible columns by calling
 * revertToDefaultColumns.
 */
package com.zalralix.widgets.ui.table;

import com.zalralix.util.MiIdentifier;
import com.zalralix.util.listener.McObserved;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiMap;
import com.zalralix.widgets.models.table.MiTableWidgetColumnModel;
import com.zalralix.widgets.models.table.MiTableWidgetColumnsEditorModel;
import com.zalralix.widgets.models.table.MiTableWidgetModel;

/**
 * The caller's columns editor for a table: visible and hidden column lists that the dialog edits;
 * applying hides the chosen columns in the table model.
 */
class McCallerColumnsEditorModel extends McObserved implements MiTableWidgetColumnsEditorModel {

	private final MiTableWidgetModel table;
	/**
	 * Column models by id. The map is filled on revert and never cleared, so ids from earlier
	 * reverts still resolve.
	 */
	private final MiMap<MiIdentifier, MiTableWidgetColumnModel> columns = McTypeSafe.createHashMap();
	private final MiList<MiIdentifier> visible = McTypeSafe.createArrayList();
	private final MiList<MiIdentifier> hidden = McTypeSafe.createArrayList();
	boolean cancelled;

	McCallerColumnsEditorModel(final MiTableWidgetModel table) {
		this.table = table;
		revertToDefaultColumns();
	}

	@Override
	public MiMap<MiIdentifier, MiTableWidgetColumnModel> getGrossColumnMap() {
		return columns;
	}

	@Override
	public MiList<MiIdentifier> getHiddenColumns() {
		return hidden;
	}

	@Override
	public MiList<MiIdentifier> getVisibleColumns() {
		return visible;
	}

	@Override
	public void applyColumnsChooser() {
		for(final MiIdentifier id : hidden) {
			// Only hidden ids are applied; moves within the visible list do not reach the table.
			table.hideColumn(columns.getTS(id));
		}
	}

	@Override
	public void revertToDefaultColumns() {
		visible.clear();
		hidden.clear();
		// Every visible table column starts out visible here, in the table's order.
		for(final MiTableWidgetColumnModel column : table.getVisibleColumns()) {
			columns.put(column.getId(), column);
			visible.add(column.getId());
		}
		fireSimpleChanged(COLUMNS_EDITOR_CHANGED);
	}

	@Override
	public void moveColumn(final MiIdentifier columnId, final int newIndex) {
		// The index counts after removal: moving a in [a, b, c] to 2 gives [b, c, a].
		visible.remove(columnId);
		visible.add(newIndex, columnId);
		fireSimpleChanged(COLUMNS_EDITOR_CHANGED);
	}

	@Override
	public void hideColumn(final MiIdentifier columnId) {
		visible.remove(columnId);
		hidden.add(columnId);
		fireSimpleChanged(COLUMNS_EDITOR_CHANGED);
	}

	@Override
	public void showColumn(final MiIdentifier columnId) {
		hidden.remove(columnId);
		// A column that is shown again goes to the end of the visible list.
		visible.add(columnId);
		fireSimpleChanged(COLUMNS_EDITOR_CHANGED);
	}

	@Override
	public void cancelDialog() {
		// Only records that the dialog was cancelled; the lists stay as they were edited.
		cancelled = true;
	}
}
