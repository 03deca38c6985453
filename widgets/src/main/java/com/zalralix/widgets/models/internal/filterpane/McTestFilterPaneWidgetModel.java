package com.zalralix.widgets.models.internal.filterpane;

import com.zalralix.api.filter.MiSearchFavorite;
import com.zalralix.util.McText;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiText;
import com.zalralix.util.collections.McRichIterable;
import com.zalralix.util.collections.MiRichIterable;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.widgets.models.filterpane.MiFilterPaneWidgetModel;
import com.zalralix.widgets.models.filterpane.MiFilterWidgetModel;
import com.zalralix.widgets.models.internal.table.McTestGuiTableModel;
import com.zalralix.widgets.models.table.MiTableWidgetColumnModel;
import com.zalralix.widgets.models.table.MiTableWidgetRecord;

public class McTestFilterPaneWidgetModel extends McTestGuiTableModel implements MiFilterPaneWidgetModel {

	private MiFilterWidgetModel selectedItem;
	/**
	 * Default page size until setPageSize is called.
	 */
	private int pageSize = 5;
	private MiList<MiFilterWidgetModel> filters;
	private MiList<MiFilterWidgetModel> todos;
	/**
	 * Only the copy constructor sets this field (to undefined text); the record-array constructor
	 * leaves it null.
	 */
	private MiText filtersTitle;

	public McTestFilterPaneWidgetModel(MiList<MiTableWidgetColumnModel> c, MiTableWidgetRecord<?>[] dataToUse, MiList<MiFilterWidgetModel> filters, MiList<MiFilterWidgetModel> todos) {
		super(c, dataToUse);
		this.filters = filters;
		this.todos = todos;
	}

	public McTestFilterPaneWidgetModel(McTestGuiTableModel table, MiList<MiFilterWidgetModel> filters, MiList<MiFilterWidgetModel> todos) {
		super(table);
		this.filters = filters;
		this.todos = todos;
		filtersTitle = McText.undefined();
	}

	@Override
	public MiText getFiltersTitle() {
		return filtersTitle;
	}

	@Override
	public MiList<MiFilterWidgetModel> getFilters() {
		return filters;
	}

	@Override
	public MiList<MiFilterWidgetModel> getTodos() {
		return this.todos;
	}

	public void setFilters(MiList<MiFilterWidgetModel> filters) {
		this.filters = filters;
	}

	public void setTodos(MiList<MiFilterWidgetModel> todos) {
		this.todos = todos;
	}

	@Override
	public MiFilterWidgetModel getSelectedItem() {
		return this.selectedItem;
	}

	/**
	 * The arrow-key flag is ignored, and the event fires even when the same item is selected
	 * again.
	 */
	@Override
	public void setSelectedItem(MiFilterWidgetModel si, boolean isArrowKeysSelection) {
		this.selectedItem = si;
		fireSimpleChanged(MiFilterPaneWidgetModel.CURRENT_FILTER_OPTION_CHANGED);
	}

	@Override
	public void setPageSize(int size, boolean isArrowKeysSelection) {
		// The size is printed to standard output and is not checked, and no change event is fired.
		this.pageSize = size;
		System.out.println("setPageSize(" + size + ")");
	}

	@Override
	public int getPageSize() {
		return this.pageSize;
	}

	@Override
	public boolean isCompacted() {
		return false;
	}

	@Override
	public void updatePredefinedFilterFocus(MiList<MiKey> othersList) {
	}

	@Override
	public void setFocusedFilterInOthersList(MiKey previousInOthersList) {
	}

	/**
	 * Both directions always report another page, so paging controls never disable.
	 */
	@Override
	public boolean hasNextPage() {
		return true;
	}

	@Override
	public boolean hasPreviousPage() {
		return true;
	}

	@Override
	public boolean createSearchButton() {
		return false;
	}

	@Override
	public boolean isRestrictionChanged() {
		return false;
	}

	@Override
	public void invokeSearch() {
	}

	/**
	 * Favorites report as enabled and addable, yet the list is always empty and no key is ever a
	 * favorite.
	 */
	@Override
	public boolean areSearchFavoritesEnabled() {
		return true;
	}

	@Override
	public boolean isAddingSearchFavoriteEnabled() {
		return true;
	}

	@Override
	public void addSearchFavorite() {
	}

	@Override
	public void manageSearchFavorites() {
	}

	@Override
	public boolean isSearchFavorite(MiKey name) {
		return false;
	}

	@Override
	public MiRichIterable<MiSearchFavorite> getSearchFavorites() {
		return McRichIterable.empty();
	}
}
