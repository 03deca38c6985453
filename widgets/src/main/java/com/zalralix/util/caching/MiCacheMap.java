package com.zalralix.util.caching;

import java.util.Map;

/**
 * A cache: values are computed on a miss by an initializer.
 */
public interface MiCacheMap<K, V> {

	/** The cached value for key; on a miss, computed by initializer, stored and returned. */
	V get(K key, MiCacheInitializer<K, V> initializer);

	/**
	 * Computes values and decides how a cache entry holds them.
	 */
	interface MiCacheInitializer<K, V> {

		/** The value for key held in entries; on a miss it is computed and an entry stored. */
		V get(Map<K, Object> entries, K key);
	}
}
