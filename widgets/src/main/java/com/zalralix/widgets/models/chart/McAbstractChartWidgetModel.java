/*
 * Base for chart widget models that turns the state notifications of the basic widget contract
 * into change events fired to observers through McObserved. Text-field operations throw
 * not-supported errors, so callers must not route them to a chart; these cover the id, the
 * mandatory check, the tab keys, selection, focus gain, editing and reading the GUI value. The
 * value type is fixed at construction, a chart is never reported as closed, and its tooltip is
 * undefined.
 */
package com.zalralix.widgets.models.chart;

import com.zalralix.api.gui.MeGuiValueType;
import com.zalralix.util.McText;
import com.zalralix.util.MiText;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.listener.McObserved;
import com.zalralix.widgets.models.MeDirection;

public abstract class McAbstractChartWidgetModel extends McObserved implements MiChartWidgetModel {

	/**
	 * Set once in the constructor and returned unchanged by getGuiType.
	 */
	private final MeGuiValueType guiType;

	protected McAbstractChartWidgetModel(final MeGuiValueType guiType) {
		super();
		this.guiType = guiType;
	}

	@Override
	public String getId() {
		throw McError.createNotSupported();
	}

	@Override
	public boolean isMandatory() {
		throw McError.createNotSupported();
	}

	@Override
	public void mandatoryStateChanged() {
		fireSimpleChanged(MANDATORY_STATE_CHANGED);
	}

	@Override
	public boolean isClosed() {
		return false;
	}

	@Override
	public void closeStateChanged() {
		fireSimpleChanged(CLOSED_STATE_CHANGED);
	}

	@Override
	public void waitingStateChanged() {
		fireSimpleChanged(WAITING_STATE_CHANGED);
	}

	@Override
	public void widgetStyleChanged() {
		fireSimpleChanged(WIDGET_STYLE_CHANGED);
	}

	@Override
	public void tabPressed() {
		throw McError.createNotSupported();
	}

	@Override
	public void shiftTabPressed() {
		throw McError.createNotSupported();
	}

	@Override
	public void selectionChanged() {
		throw McError.createNotSupported();
	}

	@Override
	public MiText getTooltip() {
		return McText.undefined();
	}

	@Override
	public void valueChanged(boolean useFormatting) {
		// useFormatting true fires VALUE_CHANGED, false fires RAW_VALUE_CHANGED.
		fireSimpleChanged(useFormatting ? VALUE_CHANGED : RAW_VALUE_CHANGED);
	}

	@Override
	public void updateCaretPosition() {
		fireSimpleChanged(CHANGE_CARET_POSITION_EVENT);
	}

	@Override
	public void shadowTitleChanged() {
		fireSimpleChanged(SHADOW_TITLE_CHANGED);
	}

	@Override
	public void focusGained() {
		throw McError.createNotSupported();
	}

	/**
	 * NO_DIRECTION, TAB and SHIFT_TAB each map to their own focus event.
	 */
	@Override
	public void acquireFocus(final MeDirection directionWhenNoFieldIsFocused) {
		if(directionWhenNoFieldIsFocused == MeDirection.NO_DIRECTION) {
			fireSimpleChanged(SET_FOCUS_EVENT);
		} else if(directionWhenNoFieldIsFocused == MeDirection.TAB) {
			fireSimpleChanged(SET_FOCUS_ON_TAB_EVENT);
		} else if(directionWhenNoFieldIsFocused == MeDirection.SHIFT_TAB) {
			fireSimpleChanged(SET_FOCUS_ON_SHIFT_TAB_EVENT);
		} else {
			// Any other direction is rejected; a null direction also reaches this branch and fails
			// with a NullPointerException from name().
			throw new IllegalArgumentException("Unknown MeDirection item: " + directionWhenNoFieldIsFocused.name());
		}
	}

	@Override
	public void acquireFocusWithoutSelection() {
		fireSimpleChanged(SET_FOCUS_WO_SELECTION_EVENT);
	}

	@Override

	public void retrieveFocus() {
		fireSimpleChanged(UNSET_FOCUS_EVENT);
	}

	@Override
	public void endEditing() {
		throw McError.createNotSupported();
	}

	@Override
	public String getGuiValue() {
		throw McError.createNotSupported();
	}

	/**
	 * Selecting text does nothing on a chart, while copying its value throws a not-yet-implemented
	 * error.
	 */
	@Override
	public void selectText() {}
	@Override
	public String copyValue() {
		throw McError.createNotYetImplemented();
	}

	@Override
	public MeGuiValueType getGuiType() {
		return guiType;
	}

}
