/*
 * Keeps a list of distinct listeners and passes each change map to every listener registered when
 * firing starts. Adding and removing are synchronized on this object, and listeners are called
 * outside that lock.
 */
package com.zalralix.util.listener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps listeners and tells them of changes.
 */
public class McObserved implements MiObserved {
	private static final MiChange SIMPLE_CHANGE = new MiChange() {
	};
	private final List<MiListener> listeners = new ArrayList<MiListener>();

	public McObserved() {
	}

	@Override
	public synchronized void addListener(final MiListener listener) {
		// Adding a listener that is already present, by equals, does nothing, so each listener is
		// told once per firing.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	@Override
	public synchronized void removeListener(final MiListener listener) {
		listeners.remove(listener);
	}

	/** Tells every listener that the change id occurred. */
	protected void fireSimpleChanged(final McSimpleChangeId id) {
		final Map<McAbstractChangeId<?>, MiChange> changes = new HashMap<McAbstractChangeId<?>, MiChange>();
		// The map holds the single id with the shared change that carries no payload.
		changes.put(id, SIMPLE_CHANGE);
		fireChanged(Collections.unmodifiableMap(changes));
	}

	/** Calls changed(changes) once on every listener registered now. */
	protected void fireChanged(final Map<McAbstractChangeId<?>, MiChange> changes) {
		final List<MiListener> copy;
		synchronized (this) {
			// Listeners may add or remove listeners inside changed without breaking this loop,
			// because it runs over a copy; such edits take effect from the next firing.
			copy = new ArrayList<MiListener>(listeners);
		}
		for (final MiListener listener : copy) {
			listener.changed(changes);
		}
	}
}
