package com.zalralix.util.typesafe;

import java.util.Map;
import java.util.Set;

import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;

/**
 * A java.util.Map with type-safe variants of the Object-taking methods.
 */
public interface MiMap<K, V> extends Map<K, V> {

	/** The value for key, or none when absent. */
	default MiOpt<V> getOptTS(final K key) {
		return McOpt.opt(get(key));
	}

	default V getTS(final K key) {
		return get(key);
	}

	/** The value for key, or other when absent. */
	default V getElseTS(final K key, final V other) {
		final V value = get(key);
		return value != null ? value : other;
	}

	default boolean containsKeyTS(final K key) {
		return containsKey(key);
	}

	default boolean containsValueTS(final V value) {
		return containsValue(value);
	}

	default V removeTS(final K key) {
		return remove(key);
	}

	default Set<Map.Entry<K, V>> entrySetTS() {
		return entrySet();
	}

	default Set<K> keySetTS() {
		return keySet();
	}
}
