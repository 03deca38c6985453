/*
 * Holds one string key constant, COLUMN_ID_KEY; the private constructor prevents instantiation.
 */
package com.zalralix.widgets.util;

public final class McKeyConstants {
	public static final String COLUMN_ID_KEY = "columnIdKey";

	private McKeyConstants() {
		// utility class
	}
}
