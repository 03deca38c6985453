/*
 * Keeps a list of strings and the index of the chosen one, and exposes them as a value picker with
 * one column and one group whose records come from that list. setItems copies the new strings,
 * moves the selection to the same string in the new list and rebuilds the records through the
 * inner group model. requestGroupData then announces that the records are ready. A pick goes from
 * a record's row index through pickValue(int) to select, which stores the index and fires
 * VALUE_CHANGED. The shown text is read back from items at selectionIndex.
 */
package com.zalralix.widgets.models.combo;

import com.zalralix.api.data.type.McStringDataType;
import com.zalralix.api.field.MeSuggestionsType;
import com.zalralix.ui.resources.McIcon;
import com.zalralix.ui.resources.MiIcon;
import com.zalralix.ui.style.McWidgetStyle;
import com.zalralix.ui.style.MeTextJustification;
import com.zalralix.ui.style.MiWidgetStyle;
import com.zalralix.util.McOpt;
import com.zalralix.util.McText;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.listener.McObserved;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiCollection;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.widgets.models.MeDirection;
import com.zalralix.widgets.models.MiTextWidgetModel;
import com.zalralix.widgets.models.table.MiTableWidgetColumnModel;
import com.zalralix.widgets.models.table.MiTableWidgetRecord;
import com.zalralix.widgets.models.valuepicker.MeValuePickerConfirmationState;
import com.zalralix.widgets.models.valuepicker.MiPopupPickerWidgetModel;
import com.zalralix.widgets.models.valuepicker.MiValuePickerGroupModel;
import com.zalralix.widgets.models.valuepicker.MiValuePickerWidgetModel;
import com.zalralix.widgets.ui.link.McLink;
import com.zalralix.widgets.util.McStyleManager;

import java.util.Arrays;

import org.eclipse.swt.SWT;

public class McComboPickerWidgetModel extends McObserved implements MiValuePickerWidgetModel, MiPopupPickerWidgetModel {

	/**
	 * Both getColumns here and the group model's getColumns return this same list, which holds the
	 * single column adapter.
	 */
	protected final MiList<MiTableWidgetColumnModel> columns = McTypeSafe.createArrayList(1);
	private final MiList<MiValuePickerGroupModel> groups = McTypeSafe.createArrayList();
	private final MiValuePickerGroupModel groupModel;
	protected String[] items;
	/**
	 * This is a position in items. getGuiValue falls back to an empty string when it is at or past
	 * items.length, for example 0 with an empty list.
	 */
	private int selectionIndex;
	private final MiWidgetStyle widgetStyle;
	private String value;

	private boolean closed;

	/**
	 * Starts with no items and selection 0, so getGuiValue returns an empty string until setItems
	 * is called.
	 */
	public McComboPickerWidgetModel() {
		items = new String[0];
		selectionIndex = 0;
		columns.add(new McComboPickerColumnModelAdapter(McText.undefined()));
		widgetStyle = McWidgetStyle.emptyWidgetStyle();
		this.groupModel = new McComboPickerGroupModel();
		groups.add(groupModel);
	}

	/**
	 * Fires CLOSED_STATE_CHANGED on every call, even when the value does not change.
	 */
	public void setClosedState(boolean closedValue) {
		closed = closedValue;
		closeStateChanged();
	}

	public String getPickedRecord() {
		return value;
	}

	/**
	 * Builds the picker records from the outer items and caches them. getRecord, getRecordCount
	 * and getRecords read the cache filled by the last createData call.
	 */
	private final class McComboPickerGroupModel implements MiValuePickerGroupModel {

		final MiList<MiTableWidgetRecord> allRecords = McTypeSafe.createArrayList();

		@Override
		public Iterable<MiTableWidgetColumnModel> getColumns() {
			return columns;
		}

		/**
		 * Null entries get no record, but each record keeps its index in items as its row index.
		 * With items {"a", null, "c"} there are two records, with row indices 0 and 2, and
		 * getRecord(1) returns the record for "c".
		 */
		@Override
		public MiTableWidgetRecord[] createData() {
			allRecords.clear();
			for(int i = 0; i < items.length; i++) {
				if(items[i] != null) {
					allRecords.add(new McComboPickerRecord(McText.text(items[i]), i));
				}
			}
			final MiTableWidgetRecord[] array = new MiTableWidgetRecord[allRecords.size()];
			allRecords.toArray(array);
			return array;
		}

		@Override
		public MiIcon getImage() {
			return new McIcon();
		}

		@Override
		public MiText getTitle() {
			return McText.undefined();
		}

		@Override
		public MiTableWidgetRecord getRecord(int index) {
			// The index counts positions in the record cache, so it differs from a record's row
			// index once null items have been skipped.
			return allRecords.get(index);
		}

		@Override
		public int getRecordCount() {
			return allRecords.size();
		}

		@Override
		public MiCollection<MiTableWidgetRecord> getRecords() {
			return allRecords;
		}
	}

	@Override
	public void doAdvancedSearch(boolean isSearchRow) {
		// Nothing to do

	}

	@Override
	public Iterable<MiTableWidgetColumnModel> getColumns() {
		return columns;
	}

	@Override
	public MeValuePickerConfirmationState getConfirmationState() {
		return MeValuePickerConfirmationState.CONFIRMED;
	}

	@Override
	public MiList<? extends MiValuePickerGroupModel> getGroups() {
		return groups;
	}

	/**
	 * Read from the style manager singleton on each call, so the value follows that setting and
	 * not the item count.
	 */
	@Override
	public int getVisibleSize() {
		return McStyleManager.getInstance().getPopupPickerVisibleSize();
	}

	@Override
	public boolean isAdvancedSearchEnabled() {
		return false;
	}

	@Override
	public void pickValue(MiOpt<MiTableWidgetRecord> pickedRecord) {
		// An absent record is ignored. selectionIndex is stored before pickValue(int) checks the
		// range, so an out-of-range index is kept without a change event.
		if(pickedRecord.isNone()) {
			return;
		}
		selectionIndex = pickedRecord.get().getRowIndex();
		pickValue(selectionIndex);
	}

	@Override
	public void pickMultipleValues(MiList<MiTableWidgetRecord> pickedRecords) {
		// Nothing to do
	}

	/**
	 * An index outside 0 to items.length - 1 is ignored and fires no event. A valid index fires
	 * VALUE_CHANGED through select, even when it is the current one.
	 */
	@Override
	public void pickValue(int index) {
		if (index >= 0 && index < items.length) {
			select(index);
		}
	}

	/**
	 * Records are not rebuilt here. The event only tells listeners that the records built by the
	 * last setItems are available, and the method always returns true.
	 */
	@Override
	public boolean requestGroupData(boolean popupMode) {
		fireSimpleChanged(GROUPS_DATA_AVAILABLE);
		return true;
	}

	@Override
	public void focusGained() {
		// Nothing to do

	}

	@Override
	public int getFieldCaretPosition() {
		return 0;
	}

	/**
	 * Both flags are ignored. A null entry at the selection is returned as null.
	 */
	@Override
	public String getGuiValue(boolean useFormatting, boolean isEditMode) {
		if(items.length > selectionIndex) {
			return items[selectionIndex];
		}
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
		// Nothing to do
	}

	@Override
	public void setGuiValue(String guiValue) {
		for(int i = 0; i < items.length; i++) {
			// Case-insensitive, and the first match wins. No match leaves the selection unchanged
			// and fires nothing. Null entries are skipped.
			if(items[i] != null && items[i].equalsIgnoreCase(guiValue)) {
				select(i);
				return;
			}
		}
	}

	@Override
	public void updateCaretPosition(int newCaretPosition) {
		// Nothing to do

	}

	@Override
	public boolean isClosed() {
		return closed;
	}

	@Override
	public boolean isMandatory() {
		return false;
	}

	@Override
	public boolean isWaiting() {
		return false;
	}

	@Override
	public void mandatoryStateChanged() {
		// Nothing to do
	}

	@Override
	public void updateCaretPosition() {
		// Nothing to do
	}

	@Override
	public void valueChanged(boolean useFormatting) {
		fireSimpleChanged(VALUE_CHANGED);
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
	public void shadowTitleChanged() {
		fireSimpleChanged(SHADOW_TITLE_CHANGED);

	}

	@Override
	public void selectText() {
		// Nothing to do

	}

	/**
	 * Remaps the selection by content before the array is replaced. With old items {"a","b"},
	 * selection 1 and new items {"b","c"}, the search for "b" gives 0, and an old value missing
	 * from the new list resets the selection to 0. The lookup uses equals, so unlike setGuiValue
	 * it is case-sensitive. A selection already past the end is left as it is. No VALUE_CHANGED is
	 * fired, even when the shown text changes. A null array throws a NullPointerException.
	 */
	public void setItems(String[] items) {
		if(this.items.length > selectionIndex) {
			final int index = Arrays.asList(items).indexOf(this.items[selectionIndex]);
			if(index < 0) {
				selectionIndex = 0;
			} else {
				selectionIndex = index;
			}
		}
		this.items = Arrays.copyOf(items, items.length);
		// Rebuilds the records right away, so getRecord and getRecordCount match the new items.
		groupModel.createData();
	}

	/**
	 * Returns a copy, so callers cannot change items through it.
	 */
	public String[] getItems() {
		return Arrays.copyOf(items, items.length);
	}

	/**
	 * Stores the index as given, without a range check, and fires VALUE_CHANGED even when it
	 * equals the current one. pickValue(int) is the entry point that checks the range.
	 */
	public void select(int index) {
		selectionIndex = index;
		valueChanged(true);
	}

	public int getSelectionIndex() {
		return selectionIndex;
	}

	/**
	 * Reads items directly, so an index outside the array throws ArrayIndexOutOfBoundsException.
	 */
	public String getItem(int index) {
		return items[index];
	}

	/**
	 * Returns the same value as getSelectionIndex, an index into items that matches a record's row
	 * index.
	 */
	@Override
	public int getCurrentRow() {
		return selectionIndex;
	}

	@Override
	public String getId() {
		return "";
	}

	@Override
	public MiWidgetStyle getWidgetStyle() {
		return widgetStyle;
	}

	@Override
	public void popupClosed() {
		// Nothing to do
	}

	@Override
	public void popupOpened() {
		// Nothing to do
	}

	@Override
	public void tabPressed() {
		// Nothing to do
	}

	@Override
	public void shiftTabPressed() {
		// Nothing to do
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
		// Nothing to do
	}

	@Override
	public MiOpt<MiTextWidgetModel> getSecondaryField() {
		return McOpt.none();
	}

	@Override
	public void setSecondaryFieldAlignment(int alignment) {
		// Nothing to do
	}

	@Override
	public int getSecondaryFieldAlignment() {
		return SWT.RIGHT;
	}

	@Override
	public void selectionChanged() {
		// Nothing to do
	}

	@Override
	public void endEditing() {
		// Nothing to do
	}

	@Override
	public void acquireFocus(MeDirection direction) {
		// Nothing to do

	}

	@Override
	public void acquireFocusWithoutSelection() {
		// Nothing to do
	}

	@Override
	public void retrieveFocus() {
		// Nothing to do

	}

	@Override
	public void widgetStyleChanged() {
		// Nothing to do
	}

	@Override
	public MeSuggestionsType getSuggestionsMode() {
		return MeSuggestionsType.ON_DEMAND;
	}

	@Override
	public void applyRestriction(boolean useCurrent) {
		// Nothing to do
	}

	@Override
	public MiText getShadowTitle() {
		return McText.undefined();
	}

	@Override
	public MiOpt<Integer> getMaxLength() {
		return McOpt.opt(McStringDataType.MAX_VALUE);
	}

	@Override
	public boolean isLinkEnabled() {
		return false;
	}

	@Override
	public String getGuiValue() {
		return getGuiValue(true, false);
	}

	@Override
	public String copyValue() {
		return getGuiValue();
	}

	@Override
	public void touch() {
		// A combo box widget cannot be touched.
	}

	@Override
	public boolean wasTouched() {
		// A combo box widget cannot be touched.
		return false;
	}

	@Override
	public void untouch() {
		// A combo box widget cannot be touched.
	}

	@Override
	public boolean isTraverseAllowed() {
		return true;
	}

}
