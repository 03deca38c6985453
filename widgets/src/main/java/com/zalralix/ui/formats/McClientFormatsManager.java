package com.zalralix.ui.formats;

import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;

/**
 * Holds the client formats of the running client; there are none until the client installs them.
 */
public final class McClientFormatsManager {

	private static final McClientFormatsManager INSTANCE = new McClientFormatsManager();

	private volatile MiClientFormats clientFormats;

	private McClientFormatsManager() {
	}

	public static McClientFormatsManager getInstance() {
		return INSTANCE;
	}

	/** None when no client formats are available, as in tests and headless use. */
	public MiOpt<MiClientFormats> getClientFormats() {
		return McOpt.opt(clientFormats);
	}
}
