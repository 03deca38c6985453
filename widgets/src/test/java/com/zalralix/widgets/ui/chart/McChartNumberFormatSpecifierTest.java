/*
 * Checks that chart number labels, formatted in the US locale, follow their value type. Amounts
 * get grouping and two decimals, integers are rounded, reals get two decimals without grouping,
 * and durations in hours appear as hours:minutes. String and standard types raise McError.
 */
package com.zalralix.widgets.ui.chart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ibm.icu.util.ULocale;
import com.zalralix.api.gui.MeGuiValueType;
import com.zalralix.util.errorhandling.McError;

import org.junit.jupiter.api.Test;

/**
 * Chart number labels are formatted like the fields of their value type.
 */
class McChartNumberFormatSpecifierTest {

	private static String label(final MeGuiValueType type, final double value) {
		return new McChartNumberFormatSpecifier(type).format(value, ULocale.US);
	}

	@Test
	void labelsFollowTheFieldFormats() {
		assertEquals("1,234.50", label(MeGuiValueType.AMOUNT, 1234.5));
		assertEquals("-0.07", label(MeGuiValueType.AMOUNT, -0.07));
		// Here 2.5 becomes 3 and -2.4 becomes -2.
		assertEquals("3", label(MeGuiValueType.INTEGER, 2.5));
		assertEquals("-2", label(MeGuiValueType.INTEGER, -2.4));
		assertEquals("0.10", label(MeGuiValueType.REAL, 0.1));
		assertEquals("1234.57", label(MeGuiValueType.REAL, 1234.567));
		// The value counts hours: 1.5 is one hour and 30 minutes, and -0.25 is minus 15 minutes.
		assertEquals("1:30", label(MeGuiValueType.TIME_DURATION, 1.5));
		assertEquals("-0:15", label(MeGuiValueType.TIME_DURATION, -0.25));
		assertThrows(McError.class, () -> label(MeGuiValueType.STRING, 1));
		assertThrows(McError.class, () -> label(MeGuiValueType.STANDARD, 1));
	}
}
