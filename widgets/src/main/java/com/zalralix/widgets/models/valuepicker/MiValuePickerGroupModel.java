/*
 * Read access to one value-picker group: its title and icon, its column models, and its records,
 * either by row index, as a collection, or as an array from createData.
 */
package com.zalralix.widgets.models.valuepicker;

import com.zalralix.ui.resources.MiIcon;
import com.zalralix.util.MiText;
import com.zalralix.util.typesafe.MiCollection;
import com.zalralix.widgets.models.table.MiTableWidgetColumnModel;
import com.zalralix.widgets.models.table.MiTableWidgetRecord;

public interface MiValuePickerGroupModel
{
	MiText getTitle();

	Iterable<MiTableWidgetColumnModel> getColumns();

	MiTableWidgetRecord getRecord(int row);

	int getRecordCount();

	MiCollection<MiTableWidgetRecord> getRecords();

	MiTableWidgetRecord[] createData();

	MiIcon getImage();

}
