/*
 * Orders table records for McTestGuiTableModel's sorting, either by each record's row id or by the
 * cell models in one column. The result is reversed for any order other than ascending, and null
 * records are placed after all others.
 */
package com.zalralix.widgets.models.internal.table;

import com.zalralix.widgets.models.table.MeTableSortOrder;
import com.zalralix.util.MiIdentifier;
import com.zalralix.widgets.models.table.MiGuiDefaultTableCellModel;
import com.zalralix.widgets.models.table.MiTableWidgetRecord;

import java.util.Comparator;

public class McTestModelComparator implements Comparator<MiTableWidgetRecord<?>> {

	private final MeTableSortOrder sortOrder;
	private final MiIdentifier columnId;
	private final McTestGuiTableModel tableModel;

	public McTestModelComparator(final McTestGuiTableModel tableModel, final MeTableSortOrder order, final MiIdentifier column) {
		this.sortOrder = order;
		this.columnId = column;
		this.tableModel = tableModel;
	}

	@Override
	public int compare(final MiTableWidgetRecord record1, final MiTableWidgetRecord record2) {
		int compareResult = 0;
		// Nulls go last in both directions because these checks come before the order is applied.
		if (record1 == null && record2 == null) {
			return 0;
		} else if (record1 == null) {
			return 1;
		} else if (record2 == null) {
			return -1;
		}

		// Naming the model's row id column selects row-id ordering; for every other column the
		// cells are compared, and they must be MiGuiDefaultTableCellModel instances.
		if (tableModel.getRowIdColumn().equalsTS(columnId)) {
			final MiIdentifier id1 = record1.getRowId().getId();
			final MiIdentifier id2 = record2.getRowId().getId();
			if (sortOrder == MeTableSortOrder.ASCENDING) {
				compareResult = id1.compareTo(id2);
			} else {
				compareResult = -(id1.compareTo(id2));
			}
		} else {
			final MiGuiDefaultTableCellModel m1 = (MiGuiDefaultTableCellModel) record1.getCellModel(columnId).get();
			final MiGuiDefaultTableCellModel m2 = (MiGuiDefaultTableCellModel) record2.getCellModel(columnId).get();
			if (sortOrder == MeTableSortOrder.ASCENDING) {
				compareResult = m1.compareTo(m2);
			} else {
				compareResult = -(m1.compareTo(m2));
			}
		}
		return compareResult;
	}

}
