/*
 * Multimap that keeps keys in first-insertion order and collects every value added under a key
 * into a list, duplicates included. The key list gives the order and the Hashtable gives lookup;
 * add, remove and clear update both together.
 */
package com.zalralix.widgets.tabs;

import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

final class LinkedMap {
	private final List keys = new LinkedList(); // ordered list of keys
	private final Map entries = new Hashtable(); // map of key->value. values are lists containing each of the same key.

	public LinkedMap() {
	}

	/**
	 * The copy shares each value list with the source, so adding under a key both maps hold
	 * changes both.
	 */
	public LinkedMap(final LinkedMap m) {
		List k = m.keys();
		for (Iterator it = k.iterator(); it.hasNext();) {
			Object o = it.next();
			keys.add(o);
			entries.put(o, m.get(o));
		}
	}

	void add(final Object key, final Object value) {
		// contains is a linear scan of the key list.
		if (!keys.contains(key)) {
			keys.add(key);
			entries.put(key, new LinkedList());
		}
		List list = (List) entries.get(key);
		list.add(value);
	}

	boolean remove(final Object key) {
		if (!keys.contains(key)) {
			return false;
		}
		List entry = (List) entries.get(key);
		keys.remove(key);
		entries.remove(key);
		// Clearing the list also empties it for any copy sharing it. An unknown key returns false
		// without changing anything.
		return entry.removeAll(entry);
	}

	void clear() {
		keys.clear();
		entries.clear();
	}

	List get(final Object key) {
		return (List) entries.get(key);
	}

	List keys() {
		return Collections.unmodifiableList(keys);
	}
}
