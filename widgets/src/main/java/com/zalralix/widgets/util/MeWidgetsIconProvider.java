/*
 * Lists the widget icons as enum constants, each holding one image file name. The constructor
 * turns that name into a key once, and get() returns it to meet the icon file name provider
 * contract, so callers resolve an icon through its constant alone.
 */
package com.zalralix.widgets.util;

import com.zalralix.util.McKey;
import com.zalralix.util.MiKey;
import com.zalralix.util.icons.MiIconFilenameProvider;

public enum MeWidgetsIconProvider implements MiIconFilenameProvider {

	CLOSE_TAB_DARK("close_tab_blue.png"),
	CLOSE_TAB_LIGHT("close_tab_white.png"),

	DISCARD_TABLE_SORTING("default_sorting.png"),
	COLLAPSE_EXTENDED_TREE_TABLE_ROW_HEADER("left.png"),
	EXPAND_EXTENDED_TREE_TABLE_ROW_HEADER("right.png"),

	TRANSPARENT_BACKGROUND_IMAGE("transparent_background.png"),

	SEARCH_ROW_HEADER("magnifier.png"),
	DIRTY_SEARCH_ROW_HEADER("resetfilter.png"),
	CHECKED_CHECKBOX_TABLE_RENDERER("green_checked.png"),

	VALUE_PICKER_ADVANCED_SEARCH("search.png"),
	VALUE_PICKER_ADVANCED_SEARCH_HOVERED("search-hovered.png"),
	SEARCH_BUTTON("search-button.png"),
	/**
	 * Uses the same file name as SEARCH_ROW_HEADER, so both constants point at one image.
	 */
	VALUE_PICKER_PANEL_ADVANCED_SEARCH("magnifier.png"),

	MANDATORY_MARKER("mandatory.png"),

	COLUMN_CHOOSER_ORDER_UP_BUTTON("upbtn.png"),
	COLUMN_CHOOSER_ORDER_DOWN_BUTTON("downbtn.png"),

	BROWSER_STOP_ACTION("navstop.png"),
	BROWSER_GO_ACTION("navgo.png"),
	BROWSER_REFRESH_ACTION("navrefresh.png"),
	BROWSER_BACK_ACTION("navprev.png"),
	BROWSER_FORWARD_ACTION("navnext.png");

	private final MiKey name;

	private MeWidgetsIconProvider(final String name) {
		// The key is built once per constant when the enum initializes, so get() hands back the
		// same stored object on every call.
		this.name = McKey.key(name);
	}

	@Override
	public MiKey get() {
		return this.name;
	}

}
