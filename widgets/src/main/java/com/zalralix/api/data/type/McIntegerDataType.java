/*
 * Singleton descriptor for integers: it reports the INTEGER kind and returns the integer null
 * value.
 */
package com.zalralix.api.data.type;

import com.zalralix.api.data.datavalue.McIntegerDataValue;
import com.zalralix.api.data.datavalue.McDataValue;

public final class McIntegerDataType implements MiDataType {
	/**
	 * The private constructor keeps this the only instance, so integer types can be compared by
	 * identity.
	 */
	private static final McIntegerDataType INSTANCE = new McIntegerDataType();

	private McIntegerDataType() {
	}

	public static McIntegerDataType get() {
		return INSTANCE;
	}

	@Override
	public MeType getType() {
		return MeType.INTEGER;
	}

	@Override
	public McDataValue getNullValue() {
		return McIntegerDataValue.getNull();
	}

	@Override
	public String toString() {
		return "INTEGER";
	}
}
