/*
 * Test value picker that wraps its text model around one or more McTestValuePickerGroupModel
 * groups, each filtering rows from its own table model. Search text enters through updateMatches,
 * which makes every group refilter and then fires GROUPS_DATA_AVAILABLE when its before-and-after
 * comparison calls for it. requestGroupData fires the same event every time. Picking a record
 * copies the text of that record's first-column cell into the gui value and marks the picker
 * confirmed. A listener added in the constructor keeps the previous and current gui value, which
 * updateMatches reads to detect cleared text.
 */
package com.zalralix.widgets.models.internal.valuepicker;

import com.zalralix.api.data.type.MiDataType;
import com.zalralix.api.field.MeSuggestionsType;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McAssert;
import com.zalralix.util.listener.McAbstractChangeId;
import com.zalralix.util.listener.MiChange;
import com.zalralix.util.listener.MiListener;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiCollection;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.widgets.models.MiTextWidgetModel;
import com.zalralix.widgets.models.internal.McTestTextModel;
import com.zalralix.widgets.models.table.MiTableWidgetColumnModel;
import com.zalralix.widgets.models.table.MiTableWidgetRecord;
import com.zalralix.widgets.models.valuepicker.MeValuePickerConfirmationState;
import com.zalralix.widgets.models.valuepicker.MiValuePickerGroupModel;
import com.zalralix.widgets.models.valuepicker.MiValuePickerWidgetModel;
import com.zalralix.widgets.util.McStyleManager;
import com.zalralix.widgets.values.MiGuiValue;

import java.util.Map;

public class McTestValuePickerModel<S extends MiGuiValue<T>, T> extends McTestTextModel<S, T> implements MiValuePickerWidgetModel {

	/**
	 * Starts as CONFIRMED, and pickValue only ever sets CONFIRMED, so any other state can come
	 * only from setConfirmationState.
	 */
	private MeValuePickerConfirmationState confirmed = MeValuePickerConfirmationState.CONFIRMED;
	private boolean enableAdvancedSearch;
	/**
	 * Iterated afresh by getColumns, getGroups and pickValue, and three times by updateMatches, so
	 * the Iterable must allow repeated iteration.
	 */
	private final Iterable<McTestValuePickerGroupModel> groups;
	/**
	 * Both are null until the first VALUE_CHANGED; newGuiValue then holds the latest gui value and
	 * oldGuiValue the one before it.
	 */
	private String newGuiValue;
	private String oldGuiValue;

	public McTestValuePickerModel(
			MiDataType type,
			S value,
			boolean mandatory,
			boolean closed,
			Iterable<McTestValuePickerGroupModel> groupsToUse,
			MiIdentifier column,
			boolean enabled) {
		this(type, value, mandatory, closed, groupsToUse, column, enabled, false); // default is normal contents.
	}

	public McTestValuePickerModel(
			MiDataType type,
			S value,
			boolean mandatory,
			boolean closed,
			Iterable<McTestValuePickerGroupModel> groupsToUse,
			MiIdentifier column,
			boolean enabled,
			boolean isLink) {
		super(type, value, mandatory, closed, isLink);
		// Checking for a first element here is what lets getColumns and pickValue call
		// iterator().next() without a check of their own.
		McAssert.assertTrue(groupsToUse != null && groupsToUse.iterator().hasNext(), "Table group cannot be null and at least one group should be present");
		this.groups = groupsToUse;
		this.enableAdvancedSearch = enabled;
		// On every VALUE_CHANGED this shifts newGuiValue into oldGuiValue before reading the new
		// value; other change ids leave both fields as they are.
		addListener(new MiListener() {
			@Override
			public void changed(Map<McAbstractChangeId<?>, MiChange> changes) {
				if(changes.containsKey(VALUE_CHANGED)) {
					McTestValuePickerModel.this.oldGuiValue = McTestValuePickerModel.this.newGuiValue;
					McTestValuePickerModel.this.newGuiValue = getGuiValue(false, true);
				}
			}
		});

	}

	@Override
	public Iterable<MiTableWidgetColumnModel> getColumns() {
		return this.groups.iterator().next().getColumns();
	}

	@Override
	public MiList<McTestValuePickerGroupModel> getGroups() {
		// A new list is built on each call, so adding to or removing from the returned list does
		// not change the groups field.
		MiList<McTestValuePickerGroupModel> groupModels = McTypeSafe.createArrayList();
		for(McTestValuePickerGroupModel group : groups) {
			groupModels.add(group);
		}
		return groupModels;
	}

	@Override
	public int getVisibleSize() {
		return McStyleManager.getInstance().getValuePickerGroupVisibleSize();
	}

	@Override
	public boolean isAdvancedSearchEnabled() {
		return this.enableAdvancedSearch;
	}

	@Override
	public MeValuePickerConfirmationState getConfirmationState() {
		return this.confirmed;
	}

	@Override
	public void pickValue(MiOpt<MiTableWidgetRecord> pickedRecord) {
		// The old state is captured first so that the event fires only on a real change. Because
		// the picker starts CONFIRMED, a pick fires it only after setConfirmationState has set
		// another state. An undefined record changes nothing.
		MeValuePickerConfirmationState oldConfirmed = this.confirmed;

		if(pickedRecord.isDefined()) {
			// The source is the first column of the first group. getCellModel(id).get() relies on
			// the picked record having that cell and on the cell being a MiTextWidgetModel.
			MiValuePickerGroupModel group = this.getGroups().iterator().next();
			MiIdentifier id = group.getColumns().iterator().next().getId();

			MiTextWidgetModel textModel = (MiTextWidgetModel) pickedRecord.get().getCellModel(id).get();
			String guiValue = textModel.getGuiValue(false, false);
			this.setGuiValue(guiValue);
			this.confirmed = MeValuePickerConfirmationState.CONFIRMED;
		}

		if(this.confirmed != oldConfirmed) {
			fireSimpleChanged(CONFIRMATION_STATE_CHANGED);
		}
	}

	@Override
	public void pickValue(int index) {
	}

	@Override
	public void pickMultipleValues(MiList<MiTableWidgetRecord> pickedRecords) {
	}

	public void setAdvancedSearchEnabled(boolean enabled) {
		this.enableAdvancedSearch = enabled;
	}

	public void setConfirmationState(MeValuePickerConfirmationState state) {
		// Unlike pickValue, this fires CONFIRMATION_STATE_CHANGED even when the state does not
		// change.
		this.confirmed = state;
		fireSimpleChanged(CONFIRMATION_STATE_CHANGED);
	}

	public final void updateMatches(String pattern) {
		// fires only when the matched records changed or the text was cleared
		MiList<MiTableWidgetRecord<?>> oldGroupData = McTypeSafe.createArrayList();
		// Taken before the groups refilter, this snapshot reads getRecords, which the group model
		// forwards to its table model. It therefore holds each table's full record collection, not
		// the rows matched last time.
		for(MiValuePickerGroupModel oldGroup : this.groups) {
			MiCollection<MiTableWidgetRecord> oldGroupRecords = oldGroup.getRecords();
			for(MiTableWidgetRecord record : oldGroupRecords) {
				oldGroupData.add(record);
			}
		}

		// A group skips the refilter when the pattern equals the one it used last.
		for(McTestValuePickerGroupModel group : this.groups) {
			group.updateMatches(pattern);
		}

		MiList<MiTableWidgetRecord<?>> newGroupData = McTypeSafe.createArrayList();
		for(MiValuePickerGroupModel newGroup : this.groups) {
			// createData returns each group's first five matches and pads the array with nulls,
			// which are skipped here; with 3 matches, slots 3 and 4 are null and dropped, and with
			// 8 matches only the first 5 are kept.
			MiTableWidgetRecord[] newGroupArray = newGroup.createData();

			for(int i = 0; i < newGroupArray.length; i++) {
				if(newGroupArray[i] != null) {
					newGroupData.add(newGroupArray[i]);
				}
			}
		}

		// The event fires if either list lacks an element of the other, or if the gui value went
		// from anything but the empty string, the initial null included, to exactly the empty
		// string.
		if(!oldGroupData.containsAllTS(newGroupData) || !newGroupData.containsAllTS(oldGroupData) || (!"".equals(this.oldGuiValue) && ("".equals(this.newGuiValue)))) {
			fireSimpleChanged(GROUPS_DATA_AVAILABLE);
		}
	}

	@Override
	public boolean requestGroupData(boolean popupMode) {
		// Reports true whatever popupMode is.
		fireSimpleChanged(GROUPS_DATA_AVAILABLE);
		return true;
	}

	@Override
	public void doAdvancedSearch(boolean isSearchRow) {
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
	public int getCurrentRow() {
		return 0;
	}

	@Override
	public void popupClosed() {
		return;
	}

	@Override
	public void popupOpened() {
		return;
	}

	@Override
	public MeSuggestionsType getSuggestionsMode() {
		return MeSuggestionsType.AUTOMATIC;
	}

	@Override
	public void applyRestriction(boolean useCurrent) {
	}

	@Override
	public boolean isTraverseAllowed() {
		return true;
	}

}
