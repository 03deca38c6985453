package com.zalralix.util;

import java.io.Serializable;

/**
 * Base of identifiers; compareTo(..) == 0 means the same identifier in ordering.
 */
public interface MiBaseIdentifier extends Comparable<MiBaseIdentifier>, Serializable {

	boolean equalsTS(MiBaseIdentifier other);

	/** The value identifiers are ordered by. */
	int getOrderingValue();
}
