/*
 * Provides the client application's title as one text, built once and shared by every call.
 */
package com.zalralix.api.messages;

import com.zalralix.util.McText;
import com.zalralix.util.MiText;

public final class McApiText {
	private static final MiText CLIENT_TITLE = McText.text("Zalralix Client");

	private McApiText() {
	}

	/** The title of the client application. */
	public static MiText zalralixClientTitle() {
		return CLIENT_TITLE;
	}
}
