/*
 * Names the parts a browser control bar can show and gives two fixed orderings of them. The nested
 * comparator sorts parts by their position in whichever list it is given. With CONTROLBAR_ORDER,
 * for example, REPORT_TOOLBAR at index 1 sorts before ADDRESSBAR at index 2.
 */
package com.zalralix.widgets.models;

import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

import java.util.Arrays;
import java.util.Comparator;

public enum MeBrowserConfiguration {

	NAVIGATION_TOOLBAR, ADDRESSBAR, REPORT_TOOLBAR, PROGRESS_INDICATOR, STATUS;

	/**
	 * Each of the two lists holds all five constants exactly once, in a different order.
	 */
	public static final MiList<MeBrowserConfiguration> CONTROLBAR_ORDER = McTypeSafe.convertList(Arrays.asList(
			NAVIGATION_TOOLBAR, REPORT_TOOLBAR, ADDRESSBAR, STATUS, PROGRESS_INDICATOR));
	public static final MiList<MeBrowserConfiguration> GRAB_EXCESS_HORIZONTAL_SPACE_ORDER = McTypeSafe.convertList(Arrays.asList(
			ADDRESSBAR, REPORT_TOOLBAR, STATUS, NAVIGATION_TOOLBAR, PROGRESS_INDICATOR));

	public static final class McBrowserConfigurationComparator implements Comparator<MeBrowserConfiguration> {
		final MiList<MeBrowserConfiguration> order;

		public McBrowserConfigurationComparator(final MiList<MeBrowserConfiguration> order) {
			this.order = order;
		}

		@Override
		public int compare(final MeBrowserConfiguration one, final MeBrowserConfiguration two) {
			final int indexOfOne = order.indexOfTS(one);
			final int indexOfTwo = order.indexOfTS(two);
			if(indexOfOne == indexOfTwo) {
				return 0;
			} else if(indexOfOne < indexOfTwo) {
				return -1;
			} else {
				return 1;
			}
		}

	}
}
