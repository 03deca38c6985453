/*
 * Lists the two layout modes a filter pane can use.
 */
package com.zalralix.widgets.ui.filterpane;

public enum MeFilterPaneMode {
	FULL_HEIGHT,
	COMPACT;
}
