/*
 * Stand-in for the client's session manager, which holds the session signed in to the server.
 * There is no server session here, so there is no client context.
 */
package com.zalralix.api;

import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;

public final class McClientContextManager {

	private McClientContextManager() {
	}

	/** The signed-in session; none, as no session exists. */
	@SuppressWarnings("unchecked")
	public static MiOpt<MiClientContext> getClientContext() {
		return McOpt.none();
	}
}
