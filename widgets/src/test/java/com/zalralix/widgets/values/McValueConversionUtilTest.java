/*
 * Tests conversion between API data values and GUI values in both directions, covering each scalar
 * type, nulls, invalid input, reals shown as decimals or as hour-and-minute durations, and popup
 * values. Raw popup values convert only after their type's entries are put into the shared popup
 * cache, so that test checks the failure before filling it. Restriction GUI values, parsed by
 * formatters from typed text, become data values only when they express plain equality. Three-part
 * data maps of series labels, category labels and a value grid are parsed into chart data with
 * formatted labels and numbers scaled by type.
 */
package com.zalralix.widgets.values;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalralix.api.cache.McPopupDataValueCache;
import com.zalralix.api.data.datavalue.McAmountDataValue;
import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.api.data.datavalue.McDataMapDataValue;
import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.api.data.datavalue.McDateDataValue;
import com.zalralix.api.data.datavalue.McIntegerDataValue;
import com.zalralix.api.data.datavalue.McLiteralName;
import com.zalralix.api.data.datavalue.McPopupDataValue;
import com.zalralix.api.data.datavalue.McRealDataValue;
import com.zalralix.api.data.datavalue.McStringDataValue;
import com.zalralix.api.data.datavalue.McTimeDataValue;
import com.zalralix.api.data.type.McAmountDataType;
import com.zalralix.api.data.type.McStringDataType;
import com.zalralix.api.data.type.MiDataType;
import com.zalralix.api.gui.MeGuiValueType;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.McText;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.widgets.formatters.McParseException;
import com.zalralix.widgets.formatters.McValueFormatterFactory;
import com.zalralix.widgets.formatters.MiValueFormatter;
import com.zalralix.widgets.models.chart.McChartData;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

/**
 * API data values to and from GUI values, restrictions and chart data maps.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
class McValueConversionUtilTest {

	// An amount of 12.34 becomes 1234 hundredths.
	@Test
	void amountDataValueBecomesHundredths() {
		// The single-argument toGuiValue returns the amount GUI type directly, so no cast is
		// needed here.
		final McAmountGuiValue value = McValueConversionUtil.toGuiValue(McAmountDataValue.create(1234));
		assertEquals(Long.valueOf(1234), value.getValidValue());
	}

	@Test
	void everyTypeRoundTripsAndNullsStayNull() {
		// The inputs cover sign and boundary cases such as a negative amount, the smallest int, a
		// negative fractional real, midnight, a late-evening time and both booleans; each must
		// come back with the same text form after a standard GUI conversion.
		final McDataValue[] values = { McAmountDataValue.create(-1234), McIntegerDataValue.create(Integer.MIN_VALUE),
				McRealDataValue.create(new BigDecimal("-0.125")), McStringDataValue.create("abc", 4000), McDateDataValue.create(2024, 2, 29),
				McDateDataValue.create(1999, 12, 31), McTimeDataValue.create(23, 59, 58), McTimeDataValue.create(0, 0, 0), McBooleanDataValue.create(true),
				McBooleanDataValue.create(false) };
		for(final McDataValue value : values) {
			final MiGuiValue<?> guiValue = McValueConversionUtil.toGuiValue(value, MeGuiValueType.STANDARD);
			assertEquals(value.toString(), McValueConversionUtil.toDataValueFromValid(guiValue, McOpt.none()).toString());
		}
		// Booleans are left out here because a null boolean does not give an empty GUI value; it
		// maps to the unticked constant checked below.
		final McDataValue[] nulls = { McAmountDataValue.getNull(), McIntegerDataValue.getNull(), McRealDataValue.getNull(), McStringDataValue.getNull(),
				McDateDataValue.getNull(), McTimeDataValue.getNull() };
		for(final McDataValue value : nulls) {
			final MiGuiValue<?> guiValue = McValueConversionUtil.toGuiValue(value, MeGuiValueType.STANDARD);
			assertTrue(guiValue.isEmpty(), value.toString());
			assertTrue(McValueConversionUtil.toDataValueFromValid(guiValue, McOpt.none()).isNull(), value.toString());
		}
		// A null boolean shows as unticked.
		assertSame(McBooleanGuiValue.FALSE, McValueConversionUtil.toGuiValue(McBooleanDataValue.getNull()));
		// Strings are trimmed on the way out and take the given maximum length.
		final McStringDataValue trimmed = McValueConversionUtil.toDataValue(McStringGuiValue.createValidGuiValue("  abc "), McOpt.opt(10)).get();
		assertEquals("abc", trimmed.stringValue());
		// The maximum length comes from the second argument, since the GUI value carries none.
		assertEquals(10, ((McStringDataType)trimmed.getType()).getMaxLength());
		// Invalid gui values give nothing.
		assertFalse(McValueConversionUtil.toDataValue(McAmountGuiValue.createInvalid("x", McText.text("bad"))).isDefined());
		assertFalse(McValueConversionUtil.toDataValue(McDateGuiValue.createInvalid("x", McText.text("bad"))).isDefined());
		// Unlike toDataValue, which reports an invalid value as an undefined option,
		// toDataValueFromValid expects a valid value and throws.
		assertThrows(RuntimeException.class,
				() -> McValueConversionUtil.toDataValueFromValid(McIntegerGuiValue.createInvalid("x", McText.text("bad")), McOpt.none()));
	}

	@Test
	void realsFollowTheRequestedGuiType() {
		final McRealDataValue hours = McRealDataValue.create(new BigDecimal("1.75"));
		assertInstanceOf(McDecimalGuiValue.class, McValueConversionUtil.toGuiValue(hours, MeGuiValueType.REAL));
		final McTimeDurationGuiValue duration = (McTimeDurationGuiValue)McValueConversionUtil.toGuiValue(hours, MeGuiValueType.TIME_DURATION);
		// 1.75 hours splits into 1 whole hour plus 0.75 × 60 = 45 minutes.
		assertEquals(new McTimeDuration(1, 45), duration.getValidValue());
		// Converting the duration back to a real and again to a duration must give the same hours
		// and minutes, so no precision is lost in the 45-minute case.
		final MiGuiValue<?> back = McValueConversionUtil.toGuiValue(McValueConversionUtil.toDataValue(duration).get(), MeGuiValueType.TIME_DURATION);
		assertEquals(duration.getValidValue(), back.getValidValue());
		// A negative fraction keeps its sign on the minutes: -0.25 hours gives 0 hours and -15
		// minutes, not -1 hour and 45 minutes.
		assertEquals(new McTimeDuration(0, -15),
				McValueConversionUtil.toGuiValue(McRealDataValue.create(new BigDecimal("-0.25")), MeGuiValueType.TIME_DURATION).getValidValue());
		// A real may only be shown as a decimal or a duration; asking for an amount type fails
		// with McError instead of converting.
		assertThrows(McError.class, () -> McValueConversionUtil.toGuiValue(hours, MeGuiValueType.AMOUNT));
		// Data maps have no standard GUI form, matching the DATA_MAP case of
		// resolveStandartGuiType below.
		assertThrows(McError.class, () -> McValueConversionUtil.toGuiValue(McDataMapDataValue.create(), MeGuiValueType.STANDARD));
		assertEquals(MeGuiValueType.REAL, McValueConversionUtil.resolveStandartGuiType(MiDataType.MeType.REAL));
		assertEquals(MeGuiValueType.AMOUNT, McValueConversionUtil.resolveStandartGuiType(MiDataType.MeType.AMOUNT));
		assertThrows(McError.class, () -> McValueConversionUtil.resolveStandartGuiType(MiDataType.MeType.DATA_MAP));
		// Out-of-range server values are refused.
		assertThrows(RuntimeException.class, () -> McValueConversionUtil.toGuiValue(McTimeDataValue.create(24, 0, 0)));
		// Month 13 is outside the range 1 to 12.
		assertThrows(RuntimeException.class, () -> McValueConversionUtil.toGuiValue(McDateDataValue.create(2024, 13, 1)));
	}

	@Test
	void popupsConvertAndRawOnesResolveThroughTheCache() {
		final MiKey color = McKey.key("McValueConversionUtilTest.Color");
		// The arguments are title, popup type key, literal name, ordinal 1 and type version 3; the
		// assertions below check that the ordinal, literal and version survive the round trip.
		final McPopupDataValue red = McPopupDataValue.create(McText.text("Red"), color, McLiteralName.create("RED"), 1, McOpt.opt(3));
		final McPopupGuiValue redGui = McValueConversionUtil.toGuiValue(red);
		assertEquals(Integer.valueOf(1), redGui.getValidValue().getOrdinal());
		final McPopupDataValue redBack = McValueConversionUtil.toDataValue(redGui).get();
		assertEquals(red.toString(), redBack.toString());
		assertEquals("RED", redBack.getLiteralName().asString());
		assertEquals(McOpt.opt(3), redBack.getTypeVersion());
		// A null popup still keeps its popup type, which the reverse conversion restores.
		final McPopupGuiValue empty = McValueConversionUtil.toGuiValue(McPopupDataValue.getNull(color));
		assertTrue(empty.isEmpty());
		assertTrue(McValueConversionUtil.toDataValue(empty).get().isNull());
		assertEquals(color, McValueConversionUtil.toDataValue(empty).get().getPopupType());

		final McPopupDataValue rawBlue = McPopupDataValue.createRaw(color, McLiteralName.create("BLUE"));
		// A raw value holds only the type key and literal, so without cached entries there is no
		// title or ordinal to build from; this check must run before the put below fills the
		// shared singleton cache.
		assertThrows(RuntimeException.class, () -> McValueConversionUtil.toGuiValue(rawBlue));
		final MiList<McPopupDataValue> predefined = McTypeSafe.createArrayList();
		predefined.add(red);
		predefined.add(McPopupDataValue.create(McText.text("Blue"), color, McLiteralName.create("BLUE"), 2, McOpt.opt(3)));
		// Entries for the type are looked up by literal, so BLUE resolves to the cached entry with
		// ordinal 2 and title Blue.
		McPopupDataValueCache.INSTANCE.put(McPopupDataValue.createTypeEntry(color, predefined));
		final McPopupGuiValue blue = McValueConversionUtil.toGuiValue(rawBlue);
		assertEquals(Integer.valueOf(2), blue.getValidValue().getOrdinal());
		assertEquals("Blue", blue.getValidValue().getTitle().asString());
		// Popup GUI values sort by ordinal, not by title.
		assertTrue(redGui.getValidValue().compareTo(blue.getValidValue()) < 0, "ordinal 1 sorts before ordinal 2");
		// A literal missing from the cached entries fails with McError.
		assertThrows(McError.class, () -> McValueConversionUtil.toGuiValue(McPopupDataValue.createRaw(color, McLiteralName.create("GREEN"))));
	}

	private static MiOpt<MiRestrictionGuiValue<?>> opt(final MiGuiValue<?> restriction) {
		// The raw cast bridges an option of MiGuiValue to an option of MiRestrictionGuiValue,
		// which the class-level rawtypes and unchecked suppression allows.
		return (MiOpt)McOpt.opt(restriction);
	}

	@Test
	void restrictionsGiveADataValueOnlyForEquals() throws McParseException {
		// The EMPTY restriction only selects which formatter is returned; stringToValue then
		// parses typed text into amount restrictions.
		final MiValueFormatter amounts = McValueFormatterFactory.getFormatter(McAmountRestrictionGuiValue.EMPTY, McOpt.none());
		final MiDataType amount = McAmountDataType.get();
		// Plain text and an explicit = both mean equality, and 12.5 comes back with the amount's
		// two decimals as 12.50.
		assertEquals("AMOUNT:12.50", McValueConversionUtil.toDataValueFromRestriction(opt(amounts.stringToValue("12.5")), amount, false).toString());
		assertEquals("AMOUNT:12.50", McValueConversionUtil.toDataValueFromRestriction(opt(amounts.stringToValue("=12.5")), amount, false).toString());
		// Each other operator form, such as a comparison or the .. and | forms, gives a null data
		// value of the given type.
		for(final String text : new String[] { ">12.5", "1..2", "1|2" }) {
			assertTrue(McValueConversionUtil.toDataValueFromRestriction(opt(amounts.stringToValue(text)), amount, false).isNull(), text);
		}
		// A missing restriction and an empty one both give a null value as well.
		assertTrue(McValueConversionUtil.toDataValueFromRestriction(McOpt.none(), amount, false).isNull());
		assertTrue(McValueConversionUtil.toDataValueFromRestriction(opt(McAmountRestrictionGuiValue.EMPTY), amount, false).isNull());
		// The restriction's own value still converts when taken as valid.
		assertEquals("AMOUNT:12.50", McValueConversionUtil.toDataValueFromValid(amounts.stringToValue(">12.5"), McOpt.none()).toString());

		// The cast picks the String constructor overload for an empty string restriction, used
		// here only to obtain the formatter.
		final MiValueFormatter strings = McValueFormatterFactory.getFormatter(new McStringRestrictionGuiValue((String)null), McOpt.none());
		final MiDataType string = McStringDataType.getServerLimited();
		// The surrounding spaces in the typed text are gone in the converted string checked next.
		final MiRestrictionGuiValue abc = (MiRestrictionGuiValue)strings.stringToValue(" abc ");
		assertEquals("abc", ((McStringDataValue)McValueConversionUtil.toDataValueFromRestriction(opt(abc), string, true)).stringValue());
		// For strings the boolean argument decides the outcome: with true an equality restriction
		// gives its trimmed text, and with false it gives a null value; the amount calls above
		// pass false and still get a value.
		assertTrue(McValueConversionUtil.toDataValueFromRestriction(opt(abc), string, false).isNull());
		// Text with * is not treated as plain equality, so even with true the result is null.
		assertTrue(McValueConversionUtil.toDataValueFromRestriction(opt(strings.stringToValue("*abc*")), string, true).isNull());
	}

	@Test
	void chartDataMapsParseWithFormattedLabels() {
		// The chart map holds three entries in order: series labels, category labels, then one
		// value row per series.
		final McDataMapDataValue series = McDataMapDataValue.create(McStringDataValue.create("Sales", 10));
		final McDataMapDataValue categories = McDataMapDataValue.create(McStringDataValue.create("Q1", 10), McIntegerDataValue.create(2024),
				McDateDataValue.create(2024, 3, 1));
		final McDataMapDataValue values = McDataMapDataValue.create(
				McDataMapDataValue.create(McAmountDataValue.create(100), McAmountDataValue.create(250), McAmountDataValue.create(-5)));
		final McChartData data = McValueConversionUtil.toGuiValue(McDataMapDataValue.create(series, categories, values)).getValidValue();
		assertEquals(1, data.getDimensionSize(McChartData.DIMENSION_SERIES));
		assertEquals(3, data.getDimensionSize(McChartData.DIMENSION_CATEGORIES));
		// Labels of any data type become text; the integer category shows without grouping
		// separators and the date as month/day/year without leading zeros.
		assertEquals("Sales", data.getLabels(0).get(0).asString());
		assertEquals("2024", data.getLabels(1).get(1).asString());
		assertEquals("3/1/2024", data.getLabels(1).get(2).asString());
		// Amount cells are in hundredths, so 100, 250 and -5 become 1.0, 2.5 and -0.05.
		assertEquals(Double.valueOf(1.0), data.getValue(0, 0));
		assertEquals(Double.valueOf(2.5), data.getValue(0, 1));
		assertEquals(Double.valueOf(-0.05), data.getValue(0, 2));
		// The chart's type is taken from the value cells, here AMOUNT.
		assertEquals(MiDataType.MeType.AMOUNT, data.getType());

		final McDataMapDataValue twoSeries = McDataMapDataValue.create(McStringDataValue.create("A", 1), McStringDataValue.create("B", 1));
		final McDataMapDataValue reals = McDataMapDataValue.create(McDataMapDataValue.create(McRealDataValue.create(new BigDecimal("0.5"))),
				McDataMapDataValue.create(McRealDataValue.create(new BigDecimal("1.5"))));
		final McChartData grid = McValueConversionUtil.toGuiValue(
				McDataMapDataValue.create(twoSeries, McDataMapDataValue.create(McStringDataValue.create("X", 1)), reals)).getValidValue();
		// Rows index series, so getValue(1, 0) is the second series' only cell, 1.5, and reals are
		// not scaled.
		assertEquals(Double.valueOf(1.5), grid.getValue(1, 0));
		assertEquals(MiDataType.MeType.REAL, grid.getType());

		final McDataMapDataValue mixed = McDataMapDataValue.create(McDataMapDataValue.create(McAmountDataValue.create(1), McIntegerDataValue.create(2),
				McAmountDataValue.create(3)));
		// A row mixing amounts and an integer has no single value type and fails with McError.
		assertThrows(McError.class, () -> McValueConversionUtil.toGuiValue(McDataMapDataValue.create(series, categories, mixed)));
		final McDataMapDataValue text = McDataMapDataValue.create(McDataMapDataValue.create(McStringDataValue.create("1", 1),
				McStringDataValue.create("2", 1), McStringDataValue.create("3", 1)));
		// String cells are not numeric values and fail with McError as well.
		assertThrows(McError.class, () -> McValueConversionUtil.toGuiValue(McDataMapDataValue.create(series, categories, text)));
	}
}
