/*
 * Observable model of one table column: its identifier, title, type, width, style and search-row
 * editor. It also declares the change ids for caret, value, row value and waiting-state events.
 */
package com.zalralix.widgets.models.table;

import com.zalralix.ui.style.MiWidgetStyle;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiText;
import com.zalralix.util.listener.McSimpleChangeId;
import com.zalralix.util.listener.McValueChangeId;
import com.zalralix.util.listener.MiListenerList;
import com.zalralix.util.listener.MiObserved;
import com.zalralix.widgets.models.MeGuiWidgetType;
import com.zalralix.widgets.models.MiBasicWidgetModel;
import com.zalralix.widgets.values.MiRestrictionGuiValue;

public interface MiTableWidgetColumnModel extends MiObserved {

	/**
	 * These ids are static constants shared by every implementation; the two value ids carry an
	 * MiIdentifier payload.
	 */
	public static final McSimpleChangeId CHANGE_CARET_POSITION_EVENT = new McSimpleChangeId();
	public static final McValueChangeId<MiIdentifier> COLUMN_VALUE_CHANGED = new McValueChangeId<MiIdentifier>();
	public static final McValueChangeId<MiIdentifier> COLUMN_ROW_VALUE_CHANGED = new McValueChangeId<MiIdentifier>();
	public static final McSimpleChangeId WAITING_STATE_CHANGED = new McSimpleChangeId("Waiting State changed");

	/**
	 * The value picker code passes this id to MiTableWidgetRecord.getCellModel to find this
	 * column's cell in a row.
	 */
	MiIdentifier getId();

	MiText getColumnTitle();

	MiKey getColumnModelName();

	MeGuiWidgetType getType();

	int getWidth();

	MiWidgetStyle getStyle();

	MiBasicWidgetModel getSearchRowEditorModel();

	boolean isClosed();

	boolean isMandatoryColumn();

	boolean isFixed();

	MiListenerList getListenersToRemoveOnDispose();

	void widgetDisposed();

	void resized(int width);

	MiRestrictionGuiValue<?> getSearchRowRestriction();

	boolean useValuePickerSearchRowAdapter();
}
