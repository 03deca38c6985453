/*
 * Observable table row whose cells are looked up by column identifier. The type parameter fixes
 * the cell model type, and rows can nest through getChildren and getParent.
 */
package com.zalralix.widgets.models.table;

import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiOpt;
import com.zalralix.util.listener.MiObserved;
import com.zalralix.widgets.models.MiBasicWidgetModel;

public interface MiTableWidgetRecord<T extends MiBasicWidgetModel> extends MiObserved {

	/**
	 * McTestValuePickerModel.pickValue calls get on this result directly, so a picked row must
	 * hold a cell for the first column.
	 */
	MiOpt<T> getCellModel(MiIdentifier colId);

	boolean hasCellModel(MiIdentifier colId);

	MiTableWidgetRecord<?>[] getChildren();

	MiTableWidgetRecord getParent();

	boolean hasChildren();

	MiTableRowIdentifier getRowId();

	int getRowIndex();

	boolean isExpanded();

	void setExpanded(boolean expanded);

	boolean isCellSelected(MiIdentifier columnId);

	boolean isSelected();

	void setSelected(boolean selected);

	boolean isEmpty();

	void clearCache();

	void setMultiSelected(boolean multiSelected);

}
