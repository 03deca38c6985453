package com.zalralix.util.caching;

import java.lang.ref.SoftReference;
import java.util.Map;

import com.zalralix.util.MiReference;

/**
 * Cache initializers.
 */
public final class McCacheInitializers {

	private McCacheInitializers() {
	}

	/**
	 * Entries hold their value softly: computed by init on a miss, a value may be cleared by the
	 * garbage collector and is then computed again.
	 */
	public static <K, V> MiCacheMap.MiCacheInitializer<K, V> softCache(final MiReference.MiInitializer<V> init) {
		return new MiCacheMap.MiCacheInitializer<K, V>() {
			@Override
			@SuppressWarnings("unchecked")
			public V get(final Map<K, Object> entries, final K key) {
				final Object entry = entries.get(key);
				V value = entry instanceof SoftReference ? ((SoftReference<V>)entry).get() : null;
				if (value == null) {
					value = init.initialize();
					entries.put(key, new SoftReference<V>(value));
				}
				return value;
			}
		};
	}
}
