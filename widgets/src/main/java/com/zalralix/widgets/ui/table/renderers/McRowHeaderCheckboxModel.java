/*
 * A row-header checkbox model that keeps its own checked flag and copies each change into the
 * multi-selection of the row's record. The record is read from the grid item's data when the model
 * is created, and updateRecord re-reads it for a new item.
 */
package com.zalralix.widgets.ui.table.renderers;

import com.zalralix.ui.style.MiWidgetStyle;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;
import com.zalralix.widgets.models.MeGuiWidgetType;
import com.zalralix.widgets.models.empty.McEmptyCheckboxModel;
import com.zalralix.widgets.models.table.MiTableWidgetRecord;
import com.zalralix.widgets.util.McStyleManager;

import org.eclipse.nebula.widgets.grid.GridItem;

public class McRowHeaderCheckboxModel extends McEmptyCheckboxModel {

	private boolean checked = false;
	private MiTableWidgetRecord<?> record;

	public McRowHeaderCheckboxModel(GridItem item, MiWidgetStyle widgetStyle, MeGuiWidgetType type) {
		super(widgetStyle, type);
		// The cast assumes the item data is a table record. When the data is null, later changes
		// only update the flag and fire events.
		record = (MiTableWidgetRecord<?>)item.getData();
	}

	@Override
	public MiOpt<Boolean> isChecked() {
		return McOpt.opt(checked);
	}

	@Override
	public void setChecked(boolean value) {
		if(checked != value) {
			checked = value;
			if(record != null) {
				record.setMultiSelected(value);
			}
			fireSimpleChanged(VALUE_CHANGED);
		}
	}

	@Override
	public void valueChanged(boolean useFormatting) {
		fireSimpleChanged(VALUE_CHANGED);
	}

	@Override
	public int getVisibleSize() {
		return McStyleManager.getInstance().getCheckboxVisibleSize();
	}

	public MiTableWidgetRecord<?> getRecord() {
		return this.record;
	}

	/**
	 * Rebinding leaves the checked flag unchanged, and the flag is not re-read from the new
	 * record.
	 */
	public void updateRecord(GridItem item) {
		record = (MiTableWidgetRecord<?>)item.getData();
	}
}
