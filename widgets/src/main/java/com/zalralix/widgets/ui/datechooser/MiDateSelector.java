/*
 * Strategy that turns a newly focused date and the previous selection into the predicted
 * selection.
 */
package com.zalralix.widgets.ui.datechooser;

import com.zalralix.util.typesafe.MiList;

import java.util.Calendar;

public interface MiDateSelector {
	MiList<Calendar> getPredictedSelection(Calendar nextFocusedDate, MiList<Calendar> previousSelection);

	boolean isAllowedMultipleSelection();

}
