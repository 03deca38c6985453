/*
 * Exercises McValueFormatterFactory with the value kinds the widgets use, checking formatting,
 * parsing, rejection and round trips from typed text to shown text and back. Expected strings
 * assume the client's default regional settings (grouping comma, point decimal, M/D/Y dates). Two
 * tests touch static state: the duration threshold is set through initialize and restored in a
 * finally block, and the server-charset test loads fresh copies of the project classes so that its
 * setting cannot leak into other tests.
 */
package com.zalralix.widgets.formatters;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalralix.api.MiRegionalSettings;
import com.zalralix.api.data.datavalue.McLiteralName;
import com.zalralix.api.query.MeRestrictionOperator;
import com.zalralix.lib.client.eclipse.core.regionalsettings.McClientRegionalSettingsFactory;
import com.zalralix.ui.messages.McUITexts;
import com.zalralix.ui.style.MeNegativeNumberFormat;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.McText;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.widgets.models.chart.McChartData;
import com.zalralix.widgets.util.McFormatParameters;
import com.zalralix.widgets.util.MiFormatParameters;
import com.zalralix.widgets.values.McAmountGuiValue;
import com.zalralix.widgets.values.McAmountRestrictionGuiValue;
import com.zalralix.widgets.values.McBooleanGuiValue;
import com.zalralix.widgets.values.McDateGuiValue;
import com.zalralix.widgets.values.McDateRestrictionGuiValue;
import com.zalralix.widgets.values.McDecimalGuiValue;
import com.zalralix.widgets.values.McIntegerGuiValue;
import com.zalralix.widgets.values.McPopupGuiValue;
import com.zalralix.widgets.values.McPopupRestrictionGuiValue;
import com.zalralix.widgets.values.McPopupValue;
import com.zalralix.widgets.values.McStringGuiValue;
import com.zalralix.widgets.values.McStringRestrictionGuiValue;
import com.zalralix.widgets.values.McTimeDuration;
import com.zalralix.widgets.values.McTimeDurationGuiValue;
import com.zalralix.widgets.values.McTimeGuiValue;
import com.zalralix.widgets.values.McTimeRestrictionGuiValue;
import com.zalralix.widgets.values.MiGuiValue;
import com.zalralix.widgets.values.MiRestrictionGuiValue;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

/**
 * Formatting and parsing typed values, and search-restriction text, through the factory as the
 * widgets call it.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
class McValueFormatterFactoryTest {

	// The second argument is the optional maximum length that string formatters use; the other
	// kinds are built without one here.
	private static MiValueFormatter formatter(final MiGuiValue<?> kind) {
		return McValueFormatterFactory.getFormatter(kind, McOpt.none());
	}

	// Only the negative number format differs from what the builder produces by default.
	private static MiFormatParameters negative(final MeNegativeNumberFormat format) {
		return new McFormatParameters.McBuilder(false).negativeNumberFormat(format).build();
	}

	// Returns the plain value inside the parsed GUI value, for example a Long of hundredths for
	// amounts.
	private static Object parse(final MiValueFormatter formatter, final String text) throws McParseException {
		return formatter.stringToValue(text).getValidValue();
	}

	// Parses and then prints with default parameters, which is what a field shows after the user
	// leaves it.
	private static String reformat(final MiValueFormatter formatter, final String text) throws McParseException {
		return formatter.valueToString(formatter.stringToValue(text));
	}

	// Each text is tried on its own and used as the failure message, so the text that slipped
	// through is named.
	private static void assertRejected(final MiValueFormatter formatter, final String... texts) {
		for(final String text : texts) {
			assertThrows(McParseException.class, () -> formatter.stringToValue(text), text);
		}
	}

	// Uses the 24-hour field, so "3 pm" gives 15 here.
	private static int[] hms(final Object calendar) {
		final Calendar cal = (Calendar)calendar;
		return new int[] { cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND) };
	}

	// Calendar months start at 0, so 1 is added; "12/25/2024" gives {2024, 12, 25}.
	private static int[] ymd(final Object calendar) {
		final Calendar cal = (Calendar)calendar;
		return new int[] { cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH) };
	}

	// An amount of hundredths prints with grouping, "(12)" parses as -12.00.
	@Test
	void amountFormatsAndParsesThroughTheFactory() throws McParseException {
		final MiValueFormatter amounts = McValueFormatterFactory.getFormatter(new McAmountGuiValue(123450L), McOpt.none());
		assertEquals("1,234.50", amounts.valueToString(new McAmountGuiValue(123450L), McFormatParameters.getDefault()));
		assertEquals(Long.valueOf(-1200), parse(amounts, "(12)"));
	}

	@Test
	void amountNegativeFormatsRoundTripAndFractionTakesTheSign() throws McParseException {
		final MiValueFormatter amounts = formatter(McAmountGuiValue.EMPTY);
		final McAmountGuiValue negativeValue = new McAmountGuiValue(-123450L);
		assertEquals("-1,234.50", amounts.valueToString(negativeValue, negative(MeNegativeNumberFormat.PRE)));
		assertEquals("(1,234.50)", amounts.valueToString(negativeValue, negative(MeNegativeNumberFormat.PAR)));
		assertEquals("1,234.50-", amounts.valueToString(negativeValue, negative(MeNegativeNumberFormat.POST)));
		// For every negative format, a positive amount prints the same, and each negative
		// rendering parses back to -123450.
		for(final MeNegativeNumberFormat format : MeNegativeNumberFormat.values()) {
			assertEquals("1,234.50", amounts.valueToString(new McAmountGuiValue(123450L), negative(format)), format.name());
			assertEquals(Long.valueOf(-123450), parse(amounts, amounts.valueToString(negativeValue, negative(format))), format.name());
		}
		// The sign survives a zero integer part: "-0.5" gives -50 hundredths rather than 50.
		assertEquals(Long.valueOf(-150), parse(amounts, "-1.5"));
		assertEquals(Long.valueOf(-50), parse(amounts, "-0.5"));
		assertEquals(Long.valueOf(5), parse(amounts, "0.05"));
		// With zero suppression a zero amount prints as nothing, and empty text parses to an empty
		// value instead of throwing.
		assertEquals("", amounts.valueToString(new McAmountGuiValue(0L), new McFormatParameters.McBuilder(false).zeroSuppression(true).build()));
		assertTrue(amounts.stringToValue("").isEmpty());
	}

	@Test
	void invalidAmountsThrowWithAMessage() {
		final MiValueFormatter amounts = formatter(McAmountGuiValue.EMPTY);
		// "1.234" fails because amounts allow only two decimals; scientific notation and double
		// points fail too.
		for(final String text : new String[] { "1.234", "abc", "1e5", "12..5" }) {
			final McParseException e = assertThrows(McParseException.class, () -> amounts.stringToValue(text), text);
			assertFalse(e.getValidationMessage().asString().isEmpty(), text);
			// The exception message is the validation message itself, so a field can show
			// getMessage directly.
			assertEquals(e.getValidationMessage().asString(), e.getMessage(), text);
		}
	}

	@Test
	void negativesParseWithARegionalMinusThatIsNotAHyphen() throws McParseException {
		final MiRegionalSettings client = McClientRegionalSettingsFactory.getInstance().getRegionalSettings();
		// Every method is delegated to the client settings except getNegativePrefix, which returns
		// the Unicode minus sign.
		final MiRegionalSettings minus = (MiRegionalSettings)Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { MiRegionalSettings.class },
				(proxy, method, args) -> "getNegativePrefix".equals(method.getName()) ? "\u2212" : method.invoke(client, args));
		final MiValueFormatter amounts = new McAmountValueFormatter(minus, true);
		// With that prefix in place, parentheses and a trailing hyphen still mark negatives.
		assertEquals(Long.valueOf(-1200), parse(amounts, "(12)"));
		assertEquals(Long.valueOf(-150), parse(amounts, "1.5-"));
		// The decimal formatter accepts the regional minus and prints it again.
		assertEquals("\u22121.50", reformat(new McDecimalValueFormatter(minus), "\u22121.5"));
	}

	@Test
	void decimalAndIntegerLimits() throws McParseException {
		final MiValueFormatter decimals = formatter(new McDecimalGuiValue(BigDecimal.ONE));
		// Grouping is accepted on input but left out of decimal output.
		assertEquals("1234.50", reformat(decimals, "1,234.5"));
		// Blanks around the number are ignored, as for amounts and integers.
		assertEquals("-1.50", reformat(decimals, " -1.5 "));
		// 15 significant digits with 2 decimals leave 13 integer digits.
		assertEquals(new BigDecimal("1234567890123"), parse(decimals, "1234567890123"));
		// 14 integer digits go past the 13-digit limit, and input made only of blanks is rejected
		// rather than read as empty.
		assertRejected(decimals, "12345678901234", "1.2.3", "-", "1-2", "1x", "   ");

		final MiValueFormatter integers = formatter(new McIntegerGuiValue(1));
		assertEquals(Integer.valueOf(1234), parse(integers, "1,234"));
		assertEquals(Integer.valueOf(-7), parse(integers, " -7 "));
		// Integer.MAX_VALUE itself is accepted, and one more is rejected below.
		assertEquals("2147483647", reformat(integers, "2147483647"));
		assertRejected(integers, "2147483648", "1.5", "x");
	}

	@Test
	void dateShortFormsTwoDigitYearsAndBoundaries() throws McParseException {
		final MiValueFormatter dates = formatter(new McDateGuiValue(new GregorianCalendar()));
		assertEquals("12/25/2024", reformat(dates, "12/25/2024"));
		// Eight digits read as MMDDYYYY, six as MMDDYY.
		assertEquals("12/25/2024", reformat(dates, "12252024"));
		assertEquals("12/25/2024", reformat(dates, "122524"));
		// Points also separate the parts, and output drops leading zeros.
		assertEquals("1/2/2024", reformat(dates, "1.2.2024"));
		final int thisYear = new GregorianCalendar().get(Calendar.YEAR);
		assertEquals("3/4/" + thisYear, reformat(dates, "3/4"));
		// The two-digit year 40 maps to 2040 and 41 to 1941.
		assertEquals(2040, ymd(parse(dates, "1/1/40"))[0]);
		assertEquals(1941, ymd(parse(dates, "1/1/41"))[0]);
		assertEquals("2/29/2024", reformat(dates, "2/29/2024"));
		// The accepted range runs from 1/1/1800 to 12/31/2499; the rejected list probes just
		// outside both ends.
		assertEquals("1/2/1800", reformat(dates, "1/2/1800"));
		assertEquals("12/31/2499", reformat(dates, "12/31/2499"));
		assertRejected(dates, "2/29/2023", "13/1/2024", "0/1/2024", "12/31/1799", "1/1/2500", "1/2/3/4", "1a2", "/");
	}

	@Test
	void aDayWithATrailingSeparatorIsTheDay() throws McParseException {
		assertEquals(25, ymd(parse(formatter(new McDateGuiValue(new GregorianCalendar())), "25/"))[2]);
	}

	@Test
	void timeAmPmUndelimitedAndRoundTrip() throws McParseException {
		final MiValueFormatter times = formatter(new McTimeGuiValue(new GregorianCalendar()));
		assertEquals(15, hms(parse(times, "3 pm"))[0]);
		assertEquals(0, hms(parse(times, "12 am"))[0]);
		assertEquals(12, hms(parse(times, "12 pm"))[0]);
		// An hour above 12 with "pm" is kept as it is, not shifted by 12.
		assertEquals(15, hms(parse(times, "15 pm"))[0]);
		// Four digits read as HHmm, six as HHmmss.
		assertArrayEquals(new int[] { 14, 30, 0 }, hms(parse(times, "1430")));
		assertArrayEquals(new int[] { 14, 30, 5 }, hms(parse(times, "143005")));
		assertArrayEquals(new int[] { 9, 5, 0 }, hms(parse(times, " 9:05 ")));
		assertRejected(times, "25:00", "9:60", "9:30:60", "1:2:3:4", "x", "9-30");
		// What the field shows after focus loss must parse again to the same time.
		for(final String typed : new String[] { "3:30:15 PM", "0:00", "23:59:59", "11:59 am" }) {
			final String shown = reformat(times, typed);
			assertArrayEquals(hms(parse(times, typed)), hms(parse(times, shown)), typed + " shown as " + shown);
		}
	}

	@Test
	void durationHoursMinutesVersusDecimalHoursAndMinutesThreshold() throws McParseException {
		final MiValueFormatter durations = formatter(new McTimeDurationGuiValue(McTimeDuration.ZERO));
		assertEquals("1:30", reformat(durations, "1:30"));
		// "1.5" is decimal hours, 1.5 h = 1:30, while "90" is above the threshold and so counts as
		// minutes, which also gives 1:30.
		assertEquals("1:30", reformat(durations, "1.5"));
		// Whole numbers above the threshold (10 by default) are minutes.
		assertEquals("1:30", reformat(durations, "90"));
		// 10 equals the threshold and still counts as hours; 11 is the first whole number read as
		// minutes.
		assertEquals("10:00", reformat(durations, "10"));
		assertEquals("0:11", reformat(durations, "11"));
		assertEquals("-1:30", reformat(durations, "-1:30"));
		assertEquals("-0:15", reformat(durations, "-0:15"));
		// -0.25 h is -15 minutes, shown as "-0:15".
		assertEquals("-0:15", reformat(durations, "-0.25"));
		// 1,234.5 h is 1234 h 30 min, and hours are not wrapped at 24.
		assertEquals("1234:30", reformat(durations, "1,234.5"));
		assertEquals("5:00", reformat(durations, "5:"));
		assertRejected(durations, ":30", "1:60", "1:-5", "12,34", "1:2:3", "a:b");
		assertEquals("", durations.valueToString(new McTimeDurationGuiValue(McTimeDuration.ZERO),
				new McFormatParameters.McBuilder(false).zeroSuppression(true).build()));
		// initialize changes a static setting that every formatter reads, so the finally block
		// puts back the default of 10 for later tests.
		try {
			McValueFormatterFactory.initialize(() -> 24);
			// With a threshold of 24, "12" now counts as hours and "25" as minutes.
			assertEquals("12:00", reformat(durations, "12"));
			assertEquals("0:25", reformat(durations, "25"));
		} finally {
			McValueFormatterFactory.initialize(() -> 10);
		}
	}

	@Test
	void stringByteLengthAndSurrogates() throws McParseException {
		final MiValueFormatter three = McValueFormatterFactory.getFormatter(McStringGuiValue.createValidGuiValue("x"), McOpt.opt(3));
		// Asking again with the same maximum returns the same formatter instance, whatever value
		// is passed.
		assertSame(three, McValueFormatterFactory.getFormatter(McStringGuiValue.EMPTY, McOpt.opt(3)));
		assertEquals("abc", parse(three, "abc"));
		// Surrounding blanks are kept in the value but do not count.
		assertEquals("  abc  ", parse(three, "  abc  "));
		// Without a server charset the length is counted in UTF-8 bytes: é takes two.
		assertEquals("a\u00e9", parse(three, "a\u00e9"));
		assertRejected(three, "abcd", "aa\u00e9");
		assertTrue(three.stringToValue("   ").isEmpty());
		// Without a maximum the server limit of 4000 applies.
		final MiValueFormatter serverLimited = formatter(McStringGuiValue.EMPTY);
		final String limit = "x".repeat(4000);
		assertEquals(limit, parse(serverLimited, limit));
		// 4001 characters go one past the server limit.
		assertRejected(serverLimited, limit + "x");
		assertEquals("\u00c5ngstr\u00f6m", parse(serverLimited, "\u00c5ngstr\u00f6m"));
		// A character outside the Basic Multilingual Plane, written as a surrogate pair, fails
		// with its own message instead of a length error.
		final McParseException e = assertThrows(McParseException.class, () -> serverLimited.stringToValue("smile \ud83d\ude00"));
		assertEquals(McUITexts.stringContainsUnsupportedUnicodeCharactersError().asString(), e.getMessage());
	}

	/**
	 * The server charset is read once, when McStringValueFormatter is initialised, so this runs the
	 * formatter in fresh copies of the project classes with "system.charset" set first.
	 */
	@Test
	void stringLengthAndEncodingFollowTheServerCharset() throws Exception {
		// Everything below goes through reflection, because the fresh copies are different classes
		// from the ones this test was compiled against.
		final ClassLoader fresh = new McFreshClassLoader(getClass().getClassLoader());
		// The charset must be set before the formatter class is loaded, since that class reads it
		// once when it initialises.
		fresh.loadClass("com.zalralix.api.environment.McEnvironmentManager").getMethod("addValue", String.class, Object.class)
				.invoke(null, "system.charset", "ISO-8859-1");
		final Object three = fresh.loadClass("com.zalralix.util.McOpt").getMethod("opt", Object.class).invoke(null, Integer.valueOf(3));
		final Class<?> formatterClass = fresh.loadClass(McStringValueFormatter.class.getName());
		final Object latin1 = formatterClass.getMethod("get", fresh.loadClass(MiOpt.class.getName())).invoke(null, three);
		final Method parse = formatterClass.getMethod("stringToValue", String.class);
		// One byte per character in ISO-8859-1.
		parse.invoke(latin1, "aa\u00e9");
		// "abcd" is four bytes, and the euro and omega signs are not in ISO-8859-1.
		for(final String text : new String[] { "abcd", "a\u20ac", "\u03a9" }) {
			final InvocationTargetException e = assertThrows(InvocationTargetException.class, () -> parse.invoke(latin1, text), text);
			// Class names are compared because the fresh McParseException is a different class
			// object from the test's own.
			assertEquals(McParseException.class.getName(), e.getCause().getClass().getName(), text);
		}
	}

	/**
	 * Defines the project's classes anew (child first), so their static state starts clean.
	 */
	private static final class McFreshClassLoader extends ClassLoader {
		McFreshClassLoader(final ClassLoader parent) {
			super(parent);
		}

		@Override
		protected Class<?> loadClass(final String name, final boolean resolve) throws ClassNotFoundException {
			// JDK and library classes come from the parent, so only project classes are
			// duplicated.
			if(!name.startsWith("com.zalralix.")) {
				return super.loadClass(name, resolve);
			}
			synchronized(getClassLoadingLock(name)) {
				Class<?> c = findLoadedClass(name);
				if(c == null) {
					// The bytes are read from the parent's resources but defined by this loader,
					// so their static fields start new, and the classes they refer to also load
					// through here.
					try(InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
						if(in == null) {
							throw new ClassNotFoundException(name);
						}
						final byte[] bytes = in.readAllBytes();
						c = defineClass(name, bytes, 0, bytes.length);
					} catch(final IOException e) {
						throw new ClassNotFoundException(name, e);
					}
				}
				return c;
			}
		}
	}

	@Test
	void booleanAndPopup() throws McParseException {
		final MiValueFormatter booleans = formatter(McBooleanGuiValue.TRUE);
		assertEquals(Boolean.TRUE, parse(booleans, "TRUE"));
		// Any text other than a true value parses to FALSE; "yes" does not count as true.
		assertEquals(Boolean.FALSE, parse(booleans, "yes"));
		assertEquals(McUITexts.searchRowComboTrueOption().asString(), booleans.valueToString(McBooleanGuiValue.TRUE));
		assertEquals(McUITexts.searchRowComboFalseOption().asString(), booleans.valueToString(McBooleanGuiValue.FALSE));

		final MiKey color = McKey.key("Color");
		final McPopupGuiValue blue = new McPopupGuiValue(McPopupValue.create(color, 2, McText.text("Blue"), McLiteralName.create("BLUE"), McOpt.none()));
		final MiValueFormatter popups = formatter(blue);
		// The popup formatter does not know "Blue" yet; it can parse the text only after
		// valueToString has printed that value.
		assertTrue(popups.stringToValue("Blue").isEmpty());
		assertEquals("Blue", popups.valueToString(blue));
		final MiGuiValue parsed = popups.stringToValue("Blue");
		// The parsed value equals the printed one and keeps its popup type key.
		assertEquals(blue.getValidValue(), parsed.getValidValue());
		assertEquals(color, ((McPopupValue)parsed.getValidValue()).getType());
	}

	// ">100" for an amount prints with its operator and two decimals.
	@Test
	void amountRestrictionParsesAndPrintsItsOperator() throws McParseException {
		final MiValueFormatter restrictions = formatter(McAmountRestrictionGuiValue.EMPTY);
		final MiRestrictionGuiValue value = (MiRestrictionGuiValue)restrictions.stringToValue(">100");
		assertEquals(MeRestrictionOperator.GREATER, value.getOperator());
		// 100 is stored as 10000 hundredths.
		assertEquals(Long.valueOf(10000), value.getValidValue());
		assertEquals("> 100.00", restrictions.valueToString(value));
	}

	@Test
	void restrictionRangesOrsAndNestingRoundTrip() throws McParseException {
		final MiValueFormatter amounts = formatter(McAmountRestrictionGuiValue.EMPTY);
		// Each pair holds the typed text and the shown text; the shown text must also parse back
		// to itself. An open lower bound is shown with a leading space, and "= 7" is shown without
		// its operator.
		final String[][] cases = { { "1..3", "1.00 .. 3.00" }, { "1|2|3", "1.00 | 2.00 | 3.00" }, { ">=5 | 1..2", ">= 5.00 | 1.00 .. 2.00" },
				{ "..5", " .. 5.00" }, { "(12)..-1", "-12.00 .. -1.00" }, { "= 7", "7.00" } };
		for(final String[] c : cases) {
			final MiRestrictionGuiValue value = (MiRestrictionGuiValue)amounts.stringToValue(c[0]);
			assertTrue(value.isValid(), c[0]);
			assertEquals(c[1], amounts.valueToString(value), c[0]);
			assertEquals(c[1], reformat(amounts, c[1]), c[0]);
		}
		// The OR splits at the bar, with the range as the first operand and ">7" as the second.
		final MiRestrictionGuiValue or = (MiRestrictionGuiValue)amounts.stringToValue("1..3 | >7");
		assertEquals(MeRestrictionOperator.OR, or.getOperator());
		assertTrue(or.isComplex());
		assertEquals(MeRestrictionOperator.BETWEEN, ((MiRestrictionGuiValue)or.getFirstGuiValue().get()).getOperator());
		assertEquals(MeRestrictionOperator.GREATER, ((MiRestrictionGuiValue)or.getSecondGuiValue().get()).getOperator());
		// The negative format applies inside a restriction too: -5 becomes "(5.00)".
		assertEquals("< (5.00)", amounts.valueToString(amounts.stringToValue("<-5"), negative(MeNegativeNumberFormat.PAR)));
		final MiList<MeRestrictionOperator> omit = McTypeSafe.createArrayList();
		omit.add(MeRestrictionOperator.GREATER);
		// An operator in the omit list is left out of the printed text.
		assertEquals("100.00", amounts.valueToString(amounts.stringToValue(">100"), new McFormatParameters.McBuilder(false).operatorsToOmit(omit).build()));

		final MiValueFormatter dates = formatter(new McDateRestrictionGuiValue(new GregorianCalendar()));
		assertEquals("1/1/2024 .. 12/31/2024", reformat(dates, "1/1/2024..12/31/2024"));
		final MiValueFormatter times = formatter(new McTimeRestrictionGuiValue(new GregorianCalendar()));
		// Only the hour is checked, because the shown time format is not fixed here.
		final String shown = reformat(times, ">3 pm");
		assertEquals(15, hms(parse(times, shown))[0], shown);
	}

	@Test
	void refusedOperatorsAndMalformedRestrictionsThrow() {
		final MiValueFormatter amounts = formatter(McAmountRestrictionGuiValue.EMPTY);
		// Amounts reject wildcards, chained ranges, dangling bars, a bare operator and non-numeric
		// operands.
		assertRejected(amounts, "5*", "*5*", "1..2..3", "1|", "|1", ">", "1..x", ">=abc");
		final MiValueFormatter dates = formatter(new McDateRestrictionGuiValue(new GregorianCalendar()));
		// Dates reject a wildcard, and a range with an impossible date in it.
		assertRejected(dates, "1/1/2024*", "2/30/2024..3/1/2024");
		final MiKey color = McKey.key("Color");
		final MiValueFormatter popups = formatter(new McPopupRestrictionGuiValue(McPopupValue.empty(color)));
		// Popup restrictions reject comparison operators, equality and wildcards.
		assertRejected(popups, ">x", "=x", "x*");
		// Boolean restrictions and chart data have no formatter.
		assertThrows(RuntimeException.class, () -> formatter(new com.zalralix.widgets.values.McBooleanRestrictionGuiValue(Boolean.TRUE)));
		assertThrows(RuntimeException.class, () -> formatter(new com.zalralix.widgets.values.McChartDataGuiValue(McChartData.create(1))));
		// An invalid value keeps showing what the user typed.
		assertEquals("1..x", amounts.valueToString(new McAmountRestrictionGuiValue((Object)"1..x")));
	}

	@Test
	void stringRestrictionWildcardsAndDefaultOperator() throws McParseException {
		final MiValueFormatter strings = formatter(new McStringRestrictionGuiValue((String)null));
		final MiRestrictionGuiValue plain = (MiRestrictionGuiValue)strings.stringToValue("abc");
		// A plain string and a string with a trailing star both become PREFIX, and PREFIX is
		// printed without a star.
		assertEquals(MeRestrictionOperator.PREFIX, plain.getOperator());
		assertEquals("abc", strings.valueToString(plain));
		assertEquals(MeRestrictionOperator.PREFIX, ((MiRestrictionGuiValue)strings.stringToValue("abc*")).getOperator());
		final MiRestrictionGuiValue contains = (MiRestrictionGuiValue)strings.stringToValue("*abc*");
		// Leading and trailing stars become ALL_MATCHES; the stored value has no stars, and the
		// printout puts spaces around them.
		assertEquals(MeRestrictionOperator.ALL_MATCHES, contains.getOperator());
		assertEquals("abc", contains.getValidValue());
		assertEquals("* abc *", strings.valueToString(contains));
		assertEquals("= abc", reformat(strings, "=abc"));
		assertEquals("a .. c", reformat(strings, "a..c"));
		// The nested wildcard is the default operator, so it is left out.
		assertEquals("a | b", reformat(strings, "a|b*"));
		assertTrue(strings.stringToValue("").isEmpty());
		// A lone double star, a bare "=" and a chained range are rejected.
		assertRejected(strings, "**", "=", "a..b..c");
	}
}
