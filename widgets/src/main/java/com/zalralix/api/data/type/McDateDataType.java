/*
 * Singleton descriptor for dates: it reports the DATE kind and returns the date null value.
 */
package com.zalralix.api.data.type;

import com.zalralix.api.data.datavalue.McDateDataValue;
import com.zalralix.api.data.datavalue.McDataValue;

public final class McDateDataType implements MiDataType {
	/**
	 * This is the only instance, because the constructor is private; date types can be compared by
	 * identity.
	 */
	private static final McDateDataType INSTANCE = new McDateDataType();

	private McDateDataType() {
	}

	public static McDateDataType get() {
		return INSTANCE;
	}

	@Override
	public MeType getType() {
		return MeType.DATE;
	}

	@Override
	public McDataValue getNullValue() {
		return McDateDataValue.getNull();
	}

	@Override
	public String toString() {
		return "DATE";
	}
}
