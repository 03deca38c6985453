/*
 * Describes one column of a test table: its identifier, widget type, title and width, plus the
 * editor shown in the column's search row. The constructor picks that editor once from the widget
 * type. Afterwards only the title and the width change, through setColumnTitle and resized. Style
 * and the fixed, closed and mandatory flags are constant, and disposal keeps no listeners.
 */
package com.zalralix.widgets.models.internal.table;

import com.zalralix.api.data.type.McStringDataType;
import com.zalralix.ui.style.McWidgetStyle;
import com.zalralix.ui.style.MiWidgetStyle;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiText;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.listener.McListenerList;
import com.zalralix.util.listener.McObserved;
import com.zalralix.util.listener.MiListenerList;
import com.zalralix.widgets.models.MeGuiWidgetType;
import com.zalralix.widgets.models.MiBasicWidgetModel;
import com.zalralix.widgets.models.combo.McComboPickerWidgetModel;
import com.zalralix.widgets.models.internal.McDefaultLinkClickAction;
import com.zalralix.widgets.models.internal.McTestTextModel;
import com.zalralix.widgets.models.table.MiTableWidgetColumnModel;
import com.zalralix.widgets.values.McStringRestrictionGuiValue;
import com.zalralix.widgets.values.MiRestrictionGuiValue;

public class McTestGuiTableColumnModel extends McObserved implements MiTableWidgetColumnModel {

	private final MiIdentifier id;
	private MiText title;
	private final MeGuiWidgetType type;
	private final MiBasicWidgetModel searchRowModel;
	private int width = 100;
	/**
	 * Items for the checkbox column's search combo: an empty first entry, then true and false.
	 */
	private static final String[] BOOLEAN_VALUES_LIST = new String[] { "", "true", "false" };

	public McTestGuiTableColumnModel(final MeGuiWidgetType type, final MiIdentifier id, final MiText columnTitle) {
		this(type, id, columnTitle, false);
	}

	/**
	 * linkPopup only takes effect for non-checkbox columns, where it attaches a link click action
	 * to the text editor.
	 */
	public McTestGuiTableColumnModel(final MeGuiWidgetType type, final MiIdentifier id, final MiText title, final boolean linkPopup) {
		this.type = type;
		this.title = title;
		this.id = id;
		// Checkbox columns filter with a combo picker over the boolean items. Every other type
		// gets a text editor whose restriction value starts as null and whose data type is the
		// server-limited string type.
		if(type != MeGuiWidgetType.CHECKBOX) {
			final MiRestrictionGuiValue<String> stringValue = new McStringRestrictionGuiValue(null);
			final McTestTextModel textModel = new McTestTextModel(McStringDataType.getServerLimited(), stringValue, false, false);
			if(linkPopup) {
				textModel.setLinkAction(new McDefaultLinkClickAction(textModel));
			}
			this.searchRowModel = textModel;
		} else {
			final McComboPickerWidgetModel comboPickerModel = new McComboPickerWidgetModel();
			comboPickerModel.setItems(BOOLEAN_VALUES_LIST);
			this.searchRowModel = comboPickerModel;
		}
	}

	/**
	 * Column model names and search row restrictions are not supported and throw, so callers must not
	 * rely on them.
	 */
	@Override
	public MiKey getColumnModelName() {
		throw McError.createNotSupported();
	}

	@Override
	public MiText getColumnTitle() {
		return this.title;
	}

	/**
	 * Only the stored title changes; no change event is fired here, so observers are not told.
	 */
	public void setColumnTitle(final MiText newTitle) {
		this.title = newTitle;
	}

	@Override
	public MeGuiWidgetType getType() {
		return this.type;
	}

	@Override
	public MiIdentifier getId() {
		return this.id;
	}

	/**
	 * Starts at 100 and then follows the width the table reports through resized.
	 */
	@Override
	public int getWidth() {
		return this.width;
	}

	@Override
	public void resized(final int width) {
		// Stores the value as given, with no check for zero or negative widths.
		this.width = width;
	}

	@Override
	public MiWidgetStyle getStyle() {
		// Every column returns the empty widget style.
		return McWidgetStyle.emptyWidgetStyle();
	}

	@Override
	public MiRestrictionGuiValue<?> getSearchRowRestriction() {
		throw McError.createNotSupported();
	}

	@Override
	public MiBasicWidgetModel getSearchRowEditorModel() {
		return this.searchRowModel;
	}

	@Override
	public boolean useValuePickerSearchRowAdapter() {
		// The search row always uses the editor model built in the constructor, never a value
		// picker adapter.
		return false;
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
	public String toString() {
		final StringBuilder sb = new StringBuilder("McTestGuiTableColumnModel{");
		sb.append(", title=").append(this.title);
		sb.append('}');
		return sb.toString();
	}

	@Override
	public MiListenerList getListenersToRemoveOnDispose() {
		// Returns a new empty list on each call, so disposal has no listeners to remove;
		// widgetDisposed does nothing either.
		return new McListenerList();
	}

	@Override
	public void widgetDisposed() {

	}
}
