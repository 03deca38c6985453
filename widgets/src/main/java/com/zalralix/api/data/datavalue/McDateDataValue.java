/*
 * An immutable calendar date held as separate year, month and day ints with an explicit null flag,
 * and printed as year-month-day text.
 */
package com.zalralix.api.data.datavalue;

import com.zalralix.api.data.type.McDateDataType;
import com.zalralix.api.data.type.MiDataType;

/**
 * A calendar date; the month is 1 to 12.
 */
public final class McDateDataValue extends McDataValue {
	/**
	 * The null instance holds zeros; only isNull tells it apart, since create accepts any ints.
	 */
	private static final McDateDataValue NULL = new McDateDataValue(true, 0, 0, 0);
	private final boolean isNull;
	private final int year;
	private final int month;
	private final int day;

	private McDateDataValue(final boolean isNull, final int year, final int month, final int day) {
		this.isNull = isNull;
		this.year = year;
		this.month = month;
		this.day = day;
	}

	public static McDateDataValue create(final int year, final int month, final int day) {
		return new McDateDataValue(false, year, month, day);
	}

	public static McDateDataValue getNull() {
		return NULL;
	}

	@Override
	public boolean isNull() {
		return this.isNull;
	}

	public int getYear() {
		return this.year;
	}

	public int getMonth() {
		return this.month;
	}

	public int getDay() {
		return this.day;
	}

	@Override
	public String getAsString() {
		// The year is padded to four digits and the month and day to two, so month 3 and day 7
		// print as 03 and 07.
		return this.isNull ? "" : String.format("%04d-%02d-%02d", this.year, this.month, this.day);
	}

	@Override
	public MiDataType getType() {
		return McDateDataType.get();
	}

	@Override
	public <R> R accept(final MiDataValueVisitor<R> visitor) {
		return visitor.visitDate(this);
	}
}
