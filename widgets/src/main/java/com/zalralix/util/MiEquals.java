package com.zalralix.util;

/**
 * Marks types that define value equality.
 */
public interface MiEquals {

	@Override
	boolean equals(Object obj);

	@Override
	int hashCode();
}
