/*
 * Holds a time of day as separate hour, minute and second fields. An explicit null flag is needed
 * because ints cannot be null. getAsString pads each field to two digits, and accept dispatches to
 * the visitor's time case.
 */
package com.zalralix.api.data.datavalue;

import com.zalralix.api.data.type.McTimeDataType;
import com.zalralix.api.data.type.MiDataType;

/**
 * A time of day: hours 0 to 23, minutes and seconds 0 to 59.
 */
public final class McTimeDataValue extends McDataValue {
	/**
	 * The null value carries zeros in its fields. Check isNull before reading them, because
	 * 00:00:00 is also a valid time.
	 */
	private static final McTimeDataValue NULL = new McTimeDataValue(true, 0, 0, 0);
	private final boolean isNull;
	private final int hours;
	private final int minutes;
	private final int seconds;

	private McTimeDataValue(final boolean isNull, final int hours, final int minutes, final int seconds) {
		this.isNull = isNull;
		this.hours = hours;
		this.minutes = minutes;
		this.seconds = seconds;
	}

	/**
	 * The fields are stored exactly as passed.
	 */
	public static McTimeDataValue create(final int hours, final int minutes, final int seconds) {
		return new McTimeDataValue(false, hours, minutes, seconds);
	}

	public static McTimeDataValue getNull() {
		return NULL;
	}

	@Override
	public boolean isNull() {
		return this.isNull;
	}

	public int getHours() {
		return this.hours;
	}

	public int getMinutes() {
		return this.minutes;
	}

	public int getSeconds() {
		return this.seconds;
	}

	@Override
	public String getAsString() {
		// Example: 9, 5, 0 gives 09:05:00, while the null time gives an empty string.
		return this.isNull ? "" : String.format("%02d:%02d:%02d", this.hours, this.minutes, this.seconds);
	}

	@Override
	public MiDataType getType() {
		return McTimeDataType.get();
	}

	@Override
	public <R> R accept(final MiDataValueVisitor<R> visitor) {
		return visitor.visitTime(this);
	}
}
