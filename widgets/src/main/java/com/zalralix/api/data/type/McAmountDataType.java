/*
 * Singleton descriptor for amounts: it reports the AMOUNT kind and hands out the shared null
 * amount value.
 */
package com.zalralix.api.data.type;

import com.zalralix.api.data.datavalue.McAmountDataValue;
import com.zalralix.api.data.datavalue.McDataValue;

public final class McAmountDataType implements MiDataType {
	/**
	 * The private constructor makes this the only instance, so amount types can be compared by
	 * identity.
	 */
	private static final McAmountDataType INSTANCE = new McAmountDataType();

	private McAmountDataType() {
	}

	public static McAmountDataType get() {
		return INSTANCE;
	}

	@Override
	public MeType getType() {
		return MeType.AMOUNT;
	}

	@Override
	public McDataValue getNullValue() {
		return McAmountDataValue.getNull();
	}

	@Override
	public String toString() {
		return "AMOUNT";
	}
}
