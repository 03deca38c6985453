/*
 * Static factories that put java.util collections behind the MiList, MiMap and MiSet types. Lists
 * are wrapped in McTypeSafeList and maps in the private McMap, and both forward calls to the
 * wrapped collection. Sets are a HashSet subclass. The factories that take a source copy it, so
 * the result is independent of its input. The empty factories wrap the immutable JDK empties, so
 * changing them throws UnsupportedOperationException.
 */
package com.zalralix.util.typesafe;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Factories of the type-safe collections.
 */
public final class McTypeSafe {

	private McTypeSafe() {
	}

	public static <E> MiList<E> createArrayList() {
		return new McTypeSafeList<E>(new ArrayList<E>());
	}

	public static <E> MiList<E> createArrayList(final int initialCapacity) {
		return new McTypeSafeList<E>(new ArrayList<E>(initialCapacity));
	}

	/** A new list holding a copy of source. */
	public static <E> MiList<E> createArrayList(final Collection<? extends E> source) {
		return new McTypeSafeList<E>(new ArrayList<E>(source));
	}

	@SafeVarargs
	public static <E> MiList<E> createArrayList(final E... elements) {
		// The fixed-size view from Arrays.asList is copied into an ArrayList so that the result
		// can grow and shrink.
		return new McTypeSafeList<E>(new ArrayList<E>(Arrays.asList(elements)));
	}

	/** A new mutable list. Raw on purpose: it fits any MiList type. */
	@SuppressWarnings("rawtypes")
	public static MiList arrayList() {
		return createArrayList();
	}

	/** An immutable empty list. */
	public static <E> MiList<E> emptyList() {
		return new McTypeSafeList<E>(Collections.<E>emptyList());
	}

	public static <E> MiList<E> createLinkedList() {
		return new McTypeSafeList<E>(new LinkedList<E>());
	}

	/** A typed list holding a copy of the elements of an untyped list. */
	@SuppressWarnings("unchecked")
	public static <E> MiList<E> convertList(final List<?> list) {
		// The cast is unchecked: an element of the wrong type only fails when it is read as E.
		return new McTypeSafeList<E>(new ArrayList<E>((List<E>)list));
	}

	public static <K, V> MiMap<K, V> createHashMap() {
		return new McMap<K, V>(new HashMap<K, V>());
	}

	public static <K, V> MiMap<K, V> createLinkedHashMap() {
		return new McMap<K, V>(new LinkedHashMap<K, V>());
	}

	public static <K, V> MiMap<K, V> createConcurrentHashMap() {
		// ConcurrentHashMap rejects null keys and values, so putting null through this map throws
		// NullPointerException.
		return new McMap<K, V>(new ConcurrentHashMap<K, V>());
	}

	/** An immutable empty map. */
	public static <K, V> MiMap<K, V> emptyMap() {
		return new McMap<K, V>(Collections.<K, V>emptyMap());
	}

	public static <E> MiSet<E> createHashSet() {
		return new McSet<E>();
	}

	/**
	 * Every set method comes straight from HashSet; MiSet only adds default methods.
	 */
	private static final class McSet<E> extends HashSet<E> implements MiSet<E> {
		private static final long serialVersionUID = 1L;
	}

	/** MiMap delegating to a java.util.Map. */
	private static final class McMap<K, V> extends AbstractMap<K, V> implements MiMap<K, V> {
		private final Map<K, V> delegate;

		McMap(final Map<K, V> delegate) {
			this.delegate = delegate;
		}

		@Override
		public Set<Map.Entry<K, V>> entrySet() {
			return delegate.entrySet();
		}

		@Override
		public Set<K> keySet() {
			return delegate.keySet();
		}

		@Override
		public Collection<V> values() {
			return delegate.values();
		}

		/**
		 * Forwarding get, put, remove and the lookups keeps the wrapped map's own lookup speed and
		 * null rules, instead of AbstractMap's linear scan over entrySet.
		 */
		@Override
		public V get(final Object key) {
			return delegate.get(key);
		}

		@Override
		public V put(final K key, final V value) {
			return delegate.put(key, value);
		}

		@Override
		public V remove(final Object key) {
			return delegate.remove(key);
		}

		@Override
		public boolean containsKey(final Object key) {
			return delegate.containsKey(key);
		}

		@Override
		public boolean containsValue(final Object value) {
			return delegate.containsValue(value);
		}

		@Override
		public int size() {
			return delegate.size();
		}

		@Override
		public void clear() {
			delegate.clear();
		}
	}
}
