package com.zalralix.util.listener;

/**
 * Something listeners can observe.
 */
public interface MiObserved {

	void addListener(MiListener listener);

	void removeListener(MiListener listener);
}
