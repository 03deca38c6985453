/*
 * Contract for a value picker model, adding popup open and close notifications, picking by record
 * or row index, restriction and group data requests, and a confirmation state. Two change ids let
 * listeners tell the arrival of group data apart from a change in confirmation state. The group
 * data and restriction members have defaults that return an empty restriction, do nothing or
 * report no outstanding ids, so simple models need not implement them.
 */
package com.zalralix.widgets.models.valuepicker;

import com.zalralix.api.field.MeSuggestionsType;
import com.zalralix.ui.style.McWidgetStyle;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.listener.McSimpleChangeId;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.widgets.models.MiBasicWidgetModel;
import com.zalralix.widgets.models.MiPickerModel;
import com.zalralix.widgets.models.empty.McEmptyValuePickerModel;
import com.zalralix.widgets.models.table.MiTableWidgetColumnModel;
import com.zalralix.widgets.models.table.MiTableWidgetRecord;
import com.zalralix.widgets.values.McRestrictionValueFactory;
import com.zalralix.widgets.values.MiRestrictionGuiValue;

public interface MiValuePickerWidgetModel extends MiPickerModel
{
	// Events
	McSimpleChangeId GROUPS_DATA_AVAILABLE = new McSimpleChangeId("Groups data available");
	McSimpleChangeId CONFIRMATION_STATE_CHANGED = new McSimpleChangeId("Confirmation state changed");

	// Picker
	boolean isAdvancedSearchEnabled();

	boolean isTraverseAllowed();

	MeSuggestionsType getSuggestionsMode();

	Iterable<MiTableWidgetColumnModel> getColumns();

	Iterable<? extends MiValuePickerGroupModel> getGroups();

	int getVisibleSize();

	int getCurrentRow();

	boolean requestGroupData(boolean activated);

	void applyRestriction(boolean isSearch);

	default MiRestrictionGuiValue<?> getGroupDataRestriction()
	{
		return McRestrictionValueFactory.createEmptyRestriction();
	}

	default MiRestrictionGuiValue<?> getRestriction(boolean useCurrent)
	{
		return McRestrictionValueFactory.createEmptyRestriction();
	}

	default void clearGroupDataIds()
	{
	}

	default boolean anyOutstandingGroupDataIds()
	{
		return false;
	}

	void pickValue(MiOpt<MiTableWidgetRecord> row);

	void pickMultipleValues(MiList<MiTableWidgetRecord> rows);

	void pickValue(int row);

	void popupOpened();

	void popupClosed();

	MeValuePickerConfirmationState getConfirmationState();

	/**
	 * Casts when the model already implements this interface. An empty basic model is replaced by
	 * a new empty picker model with the empty widget style, and any other model raises an error,
	 * so null is never returned.
	 */
	static MiValuePickerWidgetModel getValuePickerWidgetModel(MiBasicWidgetModel model)
	{
		if(model instanceof MiValuePickerWidgetModel) {
			return (MiValuePickerWidgetModel)model;
		}
		else if(model.isEmpty()) {
			return new McEmptyValuePickerModel(McWidgetStyle.emptyWidgetStyle());
		}
		throw McError.create("Unexpected 'MiBasicWidgetModel' model");
	}
}
