/*
 * Comparable table-cell model that exposes its value and can be tested against search text;
 * McTestValuePickerGroupModel filters rows with matchPattern(pattern, false).
 */
package com.zalralix.widgets.models.table;

import com.zalralix.widgets.models.MiBasicWidgetModel;
import com.zalralix.widgets.values.MiGuiValue;

public interface MiGuiDefaultTableCellModel<T> extends MiBasicWidgetModel, Comparable<MiGuiDefaultTableCellModel<T>> {

	boolean matchPattern(String searchedText, boolean filter);

	MiGuiValue<T> getCellValue();

	void setClosed(boolean closed);

	void setMandatory(boolean mandatory);

	void setWaiting(boolean waiting);
}
