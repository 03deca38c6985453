/*
 * An immutable amount held as a count of hundredths, with one shared null instance and conversions
 * to a long and to a scale-2 BigDecimal.
 */
package com.zalralix.api.data.datavalue;

import com.zalralix.api.data.type.McAmountDataType;
import com.zalralix.api.data.type.MiDataType;

import java.math.BigDecimal;

/**
 * An amount, held as a count of hundredths (12.34 is 1234).
 */
public final class McAmountDataValue extends McDataValue {
	private static final McAmountDataValue NULL = new McAmountDataValue(null);
	private final Long hundredths;

	private McAmountDataValue(final Long hundredths) {
		this.hundredths = hundredths;
	}

	public static McAmountDataValue create(final long hundredths) {
		return new McAmountDataValue(Long.valueOf(hundredths));
	}

	public static McAmountDataValue getNull() {
		return NULL;
	}

	@Override
	public boolean isNull() {
		return this.hundredths == null;
	}

	/** The amount in hundredths. */
	public long longValue() {
		// Unboxes the field, so on the null value it throws NullPointerException; check isNull
		// first.
		return this.hundredths.longValue();
	}

	/** The amount in units, at scale 2. */
	public BigDecimal bigDecimalValue() {
		// valueOf with scale 2 turns 1234 into 12.34 and -5 into -0.05.
		return BigDecimal.valueOf(longValue(), 2);
	}

	@Override
	public String getAsString() {
		// toPlainString avoids exponent notation, so 1234 hundredths reads "12.34".
		return isNull() ? "" : bigDecimalValue().toPlainString();
	}

	@Override
	public MiDataType getType() {
		return McAmountDataType.get();
	}

	@Override
	public <R> R accept(final MiDataValueVisitor<R> visitor) {
		return visitor.visitAmount(this);
	}
}
