/*
 * Stands in for a value picker in an empty table cell: it passes the style to its picker base
 * class, offers no columns, groups or suggestions, and reports itself confirmed. Picking,
 * searching, focus and popup calls do nothing, and the query methods return constants. The visible
 * group size is the one value read from shared state, through the style manager.
 */
package com.zalralix.widgets.models.empty;

import com.zalralix.api.field.MeSuggestionsType;
import com.zalralix.ui.style.MiWidgetStyle;
import com.zalralix.util.McOpt;
import com.zalralix.util.McText;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.widgets.models.MeDirection;
import com.zalralix.widgets.models.table.MiTableWidgetColumnModel;
import com.zalralix.widgets.models.table.MiTableWidgetRecord;
import com.zalralix.widgets.models.valuepicker.MeValuePickerConfirmationState;
import com.zalralix.widgets.models.valuepicker.MiValuePickerGroupModel;
import com.zalralix.widgets.models.valuepicker.MiValuePickerWidgetModel;
import com.zalralix.widgets.util.McStyleManager;

public class McEmptyValuePickerModel extends McEmptyAbstractPickerModel implements MiValuePickerWidgetModel {

	public McEmptyValuePickerModel(MiWidgetStyle widgetStyle)
	{
		super(widgetStyle);
	}

	/**
	 * Returns a new empty list on each call, so a caller that adds to it changes no later result.
	 */
	@Override
	public Iterable<MiTableWidgetColumnModel> getColumns()
	{
		//TODO handle columns
		return McTypeSafe.<MiTableWidgetColumnModel>createArrayList();//empty
	}

	/**
	 * Reports CONFIRMED even though no value is ever picked through this model.
	 */
	@Override
	public MeValuePickerConfirmationState getConfirmationState()
	{
		//TODO handle confirmationState
		return MeValuePickerConfirmationState.CONFIRMED;
	}

	@Override
	public MiList<? extends MiValuePickerGroupModel> getGroups()
	{
		return McTypeSafe.<MiValuePickerGroupModel>createArrayList();//empty
	}

	/**
	 * Reads the global value picker group size from the style manager singleton, so it follows
	 * that setting rather than the empty group list.
	 */
	@Override
	public int getVisibleSize() {
		return McStyleManager.getInstance().getValuePickerGroupVisibleSize();
	}

	@Override
	public boolean isAdvancedSearchEnabled() {
		//TODO handle isAdvancedSearchEnabled
		return false;
	}

	/**
	 * Both pickValue overloads and pickMultipleValues drop their arguments and change nothing
	 * here.
	 */
	@Override
	public void pickValue(MiOpt<MiTableWidgetRecord> pickedRecord) {
		//TODO handle pickValue
	}

	@Override
	public void pickMultipleValues(MiList<MiTableWidgetRecord> pickedRecords) {
		//TODO handle pickMultipleValues
	}

	@Override
	public void pickValue(int index) {
		//TODO handle pickValue
	}

	/**
	 * Answers false and fetches nothing, so getGroups stays empty.
	 */
	@Override
	public boolean requestGroupData(boolean popupMode) {
		//TODO handle requestGroupData
		return false;
	}

	@Override
	public void updateCaretPosition(int newCaretPosition) {
		//TODO handle updateCaretPosition
	}

	/**
	 * The caret position is fixed at 0, and both updateCaretPosition overloads ignore their input.
	 */
	@Override
	public int getFieldCaretPosition() {
		//TODO handle getFieldCaretPosition
		return 0;
	}

	@Override
	public void doAdvancedSearch(boolean isSearchRow) {
		//TODO handle doAdvancedSearch
	}

	@Override
	public boolean isWaiting()
	{
		return false;
	}

	@Override
	public void updateCaretPosition()
	{
	}

	@Override
	public void closeStateChanged()
	{
	}

	@Override
	public void mandatoryStateChanged()
	{
	}

	@Override
	public void valueChanged(boolean useFormatting)
	{
	}

	@Override
	public void waitingStateChanged()
	{
	}

	@Override
	public void shadowTitleChanged() {
	}

	/**
	 * Row 0 is reported as current even though the picker has no rows.
	 */
	@Override
	public int getCurrentRow() {
		return 0;
	}

	/**
	 * Every instance returns the same empty id.
	 */
	@Override
	public String getId() {
		return "";
	}

	@Override
	public void popupClosed() {
	}

	@Override
	public void popupOpened() {
	}

	@Override
	public MiText getTooltip() {
		return McText.undefined();
	}

	@Override
	public void selectionChanged() {
	}

	@Override
	public void endEditing() {
	}

	@Override
	public void acquireFocus(MeDirection direction) {
	}

	@Override
	public void acquireFocusWithoutSelection()
	{
	}

	@Override
	public void widgetStyleChanged()
	{
	}

	/**
	 * NONE, so no suggestions are offered while typing.
	 */
	@Override
	public MeSuggestionsType getSuggestionsMode() {
		return MeSuggestionsType.NONE;
	}

	@Override
	public void applyRestriction(boolean useCurrent) {
	}

	@Override
	public MiOpt<Integer> getMaxLength() {
		return McOpt.none();
	}

	@Override
	public void touch() {
	}

	@Override
	public boolean wasTouched() {
		return false;
	}

	/**
	 * touch and untouch both store nothing, so wasTouched is always false.
	 */
	@Override
	public void untouch() {
	}

	/**
	 * Traversal is allowed, so focus can move past this cell.
	 */
	@Override
	public boolean isTraverseAllowed() {
		return true;
	}
}
