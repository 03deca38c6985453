/*
 * A test combo box model built on McTestStateModel. It holds a private copy of its item strings
 * and the index of the selected one, and it reports the selected string as its table cell value.
 * setSelectedItem fires VALUE_CHANGED only on a real change. The state-notification hooks fire
 * their change id unconditionally. The text-field operations either do nothing, return fixed
 * values, or throw not-implemented or not-supported errors.
 */
package com.zalralix.widgets.models.internal;

import com.zalralix.api.data.type.McStringDataType;
import com.zalralix.ui.style.McWidgetStyle;
import com.zalralix.ui.style.MeTextJustification;
import com.zalralix.ui.style.MiWidgetStyle;
import com.zalralix.util.McOpt;
import com.zalralix.util.McText;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.widgets.models.MeDirection;
import com.zalralix.widgets.models.MiComboBoxWidgetModel;
import com.zalralix.widgets.models.MiTextWidgetModel;
import com.zalralix.widgets.models.table.MiGuiDefaultTableCellModel;
import com.zalralix.widgets.ui.link.McLink;
import com.zalralix.widgets.values.McStringGuiValue;
import com.zalralix.widgets.values.MiGuiValue;

import org.eclipse.swt.SWT;

@edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "SCII_SPOILED_CHILD_INTERFACE_IMPLEMENTATOR", justification = "We don't care too much about test models")
public class McTestComboBoxModel extends McTestStateModel
		implements
			MiComboBoxWidgetModel,
			MiGuiDefaultTableCellModel<String> {

	/**
	 * Separate from the caller's array, both in the constructor and in getItems, so outside
	 * changes never reach it.
	 */
	private final String[] items;
	/**
	 * Must stay within the bounds of items: getCellValue and getSelectedValue index the array
	 * directly, and setSelectedItem does not check the range.
	 */
	private int selectedItem = 0;
	private final MiWidgetStyle widgetStyle;

	public McTestComboBoxModel(String[] items, boolean mandatory, boolean closed) {
		super(mandatory, closed);
		// Copy element by element, so later edits to the argument array do not affect this model.
		this.items = new String[items.length];
		for (int i = 0; i < this.items.length; i++) {
			this.items[i] = items[i];
		}
		widgetStyle = McWidgetStyle.emptyWidgetStyle();
	}

	@Override
	public int compareTo(MiGuiDefaultTableCellModel<String> other) {
		MiGuiValue<String> v1 = getCellValue();
		MiGuiValue<String> v2 = other.getCellValue();
		// A null value on the other side sorts this cell first, as in the other test models.
		if (v2 == null) {
			return -1;
		}
		return v1.compareTo(v2);
	}

	@Override
	public boolean equals(Object obj) {
		return super.equals(obj);
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}

	@Override
	public MiGuiValue<String> getCellValue() {
		// The selected string, for example items[0] by default, is wrapped as a valid value.
		return McStringGuiValue.createValidGuiValue(items[selectedItem]);
	}

	@Override
	public boolean matchPattern(String s, boolean fullMatch) {
		throw McError.createNotYetImplemented();
	}

	@Override
	public void prepareItems() {
		// No implementation
	}

	@Override
	public String[] getItems() {
		// Returns a fresh copy each call, so callers cannot change the selection list through it.
		String[] result = new String[items.length];
		for (int i = 0; i < items.length; i++) {
			result[i] = items[i];
		}
		return result;
	}

	@Override
	public int getSelectedItem() {
		return selectedItem;
	}

	public String getSelectedValue() {
		return items[selectedItem];
	}

	/**
	 * These four overrides only forward to McTestStateModel, whose setters fire their event only
	 * when the value changes.
	 */
	@Override
	public boolean isClosed() {
		return super.isClosed();
	}

	@Override
	public boolean isMandatory() {
		return super.isMandatory();
	}

	@Override
	public void setClosed(boolean closed) {
		super.setClosed(closed);
	}

	@Override
	public void setMandatory(boolean mandatory) {
		super.setMandatory(mandatory);
	}

	@Override
	public void setSelectedItem(int selectedItem) {
		// Fires VALUE_CHANGED only when the index differs, so re-selecting the current item is
		// silent.
		if (this.selectedItem != selectedItem) {
			this.selectedItem = selectedItem;
			fireSimpleChanged(VALUE_CHANGED);
		}
	}

	@Override
	public void valueChanged(boolean useFormatting) {
		// This and the following hooks change no state; each one fires its own change id every
		// time it is called.
		fireSimpleChanged(VALUE_CHANGED);
	}

	@Override
	public void waitingStateChanged() {
		fireSimpleChanged(WAITING_STATE_CHANGED);
	}

	@Override
	public void mandatoryStateChanged() {
		fireSimpleChanged(MANDATORY_STATE_CHANGED);
	}

	@Override
	public void closeStateChanged() {
		fireSimpleChanged(CLOSED_STATE_CHANGED);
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
		throw McError.createNotYetImplemented();

	}

	@Override
	public int getFieldCaretPosition() {
		// There is no editable text, so the caret is always at 0.
		return 0;
	}

	@Override
	public String getGuiValue(boolean useFormatting, boolean isEditMode) {
		// Not applicable for combo box
		return "";
	}

	@Override
	public MiList<McLink> getLinks(boolean useFormatting, boolean isEditMode) {
		return McTypeSafe.emptyList();
	}

	@Override
	public boolean isValueEmpty() {
		return false;
	}

	@Override
	public boolean isValueValid() {
		return true;
	}

	@Override
	public void linkActivated() {

	}

	@Override
	public void setGuiValue(String value) {
		throw McError.createNotYetImplemented();
	}

	@Override
	public void updateCaretPosition(int newCaretPosition) {

	}

	@Override
	public MiWidgetStyle getWidgetStyle() {
		return widgetStyle;
	}

	@Override
	public void tabPressed() {

	}

	@Override
	public void shiftTabPressed() {

	}

	@Override
	public MeTextJustification getDefaultTextAlignment() {
		return MeTextJustification.LEFT;
	}

	@Override
	public MiText getTooltip() {
		return McText.undefined();
	}

	@Override
	public void setSecondaryField(MiTextWidgetModel secondaryFieldModel) {
		// No secondary field
	}

	@Override
	public MiOpt<MiTextWidgetModel> getSecondaryField() {
		return McOpt.none();
	}

	@Override
	public void setSecondaryFieldAlignment(int alignment) {
		// No secondary field

	}

	@Override
	public int getSecondaryFieldAlignment() {
		return SWT.RIGHT;
	}

	@Override
	public void selectionChanged() {

	}

	@Override
	public void acquireFocus(MeDirection direction) {

	}

	@Override
	public void acquireFocusWithoutSelection() {

	}

	@Override
	public void retrieveFocus() {

	}

	@Override
	public void widgetStyleChanged() {

	}

	@Override
	public MiText getShadowTitle() {
		return McText.undefined();
	}

	@Override
	public MiOpt<Integer> getMaxLength() {
		// The limit is the string data type's maximum, not anything derived from the items.
		return McOpt.opt(McStringDataType.MAX_VALUE);
	}

	@Override
	public String getId() {
		return "";
	}

	@Override
	public boolean isLinkEnabled() {
		// The three members that follow throw a not-supported error rather than return a value.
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
	public void touch() {}

	@Override
	public boolean wasTouched() {
		return false;
	}

	@Override
	public void untouch() {}

	@Override
	public void selectText() {}

}
