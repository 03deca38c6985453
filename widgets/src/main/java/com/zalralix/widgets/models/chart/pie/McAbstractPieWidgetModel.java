/*
 * Base for pie chart widget models that turns focus requests into change events for listeners.
 * acquireFocus fires a different focus event for each of the three known directions and rejects
 * any other direction. acquireFocusWithoutSelection always fires a separate focus event that has
 * no selection.
 */
package com.zalralix.widgets.models.chart.pie;

import com.zalralix.api.gui.MeGuiValueType;
import com.zalralix.widgets.models.MeDirection;
import com.zalralix.widgets.models.chart.McAbstractChartWidgetModel;

public abstract class McAbstractPieWidgetModel extends McAbstractChartWidgetModel implements MiPieChartWidgetModel {

	protected McAbstractPieWidgetModel(MeGuiValueType guiType) {
		super(guiType);
	}

	@Override
	public void acquireFocus(MeDirection direction) {
		if(direction == MeDirection.NO_DIRECTION) {
			fireSimpleChanged(SET_FOCUS_EVENT);
		} else if(direction == MeDirection.TAB) {
			fireSimpleChanged(SET_FOCUS_ON_TAB_EVENT);
		} else if (direction == MeDirection.SHIFT_TAB) {
			fireSimpleChanged(SET_FOCUS_ON_SHIFT_TAB_EVENT);
		} else {
			// A null direction fails the three checks and then throws a NullPointerException here,
			// from direction.name().
			throw new IllegalArgumentException("Unknown MeDirection item: " + direction.name());
		}
	}

	@Override
	public void acquireFocusWithoutSelection() {
		fireSimpleChanged(SET_FOCUS_WO_SELECTION_EVENT);
	}

}
