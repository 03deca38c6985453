/*
 * Base for dial chart models that turns each state-change callback into a matching event constant
 * fired through the inherited observer support. Queries a dial has no answer for (id, mandatory
 * and closed state, gui value, copy, focus gained, selection change and end editing) throw a
 * not-supported error, so subclasses must override any of these they need. The value type is fixed
 * at construction and returned unchanged, and the tooltip is always undefined text.
 */
package com.zalralix.widgets.models.chart.dial;

import com.zalralix.api.gui.MeGuiValueType;
import com.zalralix.util.McText;
import com.zalralix.util.MiText;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.listener.McObserved;
import com.zalralix.widgets.models.MeDirection;

public abstract class McAbstractDialWidgetModel extends McObserved implements MiDialChartWidgetModel {
	private final MeGuiValueType guiType;

	protected McAbstractDialWidgetModel(MeGuiValueType guiType) {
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
		throw McError.createNotSupported();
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
	public void selectionChanged() {
		throw McError.createNotSupported();
	}

	@Override
	public MiText getTooltip() {
		return McText.undefined();
	}

	@Override
	public void valueChanged(boolean useFormatting) {
		// Passing true fires VALUE_CHANGED and passing false fires RAW_VALUE_CHANGED.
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

	@Override
	public void acquireFocus(MeDirection direction) {
		// Each of the three known directions has its own focus event. Any other value throws
		// IllegalArgumentException naming it, and a null direction fails with a
		// NullPointerException on the name() call in that branch.
		if(direction == MeDirection.NO_DIRECTION) {
			fireSimpleChanged(SET_FOCUS_EVENT);
		} else if(direction == MeDirection.TAB) {
			fireSimpleChanged(SET_FOCUS_ON_TAB_EVENT);
		} else if(direction == MeDirection.SHIFT_TAB) {
			fireSimpleChanged(SET_FOCUS_ON_SHIFT_TAB_EVENT);
		} else {
			throw new IllegalArgumentException("Unknown MeDirection item: " + direction.name());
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

	@Override
	public String copyValue() {
		throw McError.createNotSupported();
	}

	@Override
	public MeGuiValueType getGuiType() {
		return this.guiType;
	}

	/**
	 * Left empty, unlike the other text operations, so a call is a no-op rather than an error.
	 */
	@Override
	public void selectText() {}

}
