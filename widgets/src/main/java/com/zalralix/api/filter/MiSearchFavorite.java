package com.zalralix.api.filter;

/**
 * A saved search of a filter pane, handed in by models.
 */
public interface MiSearchFavorite {
}
