/*
 * Narrows the full-week prediction to the days in the focused date's month, so a week spanning a
 * month boundary is cut at it.
 */
package com.zalralix.widgets.ui.datechooser;

import com.zalralix.util.typesafe.McTypeSafeList;
import com.zalralix.util.typesafe.MiList;

import java.util.ArrayList;
import java.util.Calendar;

public class McSplitWeekSelector extends McFullWeekSelector {

	McSplitWeekSelector() {
	}

	@Override
	public MiList<Calendar> getPredictedSelection(Calendar nextFocusedDate, MiList<Calendar> previousSelection) {
		if(checkDateInSelection(nextFocusedDate, previousSelection)) {
			return previousSelection;
		}
		MiList<Calendar> fullWeekResult = super.getPredictedSelection(nextFocusedDate, previousSelection);
		// Lists of zero or one day are returned untouched.
		if(fullWeekResult.isEmpty() || fullWeekResult.size() == 1) {
			return fullWeekResult;
		}
		int nextFocusedMonth = nextFocusedDate.get(Calendar.MONTH);
		MiList<Calendar> result = new McTypeSafeList<Calendar>(new ArrayList<Calendar>());
		for(Calendar calendar : fullWeekResult) {
			// Compares the month field only; e.g. focusing 1 March keeps just the March days of
			// that week.
			if(nextFocusedMonth == calendar.get(Calendar.MONTH)) {
				result.add(calendar);
			}
		}
		return result;
	}
}
