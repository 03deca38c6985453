/*
 * Single check deciding whether an optional selected table record is acceptable.
 */
package com.zalralix.widgets.ui.valuepicker;

import com.zalralix.util.MiOpt;
import com.zalralix.widgets.models.table.MiTableWidgetRecord;

public interface MiPickerSelectionValidator {

	boolean isValid(final MiOpt<MiTableWidgetRecord> result);

}
