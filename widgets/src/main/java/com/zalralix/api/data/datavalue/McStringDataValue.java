/*
 * Wraps a string together with a maximum length, and reports that length back through its type.
 * The constructor stores both as given. A null string marks the null value, which prints as an
 * empty string.
 */
package com.zalralix.api.data.datavalue;

import com.zalralix.api.data.type.McStringDataType;
import com.zalralix.api.data.type.MiDataType;
import com.zalralix.util.McOpt;

/**
 * A string with the maximum length of its type.
 */
public final class McStringDataValue extends McDataValue {
	/**
	 * The shared null value uses the server limit, so its type is a string type of that length.
	 */
	private static final McStringDataValue NULL = new McStringDataValue(null, McStringDataType.SERVER_LIMIT);
	private final String value;
	private final int maxLength;

	private McStringDataValue(final String value, final int maxLength) {
		this.value = value;
		this.maxLength = maxLength;
	}

	public static McStringDataValue create(final String value, final int maxLength) {
		return new McStringDataValue(value, maxLength);
	}

	public static McStringDataValue getNull() {
		return NULL;
	}

	@Override
	public boolean isNull() {
		return this.value == null;
	}

	public String stringValue() {
		return this.value;
	}

	@Override
	public String getAsString() {
		return isNull() ? "" : this.value;
	}

	@Override
	public MiDataType getType() {
		// Builds a new string type from the stored length on each call. The option always holds a
		// number here, so the server-limit default of get never applies.
		return McStringDataType.get(McOpt.opt(this.maxLength));
	}

	@Override
	public <R> R accept(final MiDataValueVisitor<R> visitor) {
		return visitor.visitString(this);
	}
}
