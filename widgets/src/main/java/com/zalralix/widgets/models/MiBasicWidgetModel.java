/*
 * Declares the contract every widget model shares: an observable object whose change ids tell
 * listeners what changed. State queries pair with notifier methods such as mandatoryStateChanged,
 * which in McAbstractTextModel fire the matching id. Focus requests, value access and editing
 * hooks complete the contract. Two default methods give a fixed answer to models that do not
 * override them.
 */
package com.zalralix.widgets.models;

import com.zalralix.ui.style.MiWidgetStyle;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.listener.McSimpleChangeId;
import com.zalralix.util.listener.MiObserved;

/**
 * Defines the basic methods that should be shared by all widget models.
 */
public interface MiBasicWidgetModel extends MiObserved {
	/**
	 * These ids are passed to fireSimpleChanged; for example, acquireFocus with TAB fires
	 * SET_FOCUS_ON_TAB_EVENT in the text model.
	 */
	public final static McSimpleChangeId MANDATORY_STATE_CHANGED = new McSimpleChangeId("Mandatory State changed");
	public final static McSimpleChangeId CLOSED_STATE_CHANGED = new McSimpleChangeId("Close State changed");
	public final static McSimpleChangeId WAITING_STATE_CHANGED = new McSimpleChangeId("Waiting State changed");
	public final static McSimpleChangeId WIDGET_STYLE_CHANGED = new McSimpleChangeId("The style has changed.");
	public final static McSimpleChangeId SET_FOCUS_ON_TAB_EVENT = new McSimpleChangeId("Set Focus By Tab");
	public final static McSimpleChangeId SET_FOCUS_ON_SHIFT_TAB_EVENT = new McSimpleChangeId("Set Focus By Shift+Tab");
	public final static McSimpleChangeId SET_FOCUS_EVENT = new McSimpleChangeId("Set Focus");
	public final static McSimpleChangeId UNSET_FOCUS_EVENT = new McSimpleChangeId("Unset Focus");
	public final static McSimpleChangeId SET_FOCUS_WO_SELECTION_EVENT = new McSimpleChangeId("Set Focus wo Selection");
	public final static McSimpleChangeId VALUE_CHANGED = new McSimpleChangeId("Value changed");
	public final static McSimpleChangeId GUI_VALUE_CHANGED = new McSimpleChangeId("Value updated");
	/**
	 * The text model fires this id, not VALUE_CHANGED, when valueChanged is called with
	 * useFormatting false.
	 */
	public final static McSimpleChangeId RAW_VALUE_CHANGED = new McSimpleChangeId("Value changed");
	public final static McSimpleChangeId CHANGE_CARET_POSITION_EVENT = new McSimpleChangeId("Change Caret Position");
	public final static McSimpleChangeId GET_CARET_POSITION_EVENT = new McSimpleChangeId("Get Caret Position");
	public final static McSimpleChangeId SHADOW_TITLE_CHANGED = new McSimpleChangeId("Shadow Title Updated");

	public String getId();

	public boolean isMandatory();

	public void mandatoryStateChanged();

	public boolean isClosed();

	public void closeStateChanged();

	public boolean isWaiting();

	public void waitingStateChanged();

	public void shadowTitleChanged();

	public MiWidgetStyle getWidgetStyle();

	public void widgetStyleChanged();

	public void tabPressed();

	public void shiftTabPressed();

	public void selectionChanged();

	public MiText getTooltip();

	public void valueChanged(boolean useFormatting);

	public void updateCaretPosition();

	public void focusGained();

	public void acquireFocus(MeDirection direction);

	public void acquireFocusWithoutSelection();

	public void retrieveFocus();

	public void endEditing();

	public String getGuiValue();

	public String copyValue();

	public void selectText();

	/**
	 * Returns none by default; the text model overrides it to return a snapshot of its raw text
	 * and caret.
	 */
	public default MiOpt<Object> getSelectedTextInFocusedFieldState() {
		return McOpt.none();
	}

	/**
	 * False for any model that does not override it.
	 */
	public default boolean isEmpty() { return false; }

}
