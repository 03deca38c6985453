/*
 * Defines the model behind a filter pane: a table widget model that also exposes its filters and
 * to-dos, a selected filter, paging, a compact or full-height mode and search favorites. The
 * change ids below let listeners tell which of these aspects changed. Implementations decide how
 * the filters, the selected item and the search interact.
 */
package com.zalralix.widgets.models.filterpane;

import com.zalralix.api.filter.MiSearchFavorite;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiText;
import com.zalralix.util.collections.MiRichIterable;
import com.zalralix.util.listener.McSimpleChangeId;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.widgets.models.table.MiTableWidgetModel;

public interface MiFilterPaneWidgetModel extends MiTableWidgetModel {

	/**
	 * Shared constants: a listener compares a received change id against these to tell which
	 * aspect changed.
	 */
	McSimpleChangeId CURRENT_FILTER_OPTION_CHANGED = new McSimpleChangeId("Current filter option changed.");
	McSimpleChangeId SEARCH_FAVORITES_CHANGED = new McSimpleChangeId("Search favorites were changed.");
	McSimpleChangeId FILTER_MODE_CHANGED_TO_COMPACT = new McSimpleChangeId("Filter pane mode changed to compact.");
	McSimpleChangeId FILTER_MODE_CHANGED_TO_FULL_HEIGHT = new McSimpleChangeId("Filter pane mode changed to full height.");

	boolean isRestrictionChanged();

	void invokeSearch();

	void updatePredefinedFilterFocus(MiList<MiKey> previousHorizontalFilterLayout);

	void setFocusedFilterInOthersList(MiKey filterName);

	boolean hasNextPage();

	boolean hasPreviousPage();

	MiText getFiltersTitle();

	MiList<MiFilterWidgetModel> getFilters();

	MiList<MiFilterWidgetModel> getTodos();

	MiFilterWidgetModel getSelectedItem();

	/**
	 * The flag lets a caller pick whether the newly selected filter should take part in the
	 * search.
	 */
	void setSelectedItem(MiFilterWidgetModel filter, boolean employInSearch);

	/**
	 * The flag lets a caller set the size without triggering an update.
	 */
	void setPageSize(int newPageSize, boolean triggerUpdate);

	boolean isCompacted();

	boolean createSearchButton();

	boolean areSearchFavoritesEnabled();

	boolean isAddingSearchFavoriteEnabled();

	void addSearchFavorite();

	void manageSearchFavorites();

	MiRichIterable<MiSearchFavorite> getSearchFavorites();

	boolean isSearchFavorite(MiKey filterName);

}
