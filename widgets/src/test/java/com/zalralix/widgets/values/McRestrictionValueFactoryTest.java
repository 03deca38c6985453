/*
 * Checks McRestrictionValueFactory, which builds restriction GUI values from plain GUI values.
 * Each value kind maps to its restriction type and default operator. A restriction can be rebuilt
 * with a new operator, and two can be combined into a complex one. Empty values give empty
 * restrictions, and inputs with no restriction form raise McError. String restrictions are trimmed
 * and cut to a length limit. Formatting is checked with formatters from McValueFormatterFactory.
 */
package com.zalralix.widgets.values;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalralix.api.data.datavalue.McLiteralName;
import com.zalralix.api.query.MeRestrictionOperator;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.McText;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.widgets.formatters.McParseException;
import com.zalralix.widgets.formatters.McValueFormatterFactory;
import com.zalralix.widgets.formatters.MiValueFormatter;
import com.zalralix.widgets.models.chart.McChartData;

import java.math.BigDecimal;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

/**
 * Restriction values built from GUI values.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
class McRestrictionValueFactoryTest {

	// A string value becomes a string restriction with the default operator.
	@Test
	void stringValueBecomesAStringRestriction() {
		// String values default to PREFIX, while every other kind below defaults to EQUALS.
		final MiRestrictionGuiValue<String> restriction = McRestrictionValueFactory.createRestriction(McStringGuiValue.createValidGuiValue("abc"));
		assertInstanceOf(McStringRestrictionGuiValue.class, restriction);
		assertEquals("abc", restriction.getValidValue());
		assertEquals(MeRestrictionOperator.PREFIX, restriction.getOperator());
	}

	@Test
	void eachKindGetsItsRestrictionAndOperator() {
		// One value of each non-string kind; the printed array below is matched to it by index.
		final MiGuiValue[] values = { new McAmountGuiValue(500L), new McIntegerGuiValue(5), new McDecimalGuiValue(new BigDecimal("0.5")),
				new McDateGuiValue(new GregorianCalendar(2024, 0, 31)), new McTimeGuiValue(new GregorianCalendar(0, 0, 0, 9, 30)),
				new McTimeDurationGuiValue(new McTimeDuration(1, 30)), McBooleanGuiValue.TRUE,
				new McPopupGuiValue(McPopupValue.create(McKey.key("Color"), 2, McText.text("Blue"), McLiteralName.create("BLUE"), McOpt.none())) };
		// Expected text under GREATER; the amount 500L prints as 5.00, so amounts count
		// hundredths. The boolean and popup entries are null, so their formatting and rebuild
		// checks are skipped.
		final String[] printed = { "> 5.00", "> 5", "> 0.50", "> 1/31/2024", "> 9:30:00 AM", "> 1:30", null, null };
		for(int i = 0; i < values.length; i++) {
			final MiRestrictionGuiValue plain = McRestrictionValueFactory.createRestriction(values[i]);
			// The value's toString serves as the failure message, naming the kind that failed.
			assertTrue(plain.isRestriction(), values[i].toString());
			assertEquals(MeRestrictionOperator.EQUALS, plain.getOperator(), values[i].toString());
			assertEquals(values[i].getValidValue(), plain.getValidValue(), values[i].toString());
			final MiRestrictionGuiValue greater = McRestrictionValueFactory.createRestriction(values[i], MeRestrictionOperator.GREATER);
			assertEquals(MeRestrictionOperator.GREATER, greater.getOperator(), values[i].toString());
			if(printed[i] != null) {
				assertEquals(printed[i], McValueFormatterFactory.getFormatter(greater, McOpt.none()).valueToString(greater));
				// A restriction given again is rebuilt with the new operator.
				final MiRestrictionGuiValue less = McRestrictionValueFactory.createRestriction(greater, MeRestrictionOperator.LESS);
				assertEquals(MeRestrictionOperator.LESS, less.getOperator());
				assertEquals(values[i].getValidValue(), less.getValidValue());
			}
		}
		// Empty values give an empty restriction and drop the operator.
		assertTrue(McRestrictionValueFactory.createRestriction(McAmountGuiValue.EMPTY).isEmpty());
		assertTrue(McRestrictionValueFactory.createRestriction(McStringGuiValue.EMPTY, MeRestrictionOperator.GREATER).isEmpty());
		// Only popup restrictions are taken as they are by the one-argument form.
		final McPopupRestrictionGuiValue popup = new McPopupRestrictionGuiValue(McPopupValue.create(McKey.key("Color"), 1, McText.text("Red"),
				McLiteralName.create("RED"), McOpt.none()), MeRestrictionOperator.OR);
		assertSame(popup, McRestrictionValueFactory.createRestriction(popup));
		// An amount restriction is not passed through unchanged like a popup restriction; the
		// one-argument form throws for it. Chart data has no restriction form, so both forms throw
		// for it.
		assertThrows(McError.class, () -> McRestrictionValueFactory.createRestriction(new McAmountRestrictionGuiValue(1L)));
		assertThrows(McError.class, () -> McRestrictionValueFactory.createRestriction(new McChartDataGuiValue(McChartData.create(1))));
		assertThrows(McError.class,
				() -> McRestrictionValueFactory.createRestriction(new McChartDataGuiValue(McChartData.create(1)), MeRestrictionOperator.EQUALS));
	}

	@Test
	void twoRestrictionsCombineIntoAComplexOne() throws McParseException {
		final MiValueFormatter amounts = McValueFormatterFactory.getFormatter(McAmountRestrictionGuiValue.EMPTY, McOpt.none());
		// The amount formatter parses "1" as a single value and "2..3" as a range, both as
		// restrictions.
		final MiRestrictionGuiValue one = (MiRestrictionGuiValue)amounts.stringToValue("1");
		final MiRestrictionGuiValue range = (MiRestrictionGuiValue)amounts.stringToValue("2..3");
		// The combination keeps the amount restriction type and the OR operator. Its editor text
		// joins the parts with " | ", and the formatter prints each amount with two decimals and
		// spaces around the range dots.
		final MiRestrictionGuiValue combined = McRestrictionValueFactory.createRestriction(one, range, MeRestrictionOperator.OR);
		assertInstanceOf(McAmountRestrictionGuiValue.class, combined);
		assertTrue(combined.isComplex());
		assertTrue(combined.isValid());
		assertEquals(MeRestrictionOperator.OR, combined.getOperator());
		assertEquals("1 | 2..3", combined.getEditorValue());
		assertEquals("1.00 | 2.00 .. 3.00", amounts.valueToString(combined));
	}

	@Test
	void stringRestrictionsAreCutToTheSearchLimitOnCharacterBounds() {
		final StringBuilder text = new StringBuilder();
		for(int i = 0; i < 300; i++) {
			text.append('a');
		}
		// Three hundred one-byte characters are cut to 247, so the limit here is 247 bytes.
		assertEquals(247, McRestrictionValueFactory.createRestriction(McStringGuiValue.createValidGuiValue(text.toString())).getValidValue().length());
		// e + combining acute is one character of 3 bytes; it would end at byte 249, so it is dropped whole.
		final String cut = text.substring(0, 246) + "e\u0301z";
		// The 246 letters plus the three-byte e and accent would end at byte 249, past 247, so the
		// whole character is dropped and the z after it too.
		assertEquals(text.substring(0, 246), McRestrictionValueFactory.createRestriction(McStringGuiValue.createValidGuiValue(cut)).getValidValue());
		// Surrounding spaces are trimmed, also when the operator is given explicitly.
		assertEquals("abc", McRestrictionValueFactory.createRestriction(McStringGuiValue.createValidGuiValue("  abc  "), MeRestrictionOperator.EQUALS)
				.getValidValue());
	}
}
