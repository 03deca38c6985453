/*
 * Singleton descriptor for booleans: it reports the BOOLEAN kind and returns the boolean null
 * value.
 */
package com.zalralix.api.data.type;

import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.api.data.datavalue.McDataValue;

public final class McBooleanDataType implements MiDataType {
	/**
	 * The private constructor leaves this as the only instance, so identity comparison of boolean
	 * types holds.
	 */
	private static final McBooleanDataType INSTANCE = new McBooleanDataType();

	private McBooleanDataType() {
	}

	public static McBooleanDataType get() {
		return INSTANCE;
	}

	@Override
	public MeType getType() {
		return MeType.BOOLEAN;
	}

	@Override
	public McDataValue getNullValue() {
		return McBooleanDataValue.getNull();
	}

	@Override
	public String toString() {
		return "BOOLEAN";
	}
}
