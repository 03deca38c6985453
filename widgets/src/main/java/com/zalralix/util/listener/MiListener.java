package com.zalralix.util.listener;

import java.util.Map;

/**
 * Told of changes: the map holds one entry per change id that occurred.
 */
public interface MiListener {

	void changed(Map<McAbstractChangeId<?>, MiChange> changes);
}
