/*
 * Shows a filter pane's rows as a one-column combo picker. setItems turns each record's cell in
 * the chosen column into a display string, and picking an entry moves the filter pane's current
 * cell to that record. When the filter pane has no current row, a blank entry is put at index 0,
 * and hasFirstEmptyRow records this so picked indices are shifted back by one. setColumn must be
 * called before setItems fills anything; the constructor's own setItems call only stores the
 * model, because the column is still null then.
 */
package com.zalralix.widgets.models.combo;

import com.zalralix.ui.messages.McUITexts;
import com.zalralix.ui.table.McCell;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.widgets.models.MiTextWidgetModel;
import com.zalralix.widgets.models.filterpane.MiFilterPaneWidgetModel;
import com.zalralix.widgets.models.table.MiTableRowIdentifier;
import com.zalralix.widgets.models.table.MiTableWidgetColumnModel;
import com.zalralix.widgets.models.table.MiTableWidgetRecord;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class McFilterPaneCompactViewModelAdapter extends McComboPickerWidgetModel {

	private static final Logger logger = LoggerFactory.getLogger(McFilterPaneCompactViewModelAdapter.class);

	private MiFilterPaneWidgetModel filterPaneModel;
	private McFilterPanePickerColumnModelAdapter pickerColumnModelAdapter;
	private MiTableWidgetColumnModel column;
	/**
	 * True while the item list starts with the extra blank entry; it is cleared after any pick.
	 */
	private boolean hasFirstEmptyRow;

	public McFilterPaneCompactViewModelAdapter(final MiFilterPaneWidgetModel filterPaneModel) {
		this.filterPaneModel = filterPaneModel;
		setItems(filterPaneModel);
	}

	public void setColumn(final MiTableWidgetColumnModel column) {
		this.column = column;
	}

	public void setPickerColumnModelAdapter(final McFilterPanePickerColumnModelAdapter adapter) {
		this.pickerColumnModelAdapter = adapter;
		// The picker shows exactly one column, this adapter, which replaces whatever the inherited
		// list held.
		columns.clear();
		columns.add(adapter);
	}

	public final void setItems(final MiFilterPaneWidgetModel model) {
		filterPaneModel = model;
		if(column != null) {
			final MiList<String> items = McTypeSafe.createArrayList();
			for(final MiTableWidgetRecord record : model.createData()) {
				final MiOpt<?> cellModelOpt = record.getCellModel(column.getId());
				// A record with no cell for the column adds an empty item, so indices stay aligned.
				if(cellModelOpt.isDefined()) {
					final Object cellModel = cellModelOpt.get();
					if(cellModel instanceof MiTextWidgetModel) {
						items.add(((MiTextWidgetModel)cellModel).getGuiValue(true, false));
					}
					else {
						if(logger.isWarnEnabled()) {
							logger.warn("Column model for compact mode must be instance of MiTextWidgetModel");
						}
						items.add(McUITexts.filterPaneCompactModeString(cellModel.toString()).asString());
					}
				}
				else {
					items.add("");
				}
			}

			// With no current row, a leading blank item is added and selected, so no record looks
			// chosen.
			if(model.getCurrentRow().isDefined()) {
				hasFirstEmptyRow = false;
			}
			else {
				hasFirstEmptyRow = true;
				items.add(0, "");
			}
			setItems(items.toArray(new String[0]));

			if(model.getCurrentRow().isDefined()) {
				select(filterPaneModel.getCurrentRow().get());
			}
			else {
				select(0);
			}
		}
	}

	@Override
	public void pickValue(final MiOpt<MiTableWidgetRecord> pickedRecord) {
		if(pickedRecord.isDefined()) {
			final int pickedRowIndex = pickedRecord.get().getRowIndex();
			// The leading blank entry is not a record, so picking it changes nothing.
			if(!pickedFirstEmptyRow(pickedRowIndex)) {
				pickValue(pickedRowIndex);
			}
		}
	}

	private boolean pickedFirstEmptyRow(final int row) {
		if(hasFirstEmptyRow && row == 0) {
			return true;
		}
		return false;
	}

	@Override
	public void pickValue(final int pickedRowIndex) {
		super.pickValue(pickedRowIndex);
		// Maps the combo index to a record index; for example, index 3 with the blank entry
		// present is record 2.
		final int row = hasFirstEmptyRow ? pickedRowIndex - 1 : pickedRowIndex;
		final MiTableRowIdentifier rowId = filterPaneModel.getRecord(row).getRowId();
		filterPaneModel.setCurrentCell(new McCell(rowId.getId(), column.getId()), false);
		// After the first real pick the items are rebuilt from the filter pane, and
		// hasFirstEmptyRow is then forced false.
		if(hasFirstEmptyRow) {
			setItems(filterPaneModel);
		}
		hasFirstEmptyRow = false;
		fireSimpleChanged(VALUE_CHANGED);
	}

	/**
	 * Requires setPickerColumnModelAdapter to have been called first.
	 */
	public void setColumnWidth(final int width) {
		pickerColumnModelAdapter.setWidth(width);
	}

	@Override
	public String getId() {
		return "filterpane_" + super.getId();
	}

}
