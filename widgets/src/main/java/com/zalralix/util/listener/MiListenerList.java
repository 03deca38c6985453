package com.zalralix.util.listener;

import java.util.List;

/**
 * A list of listeners.
 */
public interface MiListenerList extends List<MiListener> {
}
