/*
 * Supplies the fixed English texts the widgets show, each method wrapping a literal, or for paging
 * its int arguments, in an MiText via McText.text. Only linkTooltip returns the nested
 * McCharSequenceText, which answers CharSequence calls from its asString value.
 */
package com.zalralix.ui.messages;

import com.zalralix.util.McText;
import com.zalralix.util.MiText;
import com.zalralix.util.text.internal.McAbstractText;

/**
 * The texts the widgets show. Safe to call in static initialisers, without a Display.
 */
public final class McUITexts {

	/**
	 * A text that is also a CharSequence, for callers that build strings from it.
	 */
	public static final class McCharSequenceText extends McAbstractText implements CharSequence {

		/**
		 * Private, so within this class only linkTooltip creates one.
		 */
		private McCharSequenceText(final String text) {
			super(text);
		}

		@Override
		public int length() {
			// length, charAt and subSequence all delegate to asString(), so they agree with the
			// text's string form; bad indices throw as asString's own methods do.
			return asString().length();
		}

		@Override
		public char charAt(final int index) {
			return asString().charAt(index);
		}

		@Override
		public CharSequence subSequence(final int start, final int end) {
			return asString().subSequence(start, end);
		}
	}

	private McUITexts() {
	}

	/**
	 * Search favorites menu texts; both end in an ellipsis.
	 */
	public static MiText addSearchFavoriteMenuOption() {
		return McText.text("Add to Search Favorites...");
	}

	public static MiText manageSearchFavoritesMenuOption() {
		return McText.text("Manage Search Favorites...");
	}

	/**
	 * Titles of the column chooser's two lists: columns that can be added and columns already
	 * shown.
	 */
	public static MiText availableColumnsTitle() {
		return McText.text("Available columns");
	}

	public static MiText visibleColumnsTitle() {
		return McText.text("Visible columns");
	}

	/**
	 * Column chooser buttons; the arrow in "Add >" points right and the one in "< Remove" points
	 * left, the two directions between the lists.
	 */
	public static MiText columnChooserAddBtnLabel() {
		return McText.text("Add >");
	}

	public static MiText columnChooserRemoveBtnLabel() {
		return McText.text("< Remove");
	}

	public static MiText columnChooserUpBtnLabel() {
		return McText.text("Move Up");
	}

	public static MiText columnChooserDownBtnLabel() {
		return McText.text("Move Down");
	}

	public static MiText columnChooserFindLabel() {
		return McText.text("Find column");
	}

	/**
	 * A title and message pair, worded for the case where hiding would leave no column visible.
	 */
	public static MiText columnChooserOneVisibleTitle() {
		return McText.text("Cannot hide column");
	}

	public static MiText columnChooserOneVisibleMessage() {
		return McText.text("At least one column must remain visible.");
	}

	public static MiText revertToDefaultsLinkLabel() {
		return McText.text("Revert to defaults");
	}

	/**
	 * The column chooser title; the action label below is the same text with an ellipsis added.
	 */
	public static MiText tableColumnChooserTitle() {
		return McText.text("Customize Columns");
	}

	public static MiText customizeColumnsActionLabel() {
		return McText.text("Customize Columns...");
	}

	public static MiText hideColumnActionLabel() {
		return McText.text("Hide Column");
	}

	public static MiText dialogOkButtonLabel() {
		return McText.text("OK");
	}

	public static MiText dialogCancelButtonLabel() {
		return McText.text("Cancel");
	}

	public static MiText clearSearchRowTooltip() {
		return McText.text("Clear search row");
	}

	public static MiText revertToDefaultSortingTooltip() {
		return McText.text("Revert to default sorting");
	}

	/**
	 * Tells the user to enter criteria and press Search, the label filterSearchButtonText gives.
	 */
	public static MiText emptyManualSearchFilterMessage() {
		return McText.text("Enter search criteria and press Search to show records.");
	}

	public static MiText filterLegend() {
		return McText.text("Filter:");
	}

	public static MiText othersLabel() {
		return McText.text("Others");
	}

	/**
	 * Filter paging texts: each page label has a matching tooltip, and the arrow in each label
	 * matches its direction.
	 */
	public static MiText filterPreviousPageLabel() {
		return McText.text("< Previous");
	}

	public static MiText filterPreviousPageTooltip() {
		return McText.text("Show previous page");
	}

	public static MiText filterNextPageLabel() {
		return McText.text("Next >");
	}

	public static MiText filterNextPageTooltip() {
		return McText.text("Show next page");
	}

	public static MiText filterNumberOfRecordsOnPageLabel() {
		return McText.text("Records per page:");
	}

	public static MiText filterSearchButtonText() {
		return McText.text("Search");
	}

	public static MiText filterNoRecordsLabel() {
		return McText.text("No records");
	}

	/**
	 * Shown in place of a date when the calendar has none selected.
	 */
	public static MiText getCalendarNoDateSelected() {
		return McText.text("No date selected");
	}

	public static MiText valuePickerAdvancedSearchText() {
		return McText.text("Advanced Search");
	}

	/**
	 * The two choices of a boolean search-row combo.
	 */
	public static MiText searchRowComboTrueOption() {
		return McText.text("Yes");
	}

	public static MiText searchRowComboFalseOption() {
		return McText.text("No");
	}

	/**
	 * Validation messages for formatted values and strings; each is a full sentence ending in a
	 * full stop, so it can stand alone.
	 */
	public static MiText invalidCharactersAmountValueFormatter() {
		return McText.text("The amount contains invalid characters.");
	}

	public static MiText tooManyDecimalsErrorStringMessageAmountValueFormatter() {
		return McText.text("The amount has too many decimals.");
	}

	public static MiText realValueFormatterInvalidRealValueMessage() {
		return McText.text("Invalid decimal number.");
	}

	public static MiText invalidTimeDurationValue() {
		return McText.text("Invalid time duration.");
	}

	public static MiText stringExceedsMaxLengthError() {
		return McText.text("The text is longer than the maximum length allowed.");
	}

	public static MiText stringContainsUnsupportedUnicodeCharactersError() {
		return McText.text("The text contains unsupported Unicode characters.");
	}

	public static MiText stringHasUnsupportedEncodingError() {
		return McText.text("The text cannot be encoded in the required character set.");
	}

	/**
	 * Row-height chooser: its label, then one text per table row mode.
	 */
	public static MiText tableRowHeightChooserLabel() {
		return McText.text("Row height:");
	}

	public static MiText tableModeSingleLineLabel() {
		return McText.text("Single line");
	}

	public static MiText tableModeAdaptiveLabel() {
		return McText.text("Fit to contents");
	}

	public static MiText tableModeFixedHeightLabel() {
		return McText.text("All rows multiline");
	}

	public static MiText tableModeSelectedRowLabel() {
		return McText.text("Selected row multiline");
	}

	/**
	 * Tree-table level chooser: its label, one text per depth from 1 to 7, then one for all
	 * levels.
	 */
	public static MiText treeTableLevelChooserLabel() {
		return McText.text("Show levels:");
	}

	public static MiText treeTableShowOneLevelLabel() {
		return McText.text("1 level");
	}

	public static MiText treeTableShowTwoLevelsLabel() {
		return McText.text("2 levels");
	}

	public static MiText treeTableShowThreeLevelsLabel() {
		return McText.text("3 levels");
	}

	public static MiText treeTableShowFourLevelsLabel() {
		return McText.text("4 levels");
	}

	public static MiText treeTableShowFiveLevelsLabel() {
		return McText.text("5 levels");
	}

	public static MiText treeTableShowSixLevelsLabel() {
		return McText.text("6 levels");
	}

	public static MiText treeTableShowSevenLevelsLabel() {
		return McText.text("7 levels");
	}

	public static MiText treeTableShowAllLevelsLabel() {
		return McText.text("All levels");
	}

	/**
	 * Returns the CharSequence subtype, so callers can also use the tooltip as a CharSequence.
	 */
	public static McCharSequenceText linkTooltip() {
		return new McCharSequenceText("Ctrl+Click to open the link");
	}

	/** "first-last of total". */
	public static MiText filterPagingRangeLabel(final int first, final int last, final int total) {
		// Plain concatenation with no locale formatting: first 21, last 40, total 135 gives "21-40
		// of 135".
		return McText.text(first + "-" + last + " of " + total);
	}

	/** "first-last of many", when the total is not known. */
	public static MiText filterUnboundPagingRangeLabel(final int first, final int last) {
		// First 1, last 20 gives "1-20 of many".
		return McText.text(first + "-" + last + " of many");
	}

	/** The display of a compact filter cell that is not a text cell. */
	public static MiText filterPaneCompactModeString(final String value) {
		// Adds no text of its own around value.
		return McText.text(value);
	}
}
