/*
 * Static checks on a value picker model that decide whether a picker has anything to show. isEmpty
 * combines a structural test, which needs at least one column and one group, with a data test that
 * sums the rows each group creates. isGroupsEmpty looks only at record counts.
 */
package com.zalralix.widgets.ui.valuepicker;

import com.zalralix.widgets.models.valuepicker.MiValuePickerGroupModel;
import com.zalralix.widgets.models.valuepicker.MiValuePickerWidgetModel;

public final class McValuePickerUtil {

	private McValuePickerUtil() {}

	public static int getTotalResultsSize(final MiValuePickerWidgetModel model) {
		int size = 0;
		for (final MiValuePickerGroupModel group : model.getGroups()) {
			// Counts rows by building each group's data array and taking its length.
			size += group.createData().length;
		}
		return size;
	}

	public static boolean isEmpty(final MiValuePickerWidgetModel model) {
		if (isEmptyModel(model) || isEmptyData(model)) {
			return true;
		}
		return false;
	}

	public static boolean isEmptyData(final MiValuePickerWidgetModel model) {
		if (getTotalResultsSize(model) == 0) {
			return true;
		}
		return false;
	}

	public static boolean isGroupsEmpty(final MiValuePickerWidgetModel model) {
		for (final MiValuePickerGroupModel group : model.getGroups()) {
			if (group.getRecordCount() > 0) {
				return false;
			}
		}
		return true;
	}

	public static boolean isEmptyModel(final MiValuePickerWidgetModel model) {
		if (model.getColumns().iterator().hasNext() && model.getGroups().iterator().hasNext()) {
			return false;
		}

		return true;
	}

}
