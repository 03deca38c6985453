/*
 * Holds cache entries in one HashMap and lets the caller's initializer read or fill it.
 */
package com.zalralix.util.caching;

import java.util.HashMap;
import java.util.Map;

/**
 * A cache map keyed by equals/hashCode.
 */
public class McCacheMap<K, V> implements MiCacheMap<K, V> {
	private final Map<K, Object> entries = new HashMap<K, Object>();

	public static <K, V> MiCacheMap<K, V> create() {
		return new McCacheMap<K, V>();
	}

	@Override
	public V get(final K key, final MiCacheInitializer<K, V> initializer) {
		// The lock makes each initializer's lookup and store atomic against other get calls on
		// this cache.
		synchronized (entries) {
			return initializer.get(entries, key);
		}
	}
}
