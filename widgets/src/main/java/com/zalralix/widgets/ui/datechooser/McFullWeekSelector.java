/*
 * Predicts a seven-day selection: the week that holds the newly focused date, starting on the
 * calendar's first day of week, unless that date is already selected.
 */
package com.zalralix.widgets.ui.datechooser;

import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

import java.util.Calendar;

public class McFullWeekSelector implements MiDateSelector {

	McFullWeekSelector() {
	}

	@Override
	public MiList<Calendar> getPredictedSelection(Calendar nextFocusedDate, MiList<Calendar> previousSelection) {
		MiList<Calendar> result = McTypeSafe.createArrayList();
		// Keeps the old selection when the date is already in it, matched by exact instant.
		if (checkDateInSelection(nextFocusedDate, previousSelection)) {
			return previousSelection;
		}
		Calendar day = (Calendar)nextFocusedDate.clone();
		// Steps back on a copy, so the caller's date is left alone; e.g. a Wednesday with Monday
		// as the first day goes back two days.
		while (day.get((Calendar.DAY_OF_WEEK)) != day.getFirstDayOfWeek()) {
			day.add(Calendar.DAY_OF_MONTH, -1);
		}
		// Each day is cloned, so the seven list entries are separate objects.
		for (int i = 0; i < 7; i++) {
			result.add((Calendar) day.clone());
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
		return result;
	}

	boolean checkDateInSelection(Calendar nextFocusedDate, MiList<Calendar> selection) {
		for(Calendar dayFromPrevSel : selection) {
			if (nextFocusedDate.getTime().equals(dayFromPrevSel.getTime())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean isAllowedMultipleSelection() {
		return true;
	}
}
