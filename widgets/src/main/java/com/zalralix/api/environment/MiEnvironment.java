package com.zalralix.api.environment;

import com.zalralix.util.MiOpt;

/**
 * A node of the configuration tree. Paths are dotted ("system.charset").
 */
public interface MiEnvironment {

	/** The node at path below this one; never null, an absent node is not defined. */
	MiEnvironment getEnvironment(String path);

	boolean isDefined();

	/**
	 * The single value of that type at this node. Throws NoSuchElementException if there is none
	 * and IllegalStateException if there are several.
	 */
	<T> T getValue(Class<T> type);

	/** As getValue, but none if there is no such value. */
	<T> MiOpt<T> getValueOpt(Class<T> type);
}
