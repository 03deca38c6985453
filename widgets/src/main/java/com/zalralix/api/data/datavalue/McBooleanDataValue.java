/*
 * An immutable boolean value. create hands out one of two shared instances and a third shared
 * instance stands for null, so no call makes a new object.
 */
package com.zalralix.api.data.datavalue;

import com.zalralix.api.data.type.McBooleanDataType;
import com.zalralix.api.data.type.MiDataType;

public final class McBooleanDataValue extends McDataValue {
	private static final McBooleanDataValue NULL = new McBooleanDataValue(null);
	private static final McBooleanDataValue TRUE = new McBooleanDataValue(Boolean.TRUE);
	private static final McBooleanDataValue FALSE = new McBooleanDataValue(Boolean.FALSE);
	private final Boolean value;

	private McBooleanDataValue(final Boolean value) {
		this.value = value;
	}

	public static McBooleanDataValue create(final boolean value) {
		return value ? TRUE : FALSE;
	}

	public static McBooleanDataValue getNull() {
		return NULL;
	}

	@Override
	public boolean isNull() {
		return this.value == null;
	}

	/** False for the null value. */
	public boolean booleanValue() {
		// Comparing against Boolean.TRUE makes the null value read as false instead of failing on
		// unboxing.
		return Boolean.TRUE.equals(this.value);
	}

	@Override
	public String getAsString() {
		// Gives "true" or "false" from Boolean.toString.
		return isNull() ? "" : this.value.toString();
	}

	@Override
	public MiDataType getType() {
		return McBooleanDataType.get();
	}

	@Override
	public <R> R accept(final MiDataValueVisitor<R> visitor) {
		return visitor.visitBoolean(this);
	}
}
