/*
 * Pairs each widget image use with a PNG file name, which the constructor wraps once into an MiKey
 * that get returns.
 */
package com.zalralix.widgets.util;

import com.zalralix.util.McKey;
import com.zalralix.util.MiKey;

public enum MeWidgetImageFileNameProvider {
	DISCARD_TABLE_SORTING("default_sorting.png"),
	COLLAPSE_EXTENDED_TREE_TABLE_ROW_HEADER("left.png"),
	EXPAND_EXTENDED_TREE_TABLE_ROW_HEADER("right.png"),
	SEARCH_ROW_HEADER("magnifier.png"),
	DIRTY_SEARCH_ROW_HEADER("resetfilter.png"),
	CHECKED_CHECKBOX_TABLE_RENDERER("green_checked.png"),
	VALUE_PICKER_ADVANCED_SEARCH("search.png"),
	VALUE_PICKER_ADVANCED_SEARCH_HOVERED("search-hovered.png"),
	/**
	 * Uses the same magnifier.png as SEARCH_ROW_HEADER, so both constants build their keys from
	 * the same file name.
	 */
	VALUE_PICKER_PANEL_ADVANCED_SEARCH("magnifier.png"),
	MANDATORY_MARKER("mandatory.png"),
	FILTER_COMPACT_MODE_PREVIOUS_RECORD("prevrecord.png"),
	FILTER_COMPACT_MODE_NEXT_RECORD("nextrecord.png"),
	COLUMN_CHOOSER_ORDER_UP_BUTTON("upbtn.png"),
	COLUMN_CHOOSER_ORDER_DOWN_BUTTON("downbtn.png"),
	BROWSER_STOP_ACTION("navstop.png"),
	BROWSER_GO_ACTION("navgo.png"),
	BROWSER_REFRESH_ACTION("navrefresh.png"),
	BROWSER_BACK_ACTION("navprev.png"),
	BROWSER_FORWARD_ACTION("navnext.png");

	/**
	 * Set once in the constructor and final, so get returns the same key instance on every call.
	 */
	private final MiKey name;

	MeWidgetImageFileNameProvider(String name) {
		this.name = McKey.key(name);
	}

	public MiKey get() {
		return this.name;
	}
}
