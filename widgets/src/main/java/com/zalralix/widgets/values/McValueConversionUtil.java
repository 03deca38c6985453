/*
 * Converts values in both directions between the data layer's typed data values and the widget
 * layer's GUI values. Data-to-GUI conversion uses one toGuiValue overload per type, and a visitor
 * picks among them for a generic McDataValue; only real numbers look at the requested GUI value
 * type. GUI-to-data conversion uses toDataValue overloads that return an empty option for invalid
 * input, a null data value for valid but empty input, and a created data value otherwise.
 * Restriction GUI values unwrap to the matching plain GUI value and reuse those overloads. Two
 * visitor-based entry points build on them, one for values already known to be valid and one that
 * pulls a single equality value out of an optional restriction.
 */
package com.zalralix.widgets.values;

import com.zalralix.api.cache.McPopupDataValueCache;
import com.zalralix.api.data.datavalue.McAmountDataValue;
import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.api.data.datavalue.McDataMapDataValue;
import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.api.data.datavalue.McDateDataValue;
import com.zalralix.api.data.datavalue.McIntegerDataValue;
import com.zalralix.api.data.datavalue.McPopupDataValue;
import com.zalralix.api.data.datavalue.McRealDataValue;
import com.zalralix.api.data.datavalue.McStringDataValue;
import com.zalralix.api.data.datavalue.McTimeDataValue;
import com.zalralix.api.data.datavalue.MiDataValueVisitor;
import com.zalralix.api.data.type.McStringDataType;
import com.zalralix.api.data.type.MiDataType;
import com.zalralix.api.gui.MeGuiValueType;
import com.zalralix.api.query.McRestrictionExpressionUtil;
import com.zalralix.api.query.MeRestrictionOperator;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McAssert;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.widgets.models.chart.McChartData;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * All members are static and keep no state of their own; the only shared state reached is the
 * popup data value cache singleton, used when a raw popup is converted.
 */
public final class McValueConversionUtil {

	private McValueConversionUtil() {
		// no instances
	}

	/**
	 * A null amount maps to the shared EMPTY constant rather than to a new object; otherwise the
	 * long value is boxed into a new GUI value.
	 */
	public static McAmountGuiValue toGuiValue(McAmountDataValue amount) {
		if(amount.isNull()) {
			return McAmountGuiValue.EMPTY;
		}
		return new McAmountGuiValue(Long.valueOf(amount.longValue()));
	}

	/**
	 * Returns one of the two shared constants chosen by booleanValue(); unlike the other overloads
	 * there is no isNull branch, so there is no empty boolean result here.
	 */
	public static McBooleanGuiValue toGuiValue(McBooleanDataValue bool) {
		return bool.booleanValue() ? McBooleanGuiValue.TRUE : McBooleanGuiValue.FALSE;
	}

	/**
	 * Same null handling as amounts: EMPTY for null, otherwise the int is boxed into a new GUI
	 * value.
	 */
	public static McIntegerGuiValue toGuiValue(McIntegerDataValue integer) {
		if(integer.isNull()) {
			return McIntegerGuiValue.EMPTY;
		}
		return new McIntegerGuiValue(Integer.valueOf(integer.intValue()));
	}

	/**
	 * The GUI form of a real number depends on the requested GUI type: REAL and STANDARD both give
	 * a plain decimal, TIME_DURATION reads the number as a duration, and any other type throws not
	 * supported. It is private, so callers reach it only through the visitor behind
	 * toGuiValue(McDataValue, MeGuiValueType).
	 */
	private static MiGuiValue<?> toGuiValue(McRealDataValue decimal, MeGuiValueType guiType) {
		switch(guiType) {
		case REAL:
		case STANDARD: return toDecimalGuiValue(decimal);
		case TIME_DURATION: return toTimeDurationGuiValue(decimal);
		default: throw McError.createNotSupported();
		}
	}

	/**
	 * The decimal is wrapped in McTimeDuration; the reverse path,
	 * toDataValue(McTimeDurationGuiValue), reads it back through getValidDecimalHours.
	 */
	private static McTimeDurationGuiValue toTimeDurationGuiValue(McRealDataValue duration) {
		if(duration.isNull()) {
			return McTimeDurationGuiValue.EMPTY;
		}
		return new McTimeDurationGuiValue(new McTimeDuration(duration.decimalValue()));
	}

	private static McDecimalGuiValue toDecimalGuiValue(McRealDataValue decimal) {
		if(decimal.isNull()) {
			return McDecimalGuiValue.EMPTY;
		}
		return new McDecimalGuiValue(decimal.decimalValue());
	}

	/**
	 * A non-null string becomes a GUI string built through createValidGuiValue; a null string
	 * becomes the shared EMPTY constant.
	 */
	public static McStringGuiValue toGuiValue(McStringDataValue string) {
		if(string.isNull()) {
			return McStringGuiValue.EMPTY;
		}
		return McStringGuiValue.createValidGuiValue(string.stringValue());
	}

	public static McDateGuiValue toGuiValue(McDateDataValue date) {

		if(date.isNull()) {
			return McDateGuiValue.EMPTY;
		}
		// days are only checked against 31, not against the length of the actual month
		final int months = 12;
		final int days = 31;
		// These asserts enforce year >= 0, month 1 to 12 and day 1 to 31 before any calendar is
		// built.
		McAssert.assertTrue(date.getYear() >= 0, "Internal consistency error, 'dateDataValue.getYear()' expected to be >= 0");
		McAssert.assertTrue(date.getMonth() >= 1, "Internal consistency error, 'dateDataValue.getMonth()' expected to be >= 1");
		McAssert.assertTrue(date.getMonth() <= months, "Internal consistency error, 'dateDataValue.getMonth()' expected to be <= " + months);
		McAssert.assertTrue(date.getDay() >= 1, "Internal consistency error, 'dateDataValue.getDay()' expected to be >= 1");
		McAssert.assertTrue(date.getDay() <= days, "Internal consistency error, 'dateDataValue.getDay()' expected to be >= " + days);
		// GregorianCalendar counts months from 0, so one is subtracted: data month 3 (March)
		// becomes calendar month 2. toDataValue(McDateGuiValue) adds the one back.
		return new McDateGuiValue(new GregorianCalendar(date.getYear(), date.getMonth() - 1, date.getDay()));

	}

	public static McTimeGuiValue toGuiValue(McTimeDataValue time) {
		if(time.isNull()) {
			return McTimeGuiValue.EMPTY;
		}
		// These are the bounds of a 24-hour clock: hours 0 to 23, and minutes and seconds 0 to 59,
		// matching Calendar.HOUR_OF_DAY on the way back.
		final int hours = 23;
		final int minutes = 59;
		McAssert.assertTrue(time.getHours() >= 0, "Internal consistency error, 'timeDataValue.getHours()' expected to be >= 0");
		McAssert.assertTrue(time.getHours() <= hours, "Internal consistency error, 'timeDataValue.getHours()' expected to be <= " + hours);
		McAssert.assertTrue(time.getMinutes() >= 0, "Internal consistency error, 'timeDataValue.getMonth()' expected to be >= 0");
		McAssert.assertTrue(time.getMinutes() <= minutes, "Internal consistency error, 'timeDataValue.getMonth()' expected to be <= " + minutes);
		McAssert.assertTrue(time.getSeconds() >= 0, "Internal consistency error, 'timeDataValue.getSeconds()' expected to be >= 0");
		McAssert.assertTrue(time.getSeconds() <= 59, "Internal consistency error, 'timeDataValue.getSeconds()' expected to be >= 59");
		// Only the time-of-day fields carry meaning. The year, month and day are passed as zeros,
		// and toDataValue(McTimeGuiValue) reads back only HOUR_OF_DAY, MINUTE and SECOND.
		return new McTimeGuiValue(new GregorianCalendar(0, 0, 0, time.getHours(), time.getMinutes(), time.getSeconds()));
	}

	/**
	 * Even a null popup keeps its type name in the empty GUI value, so the widget still knows
	 * which popup type it belongs to.
	 */
	public static McPopupGuiValue toGuiValue(McPopupDataValue popup) {
		if(popup.isNull()) {
			final MiKey typeName = popup.getType().getTypeName();
			return McPopupGuiValue.createEmptyValue(typeName);
		}
		final MiPopupValue popupValue;
		// A raw popup value is completed from the cached predefined values. A non-raw value
		// already carries popup type, value, title, literal name and type version, and is copied
		// field by field.
		if(popup.isRaw()) {
			popupValue = convertRawPopup(popup);
		}
		else {
			popupValue = McPopupValue
					.create(popup.getPopupType(), popup.getValue(), popup.getTitle(), popup.getLiteralName(), popup.getTypeVersion());
		}
		return new McPopupGuiValue(popupValue);
	}

	/**
	 * Looks up the popup's type in the shared cache, then returns the first predefined value whose
	 * literal name equals the raw value's literal name. The result is built from the cached
	 * entry's fields, not from the raw value's own fields. Both a missing cache entry and missing
	 * predefined values fail the asserts before the scan.
	 */
	private static MiPopupValue convertRawPopup(McPopupDataValue popupDataValue) {
		final MiOpt<McPopupDataValue> fromCache = McPopupDataValueCache.INSTANCE.fetch(popupDataValue);
		McAssert.assertDefined(fromCache, "Unable to retrieve popup type ({}) in cache", popupDataValue.getType());
		McAssert.assertDefined(fromCache.get().getPredefinedValues(), "Unable to retrieve predefined values for popup: {}", popupDataValue.getType());
		// Linear scan in the cached order; when several entries share a literal name, the first
		// one wins.
		for(final McPopupDataValue preDefinedValue: fromCache.get().getPredefinedValues().get()) {
			if(preDefinedValue.getLiteralName().equalsTS(popupDataValue.getLiteralName())) {
				return McPopupValue.create(preDefinedValue.getPopupType(), preDefinedValue.getValue(), preDefinedValue.getTitle(),
						preDefinedValue.getLiteralName(), preDefinedValue.getTypeVersion());
			}
		}
		// Reached only when no predefined value matches the literal name, so a raw popup never
		// converts to a partly filled GUI value.
		throw McError.create("Unable to retrieve ordinal for "
				+ popupDataValue.getType() + "'"
				+ popupDataValue.getLiteralName().asString());
	}

	/**
	 * The data map is parsed into chart data. This overload works directly, but the generic
	 * visitor path below refuses data maps.
	 */
	public static MiGuiValue<McChartData> toGuiValue(McDataMapDataValue value) {
		final McChartData chartData = McChartDataUtil.parseDataMap(value);
		return new McChartDataGuiValue(chartData);
	}

	/**
	 * Double dispatch: the data value calls the visitor method that fits its concrete type. The
	 * guiType argument matters only for real values.
	 */
	public static MiGuiValue<?> toGuiValue(McDataValue dataValue, MeGuiValueType guiType) {
		return dataValue.accept(new McToGuiValueVisitor(guiType));
	}

	/**
	 * Routes each data value kind to its toGuiValue overload. Only the real branch uses the stored
	 * GUI type.
	 */
	private static final class McToGuiValueVisitor implements MiDataValueVisitor<MiGuiValue<?>> {

		/**
		 * Fixed at construction, because the visitor interface methods take only the value.
		 */
		private final MeGuiValueType guiType;

		public McToGuiValueVisitor(MeGuiValueType guiType) {
			this.guiType = guiType;
		}

		@Override
		public MiGuiValue<?> visitAmount(McAmountDataValue value) {
			return toGuiValue(value);
		}

		@Override
		public MiGuiValue<?> visitBoolean(McBooleanDataValue value) {
			return toGuiValue(value);
		}

		@Override
		public MiGuiValue<?> visitDate(McDateDataValue value) {
			return toGuiValue(value);
		}

		@Override
		public MiGuiValue<?> visitInteger(McIntegerDataValue value) {
			return toGuiValue(value);
		}

		@Override
		public MiGuiValue<?> visitString(McStringDataValue value) {
			return toGuiValue(value);
		}

		@Override
		public MiGuiValue<?> visitTime(McTimeDataValue value) {
			return toGuiValue(value);
		}

		@Override
		public MiGuiValue<?> visitPopup(McPopupDataValue value) {
			return toGuiValue(value);
		}

		/**
		 * Here the requested GUI type decides between decimal and time duration; for example
		 * TIME_DURATION turns a real into an McTimeDurationGuiValue.
		 */
		@Override
		public MiGuiValue<?> visitReal(McRealDataValue value) {
			return toGuiValue(value, guiType);
		}

		/**
		 * Data maps always throw on this path; chart conversion has to call
		 * toGuiValue(McDataMapDataValue) directly.
		 */
		@Override
		public MiGuiValue<?> visitDataMap(McDataMapDataValue dataMapValue) {
			throw McError.createNotSupported("Data map values cannot be converted to gui values");
		}
	}

	/**
	 * Three outcomes, shared by the plain overloads below: an invalid GUI value gives an empty
	 * option, a valid empty one gives an option holding the null data value, and any other value
	 * gives an option holding a created data value.
	 */
	public static MiOpt<McAmountDataValue> toDataValue(McAmountGuiValue amountGuiValue) {
		if(amountGuiValue.isValid()) {
			if(amountGuiValue.isEmpty()) {
				return McOpt.opt(McAmountDataValue.getNull());
			}
			else {
				return McOpt.opt(McAmountDataValue.create(amountGuiValue.getValidValue().longValue()));
			}
		}
		else {
			return McOpt.none();
		}
	}

	public static MiOpt<McBooleanDataValue> toDataValue(McBooleanGuiValue booleanGuiValue) {
		if(booleanGuiValue.isValid()) {
			if(booleanGuiValue.isEmpty()) {
				return McOpt.opt(McBooleanDataValue.getNull());
			}
			else {
				return McOpt.opt(McBooleanDataValue.create(booleanGuiValue.getValidValue().booleanValue()));
			}
		}
		else {
			return McOpt.none();
		}
	}

	public static MiOpt<McIntegerDataValue> toDataValue(McIntegerGuiValue integerGuiValue) {
		if(integerGuiValue.isValid()) {
			if(integerGuiValue.isEmpty()) {
				return McOpt.opt(McIntegerDataValue.getNull());
			}
			else {
				return McOpt.opt(McIntegerDataValue.create(integerGuiValue.getValidValue().intValue()));
			}
		}
		else {
			return McOpt.none();
		}
	}

	public static MiOpt<McRealDataValue> toDataValue(McDecimalGuiValue decimalGuiValue) {
		if(decimalGuiValue.isValid()) {
			if(decimalGuiValue.isEmpty()) {
				return McOpt.opt(McRealDataValue.getNull());
			}
			else {
				return McOpt.opt(McRealDataValue.create(decimalGuiValue.getValidValue()));
			}
		}
		else {
			return McOpt.none();
		}
	}

	/**
	 * A non-empty string is trimmed before storing, so "  abc " is stored as "abc". The maximum
	 * length comes from the McStringDataType resolved for the optional maxLength, not from the
	 * option itself.
	 */
	public static MiOpt<McStringDataValue> toDataValue(McStringGuiValue stringGuiValue, MiOpt<Integer> maxLength) {
		if(stringGuiValue.isValid()) {
			if(stringGuiValue.isEmpty()) {
				return McOpt.opt(McStringDataValue.getNull());
			}
			else {
				final McStringDataType stringDataType = McStringDataType.get(maxLength);
				return McOpt.opt(McStringDataValue.create(stringGuiValue.getValidValue().trim(), stringDataType.getMaxLength()));
			}
		}
		else {
			return McOpt.none();
		}
	}

	public static MiOpt<McDateDataValue> toDataValue(McDateGuiValue dateGuiValue) {
		if(dateGuiValue.isValid()) {
			if(dateGuiValue.isEmpty()) {
				return McOpt.opt(McDateDataValue.getNull());
			}
			else {
				final Calendar cal = dateGuiValue.getValidValue();
				final int year = cal.get(Calendar.YEAR);
				// Calendar.MONTH is 0-based, so one is added: calendar month 11 becomes data month
				// 12 (December), undoing the subtraction in toGuiValue(McDateDataValue).
				final int month = cal.get(Calendar.MONTH) + 1;
				final int day = cal.get(Calendar.DAY_OF_MONTH);
				return McOpt.opt(McDateDataValue.create(year, month, day));
			}
		}
		else {
			return McOpt.none();
		}
	}

	public static MiOpt<McTimeDataValue> toDataValue(McTimeGuiValue timeGuiValue) {
		if(timeGuiValue.isValid()) {
			if(timeGuiValue.isEmpty()) {
				return McOpt.opt(McTimeDataValue.getNull());
			}
			else {
				final Calendar cal = timeGuiValue.getValidValue();
				// HOUR_OF_DAY gives the 24-hour value 0 to 23, the range
				// toGuiValue(McTimeDataValue) asserts; the calendar's date fields are ignored.
				final int hrs = cal.get(Calendar.HOUR_OF_DAY);
				final int mins = cal.get(Calendar.MINUTE);
				final int secs = cal.get(Calendar.SECOND);
				return McOpt.opt(McTimeDataValue.create(hrs, mins, secs));
			}
		}
		else {
			return McOpt.none();
		}
	}

	public static MiOpt<McPopupDataValue> toDataValue(McPopupGuiValue popupGuiValue) {
		if(popupGuiValue.isValid()) {
			// The valid popup value is read before the empty check because even an empty popup
			// needs its type to build the typed null data value.
			final MiPopupValue popupValue = popupGuiValue.getValidValue();
			if(popupGuiValue.isEmpty()) {
				return McOpt.opt(McPopupDataValue.getNull(popupValue.getType()));
			}
			// The popup's ordinal is unboxed to int for the data value; the title, type, literal
			// name and type version are passed through unchanged.
			return McOpt.opt(McPopupDataValue
					.create(popupValue.getTitle(), popupValue.getType(), popupValue.getLiteralName(), popupValue.getOrdinal().intValue(),
							popupValue.getTypeVersion()));
		}
		return McOpt.none();
	}

	/**
	 * Unlike the other overloads there is no separate empty branch: any valid duration is
	 * converted from getValidDecimalHours into a real data value.
	 */
	public static MiOpt<McRealDataValue> toDataValue(McTimeDurationGuiValue durationGuiValue) {
		if(durationGuiValue.isValid()) {
			return McOpt.opt(McRealDataValue.create(durationGuiValue.getValidDecimalHours()));
		}
		else {
			return McOpt.none();
		}
	}

	/**
	 * Restriction overloads unwrap the restriction's valid value into the matching plain GUI value
	 * and reuse the plain converter. The restriction operator is dropped here;
	 * toDataValueFromRestriction checks it before calling these.
	 */
	public static MiOpt<McAmountDataValue> toDataValue(McAmountRestrictionGuiValue restrictionGuiValue) {
		if(restrictionGuiValue.isValid()) {
			return toDataValue(new McAmountGuiValue(restrictionGuiValue.getValidValue()));
		}
		else {
			return McOpt.none();
		}
	}

	public static MiOpt<McBooleanDataValue> toDataValue(McBooleanRestrictionGuiValue restrictionGuiValue) {
		if(restrictionGuiValue.isValid()) {
			// The wrapped Boolean is mapped to one of the shared constants and then converted like
			// any plain boolean.
			return toDataValue(restrictionGuiValue.getValidValue().booleanValue() ? McBooleanGuiValue.TRUE : McBooleanGuiValue.FALSE);
		}
		else {
			return McOpt.none();
		}
	}

	public static MiOpt<McDateDataValue> toDataValue(McDateRestrictionGuiValue restrictionGuiValue) {
		if(restrictionGuiValue.isValid()) {
			return toDataValue(new McDateGuiValue(restrictionGuiValue.getValidValue()));
		}
		else {
			return McOpt.none();
		}
	}

	public static MiOpt<McTimeDataValue> toDataValue(McTimeRestrictionGuiValue restrictionGuiValue) {
		if(restrictionGuiValue.isValid()) {
			return toDataValue(new McTimeGuiValue(restrictionGuiValue.getValidValue()));
		}
		else {
			return McOpt.none();
		}
	}

	public static MiOpt<McRealDataValue> toDataValue(McTimeDurationRestrictionGuiValue restrictionGuiValue) {
		if(restrictionGuiValue.isValid()) {
			return toDataValue(new McTimeDurationGuiValue(restrictionGuiValue.getValidValue()));
		}
		else {
			return McOpt.none();
		}
	}

	public static MiOpt<McIntegerDataValue> toDataValue(McIntegerRestrictionGuiValue restrictionGuiValue) {
		if(restrictionGuiValue.isValid()) {
			return toDataValue(new McIntegerGuiValue(restrictionGuiValue.getValidValue()));
		}
		else {
			return McOpt.none();
		}
	}

	public static MiOpt<McRealDataValue> toDataValue(McDecimalRestrictionGuiValue restrictionGuiValue) {
		if(restrictionGuiValue.isValid()) {
			return toDataValue(new McDecimalGuiValue(restrictionGuiValue.getValidValue()));
		}
		else {
			return McOpt.none();
		}
	}

	public static MiOpt<McStringDataValue> toDataValue(McStringRestrictionGuiValue restrictionGuiValue, MiOpt<Integer> maxLength) {
		if(restrictionGuiValue.isValid()) {
			// The restriction text is wrapped with createValidGuiValue, so it goes through the
			// same trimming and maximum-length handling as a plain string.
			return toDataValue(McStringGuiValue.createValidGuiValue(restrictionGuiValue.getValidValue()), maxLength);
		}
		else {
			return McOpt.none();
		}
	}

	public static MiOpt<McPopupDataValue> toDataValue(McPopupRestrictionGuiValue restrictionGuiValue) {
		if(restrictionGuiValue.isValid()) {
			return toDataValue(new McPopupGuiValue(restrictionGuiValue.getValidValue()));
		}
		else {
			return McOpt.none();
		}
	}

	/**
	 * Converts any GUI value except chart data to a data value, for callers that have already
	 * validated it. The string branches pass the caller's maxLength; every other branch ignores
	 * it.
	 */
	public static McDataValue toDataValueFromValid(MiGuiValue<?> guiValue, MiOpt<Integer> maxLength) {
		// Every branch below calls get() on the option. For plain GUI values the converters return
		// an empty option only when isValid is false, which this assertion excludes.
		McAssert.assertTrue(guiValue.isValid(), "Attempt to convert an invalid guiValue");
		return guiValue.accept(new MiGuiValueVisitor<McDataValue>() {

			@Override
			public McDataValue visitAmount(McAmountGuiValue guiValue) {
				return toDataValue(guiValue).get();
			}

			@Override
			public McDataValue visitAmountRestriction(McAmountRestrictionGuiValue guiValue) {
				return toDataValue(guiValue).get();
			}

			@Override
			public McDataValue visitBoolean(McBooleanGuiValue guiValue) {
				return toDataValue(guiValue).get();
			}

			@Override
			public McDataValue visitBooleanRestriction(McBooleanRestrictionGuiValue guiValue) {
				return toDataValue(guiValue).get();
			}

			@Override
			public McDataValue visitDate(McDateGuiValue guiValue) {
				return toDataValue(guiValue).get();
			}

			@Override
			public McDataValue visitDateRestriction(McDateRestrictionGuiValue guiValue) {
				return toDataValue(guiValue).get();
			}

			@Override
			public McDataValue visitInteger(McIntegerGuiValue guiValue) {
				return toDataValue(guiValue).get();
			}

			@Override
			public McDataValue visitIntegerRestriction(McIntegerRestrictionGuiValue guiValue) {
				return toDataValue(guiValue).get();
			}

			@Override
			public McDataValue visitPopup(McPopupGuiValue guiValue) {
				return toDataValue(guiValue).get();
			}

			@Override
			public McDataValue visitPopupRestriction(McPopupRestrictionGuiValue guiValue) {
				return toDataValue(guiValue).get();
			}

			@Override
			public McDataValue visitDecimal(McDecimalGuiValue guiValue) {
				return toDataValue(guiValue).get();
			}

			@Override
			public McDataValue visitDecimalRestriction(McDecimalRestrictionGuiValue guiValue) {
				return toDataValue(guiValue).get();
			}

			@Override
			public McDataValue visitString(McStringGuiValue guiValue) {
				return toDataValue(guiValue, maxLength).get();
			}

			@Override
			public McDataValue visitStringRestriction(McStringRestrictionGuiValue guiValue) {
				return toDataValue(guiValue, maxLength).get();
			}

			@Override
			public McDataValue visitTime(McTimeGuiValue guiValue) {
				return toDataValue(guiValue).get();
			}

			@Override
			public McDataValue visitTimeDuration(McTimeDurationGuiValue guiValue) {
				return toDataValue(guiValue).get();
			}

			@Override
			public McDataValue visitTimeDurationRestriction(McTimeDurationRestrictionGuiValue guiValue) {
				return toDataValue(guiValue).get();
			}

			@Override
			public McDataValue visitTimeRestriction(McTimeRestrictionGuiValue guiValue) {
				return toDataValue(guiValue).get();
			}

			@Override
			public McDataValue visitChartData(McChartDataGuiValue guiValue) {
				// Chart data has no data value form on this path and always throws not supported.
				throw McError.createNotSupported();
			}
		});
	}

	/**
	 * Extracts one concrete data value from an optional restriction, typically for prefilling.
	 * When no single value can be taken, the result is the null value of the given type: for an
	 * absent restriction, for invalid or empty input, or for a restriction whose operator is not
	 * equality.
	 */
	public static McDataValue toDataValueFromRestriction(MiOpt<MiRestrictionGuiValue<?>> restriction, MiDataType type, boolean preferEqualsOperator) {
		if(restriction.isDefined()) {
			final McDataValue restrictionDataValue = restriction.get().accept(new McDefaultGuiValueVisitor<McDataValue>() {

				@Override
				public McDataValue visitDefault(MiGuiValue<?> value) {
					// Throws for any value routed to visitDefault, so kinds without a branch here
					// fail loudly instead of giving a null value.
					throw McError.create(("Unable to create restriction from value ") + value);
				}

				// Plain GUI values carry no operator, so they always count as equality. An invalid
				// value (empty option) falls back to the type's null value.
				@Override
				public McDataValue visitAmount(McAmountGuiValue guiValue) {
					final MiOpt<McAmountDataValue> dataValue = toDataValue(guiValue);
					if(dataValue.isDefined()) {
						return dataValue.get();
					}
					else {
						return type.getNullValue();
					}
				}

				@Override
				public McDataValue visitBoolean(McBooleanGuiValue guiValue) {
					final MiOpt<McBooleanDataValue> dataValue = toDataValue(guiValue);
					if(dataValue.isDefined()) {
						return dataValue.get();
					}
					else {
						return type.getNullValue();
					}
				}

				@Override
				public McDataValue visitDate(McDateGuiValue guiValue) {
					final MiOpt<McDateDataValue> dataValue = toDataValue(guiValue);
					if(dataValue.isDefined()) {
						return dataValue.get();
					}
					else {
						return type.getNullValue();
					}
				}

				@Override
				public McDataValue visitInteger(McIntegerGuiValue guiValue) {
					final MiOpt<McIntegerDataValue> dataValue = toDataValue(guiValue);
					if(dataValue.isDefined()) {
						return dataValue.get();
					}
					else {
						return type.getNullValue();
					}
				}

				@Override
				public McDataValue visitTimeDuration(McTimeDurationGuiValue guiValue) {
					final MiOpt<McRealDataValue> dataValue = toDataValue(guiValue);
					if(dataValue.isDefined()) {
						return dataValue.get();
					}
					else {
						return type.getNullValue();
					}
				}

				@Override
				public McDataValue visitString(McStringGuiValue guiValue) {
					// No maximum length is passed, so the string data type is resolved for an
					// absent limit.
					final MiOpt<McStringDataValue> dataValue = toDataValue(guiValue, McOpt.none());
					if(dataValue.isDefined()) {
						return dataValue.get();
					}
					else {
						return type.getNullValue();
					}
				}

				@Override
				public McDataValue visitTime(McTimeGuiValue guiValue) {
					final MiOpt<McTimeDataValue> dataValue = toDataValue(guiValue);
					if(dataValue.isDefined()) {
						return dataValue.get();
					}
					else {
						return type.getNullValue();
					}
				}

				@Override
				public McDataValue visitPopup(McPopupGuiValue guiValue) {
					final MiOpt<McPopupDataValue> dataValue = toDataValue(guiValue);
					if(dataValue.isDefined()) {
						return dataValue.get();
					}
					else {
						return type.getNullValue();
					}
				}

				@Override
				public McDataValue visitDecimal(McDecimalGuiValue guiValue) {
					final MiOpt<McRealDataValue> dataValue = toDataValue(guiValue);
					if(dataValue.isDefined()) {
						return dataValue.get();
					}
					else {
						return type.getNullValue();
					}
				}

				@Override
				public McDataValue visitAmountRestriction(McAmountRestrictionGuiValue guiValue) {
					// Empty restrictions and non-EQUALS operators, for example a less-than bound,
					// give no single value, so the type's null value is returned. The same rule
					// holds for the other restriction branches except strings.
					if(!guiValue.isEmpty() && guiValue.getOperator() == MeRestrictionOperator.EQUALS) {
						final MiOpt<McAmountDataValue> dataValue = toDataValue(guiValue);
						if(dataValue.isDefined()) {
							return dataValue.get();
						}
					}
					return type.getNullValue();
				}

				@Override
				public McDataValue visitBooleanRestriction(McBooleanRestrictionGuiValue guiValue) {
					if(!guiValue.isEmpty() && guiValue.getOperator() == MeRestrictionOperator.EQUALS) {
						final MiOpt<McBooleanDataValue> dataValue = toDataValue(guiValue);
						if(dataValue.isDefined()) {
							return dataValue.get();
						}
					}
					return type.getNullValue();
				}

				@Override
				public McDataValue visitDateRestriction(McDateRestrictionGuiValue guiValue) {
					if(!guiValue.isEmpty() && guiValue.getOperator() == MeRestrictionOperator.EQUALS) {
						final MiOpt<McDateDataValue> dataValue = toDataValue(guiValue);
						if(dataValue.isDefined()) {
							return dataValue.get();
						}
					}
					return type.getNullValue();
				}

				@Override
				public McDataValue visitIntegerRestriction(McIntegerRestrictionGuiValue guiValue) {
					if(!guiValue.isEmpty() && guiValue.getOperator() == MeRestrictionOperator.EQUALS) {
						final MiOpt<McIntegerDataValue> dataValue = toDataValue(guiValue);
						if(dataValue.isDefined()) {
							return dataValue.get();
						}
					}
					return type.getNullValue();
				}

				@Override
				public McDataValue visitTimeDurationRestriction(McTimeDurationRestrictionGuiValue guiValue) {
					if(!guiValue.isEmpty() && guiValue.getOperator() == MeRestrictionOperator.EQUALS) {
						final MiOpt<McRealDataValue> dataValue = toDataValue(guiValue);
						if(dataValue.isDefined()) {
							return dataValue.get();
						}
					}
					return type.getNullValue();
				}

				@Override
				public McDataValue visitStringRestriction(McStringRestrictionGuiValue guiValue) {
					if(!guiValue.isEmpty()) {
						// The string operator is first adjusted for the entered text and the
						// preferEqualsOperator flag, and the value is used only if the adjusted
						// operator is EQUALS. The adjustment is delegated entirely to
						// McRestrictionExpressionUtil.
						final MeRestrictionOperator resultingOperator = McRestrictionExpressionUtil
								.adjustOperatorForStringRestriction(guiValue.getOperator(), guiValue.getValidValue(), preferEqualsOperator);
						if(resultingOperator == MeRestrictionOperator.EQUALS) {
							final MiOpt<McStringDataValue> dataValue = toDataValue(guiValue, McOpt.none());
							if(dataValue.isDefined()) {
								return dataValue.get();
							}
						}
					}
					return type.getNullValue();
				}

				@Override
				public McDataValue visitTimeRestriction(McTimeRestrictionGuiValue guiValue) {
					if(!guiValue.isEmpty() && guiValue.getOperator() == MeRestrictionOperator.EQUALS) {
						final MiOpt<McTimeDataValue> dataValue = toDataValue(guiValue);
						if(dataValue.isDefined()) {
							return dataValue.get();
						}
					}
					return type.getNullValue();
				}

				@Override
				public McDataValue visitPopupRestriction(McPopupRestrictionGuiValue guiValue) {
					if(!guiValue.isEmpty() && guiValue.getOperator() == MeRestrictionOperator.EQUALS) {
						final MiOpt<McPopupDataValue> dataValue = toDataValue(guiValue);
						if(dataValue.isDefined()) {
							return dataValue.get();
						}
					}
					return type.getNullValue();
				}

				@Override
				public McDataValue visitDecimalRestriction(McDecimalRestrictionGuiValue guiValue) {
					if(!guiValue.isEmpty() && guiValue.getOperator() == MeRestrictionOperator.EQUALS) {
						final MiOpt<McRealDataValue> dataValue = toDataValue(guiValue);
						if(dataValue.isDefined()) {
							return dataValue.get();
						}
					}
					return type.getNullValue();
				}
			});
			return restrictionDataValue;
		}
		else {
			// With no restriction at all, the result is the null value of the requested data type,
			// never null itself.
			return type.getNullValue();
		}
	}

	/**
	 * Maps a data type kind to the GUI value type of the same name; any kind not listed throws not
	 * supported.
	 */
	public static MeGuiValueType resolveStandartGuiType(MiDataType.MeType dataType) {
		switch(dataType) {
		case AMOUNT: return MeGuiValueType.AMOUNT;
		case STRING: return MeGuiValueType.STRING;
		case INTEGER: return MeGuiValueType.INTEGER;
		case BOOLEAN: return MeGuiValueType.BOOLEAN;
		case DATE: return MeGuiValueType.DATE;
		case TIME: return MeGuiValueType.TIME;
		// REAL maps to the GUI type REAL, which toGuiValue(McRealDataValue, MeGuiValueType)
		// handles the same as STANDARD, as a plain decimal.
		case REAL: return MeGuiValueType.REAL;
		default: throw McError.createNotSupported();
		}
	}

}
