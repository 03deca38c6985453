/*
 * An immutable integer value boxed in an Integer, where a null field marks the shared null value.
 */
package com.zalralix.api.data.datavalue;

import com.zalralix.api.data.type.McIntegerDataType;
import com.zalralix.api.data.type.MiDataType;

public final class McIntegerDataValue extends McDataValue {
	private static final McIntegerDataValue NULL = new McIntegerDataValue(null);
	private final Integer value;

	private McIntegerDataValue(final Integer value) {
		this.value = value;
	}

	public static McIntegerDataValue create(final int value) {
		return new McIntegerDataValue(Integer.valueOf(value));
	}

	public static McIntegerDataValue getNull() {
		return NULL;
	}

	@Override
	public boolean isNull() {
		return this.value == null;
	}

	public int intValue() {
		// Unboxes the field, so the null value throws NullPointerException here; check isNull
		// first.
		return this.value.intValue();
	}

	@Override
	public String getAsString() {
		// Integer.toString keeps the sign, so -7 gives "-7".
		return isNull() ? "" : this.value.toString();
	}

	@Override
	public MiDataType getType() {
		return McIntegerDataType.get();
	}

	@Override
	public <R> R accept(final MiDataValueVisitor<R> visitor) {
		return visitor.visitInteger(this);
	}
}
