/*
 * Predicts a selection holding only the newly focused date, ignoring the previous selection, and
 * reports that multiple selection is not allowed.
 */
package com.zalralix.widgets.ui.datechooser;

import com.zalralix.util.typesafe.McTypeSafeList;
import com.zalralix.util.typesafe.MiList;

import java.util.ArrayList;
import java.util.Calendar;

public class McSingleDateSelector implements MiDateSelector {

	McSingleDateSelector() {
	}

	@Override
	public MiList<Calendar> getPredictedSelection(Calendar nextFocusedDate, MiList<Calendar> previousSelection) {
		MiList<Calendar> result = new McTypeSafeList<Calendar>(new ArrayList<Calendar>());
		// Adds the given instance itself, not a copy.
		result.add(nextFocusedDate);
		return result;
	}

	@Override
	public boolean isAllowedMultipleSelection() {
		return false;
	}
}
