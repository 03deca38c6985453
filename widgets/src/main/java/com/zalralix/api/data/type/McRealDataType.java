/*
 * Singleton descriptor for reals: it reports the REAL kind and returns the shared real null value.
 */
package com.zalralix.api.data.type;

import com.zalralix.api.data.datavalue.McRealDataValue;
import com.zalralix.api.data.datavalue.McDataValue;

public final class McRealDataType implements MiDataType {
	/**
	 * The private constructor makes this the only instance, so real types can be compared by
	 * identity.
	 */
	private static final McRealDataType INSTANCE = new McRealDataType();

	private McRealDataType() {
	}

	public static McRealDataType get() {
		return INSTANCE;
	}

	@Override
	public MeType getType() {
		return MeType.REAL;
	}

	@Override
	public McDataValue getNullValue() {
		return McRealDataValue.getNull();
	}

	@Override
	public String toString() {
		return "REAL";
	}
}
