/*
 * Wraps a BigDecimal as a real data value, with one shared null instance and a visitor hook. A
 * null decimal marks the null value, which prints as an empty string.
 */
package com.zalralix.api.data.datavalue;

import com.zalralix.api.data.type.McRealDataType;
import com.zalralix.api.data.type.MiDataType;

import java.math.BigDecimal;

/**
 * A real number, kept as given. Time durations are reals too, in decimal hours.
 */
public final class McRealDataValue extends McDataValue {
	/**
	 * Shared null value. create(null) builds a separate instance that is also null, so test with
	 * isNull rather than by identity.
	 */
	private static final McRealDataValue NULL = new McRealDataValue(null);
	private final BigDecimal value;

	private McRealDataValue(final BigDecimal value) {
		this.value = value;
	}

	public static McRealDataValue create(final BigDecimal value) {
		return new McRealDataValue(value);
	}

	public static McRealDataValue getNull() {
		return NULL;
	}

	@Override
	public boolean isNull() {
		return this.value == null;
	}

	public BigDecimal decimalValue() {
		return this.value;
	}

	@Override
	public String getAsString() {
		// toPlainString avoids exponent form: unscaled 1 with scale -3 prints 1000, not 1E+3.
		return isNull() ? "" : this.value.toPlainString();
	}

	@Override
	public MiDataType getType() {
		return McRealDataType.get();
	}

	@Override
	public <R> R accept(final MiDataValueVisitor<R> visitor) {
		return visitor.visitReal(this);
	}
}
