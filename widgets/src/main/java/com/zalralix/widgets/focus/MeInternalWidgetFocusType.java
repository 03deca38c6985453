/*
 * Lists the kinds of controls the focus navigation handles, each with a focusability flag and an
 * optional context identifier string.
 */
package com.zalralix.widgets.focus;

import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;

public enum MeInternalWidgetFocusType {
	/**
	 * The first argument is the focusability flag; false makes the general focus callback report
	 * the control as not visible, while RADIO_BUTTON and URL_FIELD use callbacks that never read
	 * it.
	 */
	COMPACT_FILTER_DROPDOWN(true, McOpt.<String> none()),
	PAGE_SIZE_DROPDOWN(true, McOpt.opt("com.zalralix.ui.contexts.InPaneControlsNavigation")),

	NEXT_BUTTON(false, McOpt.<String> none()),
	PREVIOUS_BUTTON(false, McOpt.<String> none()),
	RANGE_LABEL(false, McOpt.<String> none()),
	PAGE_LABEL(false, McOpt.<String> none()),
	SEARCH_FAVORITE(false, McOpt.<String> none()),
	SEARCH_BUTTON(false, McOpt.<String> none()),
	FILTER_LIST_LEGEND_LABEL(false, McOpt.<String> none()),
	RADIO_BUTTON(true, McOpt.opt("com.zalralix.ui.contexts.InPaneControlsNavigation")),

	OTHERS_LIST_DROPDOWN(true, McOpt.opt("com.zalralix.ui.contexts.InPaneControlsNavigation")),
	ACTION_BUTTON(false, McOpt.<String> none()),
	SHOW_LEVEL_CHOOSER_LABEL(false, McOpt.<String> none()),
	SHOW_LEVEL_CHOOSER(true, McOpt.opt("com.zalralix.ui.contexts.InPaneControlsNavigation")),
	ROW_HEIGHT_LABEL(false, McOpt.<String> none()),
	ROW_HEIGHT_PICKER(true, McOpt.opt("com.zalralix.ui.contexts.InPaneControlsNavigation")),
	ROW_HEIGHT_LINES_PICKER(true, McOpt.opt("com.zalralix.ui.contexts.InPaneControlsNavigation")),

	URL_FIELD(true, McOpt.opt("com.zalralix.ui.contexts.InBrowser")),
	BROWSER_CONTENT(true, McOpt.opt("com.zalralix.ui.contexts.InBrowser")),

	;

	/**
	 * Set once by the constructor and only read afterwards through the getters.
	 */
	private boolean isFocusable;
	private MiOpt<String> context;

	private MeInternalWidgetFocusType(final boolean isFocusable, final MiOpt<String> context) {
		this.isFocusable = isFocusable;
		this.context = context;
	}

	public boolean isFocusable() {
		return isFocusable;
	}

	/**
	 * None for types that carry no context, such as NEXT_BUTTON and SEARCH_BUTTON.
	 */
	public MiOpt<String> getContext() {
		return context;
	}
}
