package com.zalralix.api.data.datavalue;

import com.zalralix.api.data.type.MiDataType;

/**
 * A typed data value as exchanged with the server. Each type has its own null value.
 */
public abstract class McDataValue {

	public abstract <R> R accept(MiDataValueVisitor<R> visitor);

	public abstract MiDataType getType();

	public abstract boolean isNull();

	/** Plain text of the value, without locale grouping; "" for a null value. */
	public abstract String getAsString();

	@Override
	public String toString() {
		return getType() + ":" + getAsString();
	}
}
