/*
 * A test check box model that keeps its state in a plain boolean. It doubles as a table cell,
 * whose value is TRUE or FALSE, and as a drop-down picker offering the true and false texts.
 * Picking a row maps the row's text back to the checked state. Picking and setChecked both fire
 * VALUE_CHANGED only when the state actually changes.
 */
package com.zalralix.widgets.models.internal;

import com.zalralix.api.data.type.McBooleanDataType;
import com.zalralix.api.field.MeSuggestionsType;
import com.zalralix.ui.messages.McUITexts;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.widgets.models.MeGuiWidgetType;
import com.zalralix.widgets.models.MiCheckBoxWidgetModel;
import com.zalralix.widgets.models.combo.McComboPickerWidgetModel;
import com.zalralix.widgets.models.table.MiGuiDefaultTableCellModel;
import com.zalralix.widgets.models.table.MiTableWidgetColumnModel;
import com.zalralix.widgets.models.table.MiTableWidgetRecord;
import com.zalralix.widgets.models.valuepicker.MeValuePickerConfirmationState;
import com.zalralix.widgets.models.valuepicker.MiValuePickerGroupModel;
import com.zalralix.widgets.util.McStyleManager;
import com.zalralix.widgets.values.McBooleanGuiValue;
import com.zalralix.widgets.values.MiGuiValue;

@edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "SCII_SPOILED_CHILD_INTERFACE_IMPLEMENTATOR", justification = "We don't care too much about test models")
public class McTestCheckBoxModel extends McTestTextModel<MiGuiValue<Boolean>, Boolean>
		implements
			MiCheckBoxWidgetModel,
			MiGuiDefaultTableCellModel<Boolean> {

	// Data
	private boolean checked;
	/**
	 * Fixed at construction and returned unchanged by getWidgetType.
	 */
	private final MeGuiWidgetType type;
	// Pick
	private final MiList<MiTableWidgetColumnModel> columns = McTypeSafe.createArrayList(1);
	private final MiList<MiValuePickerGroupModel> groups = McTypeSafe.<MiValuePickerGroupModel> createArrayList();
	/**
	 * Row last picked through the record overload of pickValue, reported by getCurrentRow;
	 * pickValue(int) and setChecked leave it as it is.
	 */
	private int selectionIndex = 0;
	@SuppressWarnings("hiding")
	private final String[] items = {McUITexts.searchRowComboTrueOption().asString(), McUITexts.searchRowComboFalseOption().asString()};

	public McTestCheckBoxModel(MeGuiWidgetType type, boolean isChecked, boolean closed) {
		// Mandatory is always false here; the check state itself lives in the checked field, which
		// setChecked updates without touching this initial value.
		super(McBooleanDataType.get(), McBooleanGuiValue.valueFromBoolean(isChecked), false, closed);
		this.checked = isChecked;
		this.type = type;
		// The drop-down's true/false choices: one column and one group, as the combo model gives its items.
		final McComboPickerWidgetModel choices = new McComboPickerWidgetModel();
		choices.setItems(items);
		choices.getColumns().forEach(columns::add);
		groups.addAll(choices.getGroups());
	}

	@Override
	public int compareTo(MiGuiDefaultTableCellModel<Boolean> o) {
		MiGuiValue<Boolean> otherValue = o.getCellValue();

		// A null value on the other side sorts this cell first (-1) and avoids a null argument to
		// compareTo.
		if (otherValue == null) {
			return -1;
		}
		return getCellValue().compareTo(otherValue);
	}

	@Override
	public boolean equals(Object obj) {
		// Both equals and hashCode delegate to the superclass, so they stay consistent with each
		// other.
		return super.equals(obj);

	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}

	@Override
	public MiGuiValue<Boolean> getCellValue() {
		// The none case is mapped to FALSE, so the cell value is never null.
		if (isChecked().isNone()) {
			return McBooleanGuiValue.FALSE;
		}
		return isChecked().get() ? McBooleanGuiValue.TRUE : McBooleanGuiValue.FALSE;
	}

	@Override
	public MiOpt<Boolean> isChecked() {
		return McOpt.opt(checked);
	}

	@Override
	public void setChecked(boolean value) {
		// Fires only on a real change: calling setChecked(true) twice sends a single
		// VALUE_CHANGED.
		if (checked != value) {
			checked = value;
			fireSimpleChanged(VALUE_CHANGED);
		}

	}

	@Override
	public void valueChanged(boolean useFormatting) {
		// Fires VALUE_CHANGED unconditionally, whatever useFormatting is.
		fireSimpleChanged(VALUE_CHANGED);
	}

	@Override
	public String getGuiValue(boolean useFormatting, boolean isEditMode) {
		// a check box has no text value
		return "";
	}

	/**
	 * The check state, since the clipboard takes no empty text.
	 */
	@Override
	public String copyValue() {
		// Yields "true" or "false".
		return String.valueOf(checked);
	}

	@Override
	public MeGuiWidgetType getWidgetType() {
		return type;
	}

	@Override
	public boolean hasEmptyLineInDropdownMode() {
		return false;
	}

	@Override
	public boolean isTraverseAllowed() {
		return true;
	}

	@Override
	public boolean isAdvancedSearchEnabled() {
		// for test purposes, we return false
		return false;
	}

	@Override
	public MeSuggestionsType getSuggestionsMode() {
		return MeSuggestionsType.ON_DEMAND;
	}

	@Override
	public Iterable<MiTableWidgetColumnModel> getColumns() {
		return columns;
	}

	@Override
	public Iterable<? extends MiValuePickerGroupModel> getGroups() {
		return groups;
	}

	@Override
	public int getVisibleSize() {
		// The number of visible rows comes from the shared style manager, not from the two items.
		return McStyleManager.getInstance().getPopupPickerVisibleSize();
	}

	@Override
	public int getCurrentRow() {
		return selectionIndex;
	}

	@Override
	public boolean requestGroupData(boolean isRestrictedByFieldValue) {
		// The choices are built locally, so GROUPS_DATA_AVAILABLE is fired synchronously and the
		// method reports success at once.
		fireSimpleChanged(GROUPS_DATA_AVAILABLE);
		return true;
	}

	@Override
	public void applyRestriction(boolean useCurrent) {

	}

	@Override
	public void pickValue(MiOpt<MiTableWidgetRecord> pickedRecord) {
		// No record picked: both the selection and the check state stay unchanged.
		if (pickedRecord.isNone()) {
			return;
		}
		// Remember the row, then let the index overload set the state.
		this.selectionIndex = pickedRecord.get().getRowIndex();
		pickValue(selectionIndex);
	}

	@Override
	public void pickMultipleValues(MiList<MiTableWidgetRecord> pickedRecords) {
		// multi-pick not supported
	}

	@Override
	public void pickValue(int index) {
		// Indexes outside 0..1, such as -1 or 2, are ignored.
		if (index < 0 || index >= items.length) {
			return;
		}
		// For example, index 0 matches the true text, so the box becomes checked; index 1 does not
		// match, so it becomes unchecked.
		setChecked(items[index].equals(McUITexts.searchRowComboTrueOption().asString()));
	}

	@Override
	public void doAdvancedSearch(boolean isSearchRow) {}

	@Override
	public void popupOpened() {}

	@Override
	public void popupClosed() {}

	@Override
	public MeValuePickerConfirmationState getConfirmationState() {
		// Always reports CONFIRMED, since no confirmation step exists in this model.
		return MeValuePickerConfirmationState.CONFIRMED;
	}

}
