/*
 * Singleton descriptor for times of day: it reports the TIME kind and returns the shared null
 * time.
 */
package com.zalralix.api.data.type;

import com.zalralix.api.data.datavalue.McTimeDataValue;
import com.zalralix.api.data.datavalue.McDataValue;

public final class McTimeDataType implements MiDataType {
	/**
	 * This is the only instance, because the constructor is private; time types compare by
	 * identity.
	 */
	private static final McTimeDataType INSTANCE = new McTimeDataType();

	private McTimeDataType() {
	}

	public static McTimeDataType get() {
		return INSTANCE;
	}

	@Override
	public MeType getType() {
		return MeType.TIME;
	}

	@Override
	public McDataValue getNullValue() {
		return McTimeDataValue.getNull();
	}

	@Override
	public String toString() {
		return "TIME";
	}
}
