/*
 * Converts numeric GUI values for the dial chart: valueToString formats them, and valueToDouble
 * turns amount, integer and decimal values into doubles through a visitor. Empty values become 0,
 * and any other value type throws an error.
 */
package com.zalralix.widgets.ui.chart.dial;

import com.zalralix.util.McOpt;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.widgets.formatters.McValueFormatterFactory;
import com.zalralix.widgets.formatters.MiValueFormatter;
import com.zalralix.widgets.values.McAmountGuiValue;
import com.zalralix.widgets.values.McDecimalGuiValue;
import com.zalralix.widgets.values.McDefaultGuiValueVisitor;
import com.zalralix.widgets.values.McIntegerGuiValue;
import com.zalralix.widgets.values.MiGuiValue;

final class McDialUtil {

	private McDialUtil() {}

	private static final Double ZERO = new Double(0D);
	/**
	 * Amounts are held as longs in hundredths, so 12345 stands for 123.45.
	 */
	public static final int AMOUNT_FACTOR = 100;

	static <T extends Number> String valueToString(final MiGuiValue<T> modelValue) {
		// No explicit format string is passed, so the factory chooses the formatter from the value
		// alone.
		MiValueFormatter<MiGuiValue<T>, T> formatter = McValueFormatterFactory.getFormatter(modelValue, McOpt.<String> none());
		return formatter.valueToString(modelValue);
	}

	static <T extends Number> Double valueToDouble(final MiGuiValue<T> modelValue) {
		return modelValue.accept(new McDefaultGuiValueVisitor<Double>() {

			@Override
			public Double visitAmount(final McAmountGuiValue guiValue) {
				if (!guiValue.isEmpty()) {
					final Long validValue = guiValue.getValidValue();
					// The cast to double keeps the fraction: 12345 becomes 123.45, whereas long
					// division would give 123.
					return (validValue.longValue() / (double) AMOUNT_FACTOR);
				}
				return ZERO;
			}

			@Override
			public Double visitInteger(final McIntegerGuiValue guiValue) {
				return guiValue.isEmpty() ? ZERO.doubleValue() : guiValue.getValidValue().doubleValue();
			}

			@Override
			public Double visitDecimal(final McDecimalGuiValue guiValue) {
				return guiValue.isEmpty() ? ZERO.doubleValue() : guiValue.getValidValue().doubleValue();
			}

			@Override
			public Double visitDefault(final MiGuiValue<?> value) {
				throw McError.create("Unsupported data type: " + value);
			}

		});
	}
}
