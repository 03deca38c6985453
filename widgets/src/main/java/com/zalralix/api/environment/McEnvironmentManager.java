/*
 * Keeps one process-wide tree of configuration nodes under a static root. addValue creates the
 * nodes along a dotted path and appends a value at its end. getEnvironment on any node walks a
 * dotted path downwards. Lookups never return null: a missing segment yields a shared undefined
 * node, which addValue never reaches and which therefore has no children or values. Concurrent
 * maps and copy-on-write lists let readers walk the tree while values are being added.
 */
package com.zalralix.api.environment;

import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The global configuration tree, held in memory. It is empty until values are added.
 */
public final class McEnvironmentManager {
	private static final McEnvironment ROOT = new McEnvironment();
	private static final McEnvironment UNDEFINED = new McEnvironment();

	private McEnvironmentManager() {
	}

	public static MiEnvironment getEnvironment() {
		return ROOT;
	}

	/** Adds value at the dotted path, creating the nodes on the way. */
	public static void addValue(final String path, final Object value) {
		McEnvironment node = ROOT;
		// Example: "system.charset" creates or reuses the nodes system and then charset, and the
		// value is added to charset.
		for (final String segment : path.split("\\.")) {
			// computeIfAbsent creates a child only once per name, even when two threads add under
			// the same path at the same time.
			node = node.children.computeIfAbsent(segment, s -> new McEnvironment());
		}
		// Values accumulate at a node: adding a second value of the same class makes getValue for
		// that class throw.
		node.values.add(value);
	}

	private static final class McEnvironment implements MiEnvironment {
		private final Map<String, McEnvironment> children = new ConcurrentHashMap<String, McEnvironment>();
		private final List<Object> values = new CopyOnWriteArrayList<Object>();

		@Override
		public MiEnvironment getEnvironment(final String path) {
			McEnvironment node = this;
			for (final String segment : path.split("\\.")) {
				node = node.children.get(segment);
				if (node == null) {
					// Any missing segment ends the walk at the undefined node. Lookups on that
					// node return the undefined node again.
					return UNDEFINED;
				}
			}
			return node;
		}

		@Override
		public boolean isDefined() {
			// Only identity with the undefined node decides this, so an existing node without
			// values still counts as defined.
			return this != UNDEFINED;
		}

		@Override
		public <T> T getValue(final Class<T> type) {
			final MiOpt<T> value = getValueOpt(type);
			if (value.isNone()) {
				throw new NoSuchElementException("No value of type " + type.getName());
			}
			return value.get();
		}

		@Override
		public <T> MiOpt<T> getValueOpt(final Class<T> type) {
			final List<T> found = new ArrayList<T>();
			for (final Object value : this.values) {
				// isInstance also matches subclasses. For example, asking for Object matches every
				// value, so any node holding two values fails that lookup.
				if (type.isInstance(value)) {
					found.add(type.cast(value));
				}
			}
			if (found.size() > 1) {
				throw new IllegalStateException("More than one value of type " + type.getName());
			}
			return McOpt.opt(found.isEmpty() ? null : found.get(0));
		}
	}
}
