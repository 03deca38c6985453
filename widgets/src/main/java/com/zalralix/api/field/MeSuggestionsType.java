package com.zalralix.api.field;

/**
 * How a value picker offers suggestions: not at all, on demand (drop-down button) or automatically
 * while typing (search icon).
 */
public enum MeSuggestionsType {
	NONE, ON_DEMAND, AUTOMATIC
}
