/*
 * Describes the single text column of a combo picker's table. It carries a title, an identifier
 * created for each instance, and a width that starts at 150 and changes only through resized. The
 * search-row getters and the disposal-listener getter throw instead of returning a value. The
 * other flags report a column that is open, not fixed and not mandatory.
 */
package com.zalralix.widgets.models.combo;

import com.zalralix.ui.style.McWidgetStyle;
import com.zalralix.ui.style.MiWidgetStyle;
import com.zalralix.util.McIdentifier;
import com.zalralix.util.McKey;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiText;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.listener.McObserved;
import com.zalralix.util.listener.MiListenerList;
import com.zalralix.widgets.models.MeGuiWidgetType;
import com.zalralix.widgets.models.MiBasicWidgetModel;
import com.zalralix.widgets.models.table.MiTableWidgetColumnModel;
import com.zalralix.widgets.values.MiRestrictionGuiValue;

public class McComboPickerColumnModelAdapter extends McObserved implements MiTableWidgetColumnModel {

	/**
	 * A new identifier object is made for each adapter, and getId returns that same object for the
	 * adapter's lifetime.
	 */
	private final MiIdentifier columnId;

	private final MiText title;
	private static final int DEFAULT_COLUMN_WIDTH = 150;

	private int width = DEFAULT_COLUMN_WIDTH;

	public McComboPickerColumnModelAdapter(MiText title) {
		columnId = new McIdentifier();
		this.title = title;
	}

	@Override
	public MiIdentifier getId() {
		return columnId;
	}

	@Override
	public MiText getColumnTitle() {
		return title;
	}

	@Override
	public MiKey getColumnModelName() {
		return McKey.undefined();
	}

	/**
	 * Throws a not-supported error, so callers must not ask a combo picker column for search-row
	 * parts.
	 */
	@Override
	public MiRestrictionGuiValue<?> getSearchRowRestriction() {
		throw McError.createNotSupported();
	}

	@Override
	public MiBasicWidgetModel getSearchRowEditorModel() {
		throw McError.createNotSupported();
	}

	@Override
	public boolean useValuePickerSearchRowAdapter() {
		return false;
	}

	@Override
	public MiWidgetStyle getStyle() {
		return McWidgetStyle.emptyWidgetStyle();
	}

	@Override
	public MeGuiWidgetType getType() {
		return MeGuiWidgetType.TEXT_FIELD;
	}

	@Override
	public int getWidth() {
		return width;
	}

	@Override
	public boolean isClosed() {
		return false;
	}

	@Override
	public boolean isFixed() {
		return false;
	}

	@Override
	public boolean isMandatoryColumn() {
		return false;
	}

	@Override
	public MiListenerList getListenersToRemoveOnDispose() {
		// Throws instead of returning an empty list, so dispose code must not ask this column for
		// listeners.
		throw McError.create("A column in a combopicker doesn't have listeners in the field/state.");
	}

	@Override
	public void widgetDisposed() {
		// Nothing to dispose
	}

	/**
	 * Stores the width as given, without a bounds check, so getWidth returns zero or negative
	 * widths unchanged.
	 */
	@Override
	public void resized(int newWidth) {
		this.width = newWidth;
	}

}
