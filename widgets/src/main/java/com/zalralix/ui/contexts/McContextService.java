package com.zalralix.ui.contexts;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Keeps the set of active UI context ids. Activating an active id or deactivating an inactive
 * one changes nothing. While a modal dialog is open the held contexts are suppressed and restored
 * afterwards.
 */
public final class McContextService {
	private static final McContextService INSTANCE = new McContextService();

	private final Set<String> active = new LinkedHashSet<>();
	private final Set<String> suppressed = new LinkedHashSet<>();

	private McContextService() {
	}

	public static McContextService getInstance() {
		return INSTANCE;
	}

	public void activateContext(final String contextId) {
		active.add(contextId);
	}

	public void deactivateContext(final String contextId) {
		active.remove(contextId);
		// A context deactivated while suppressed is not brought back by unsuppress.
		suppressed.remove(contextId);
	}

	public boolean isActive(final String contextId) {
		return active.contains(contextId);
	}

	/** Deactivates every active context until unsuppressContextsForModalDialog. */
	public void suppressContextsForModalDialog() {
		suppressed.addAll(active);
		active.clear();
	}

	/** Restores the suppressed contexts; a second call does nothing. */
	public void unsuppressContextsForModalDialog() {
		active.addAll(suppressed);
		suppressed.clear();
	}
}
