/*
 * Picks the formatter for a GUI value's concrete type through a visitor, and holds process-wide
 * formatter parameters exposed to this package through getParameters. Most value kinds get a
 * shared static formatter. String values get one chosen by the maximum length, popup values get a
 * new formatter built from the value's type, and chart data and boolean restrictions throw. The
 * parameters live in a static optional that getFormatter fills with defaults on first use if
 * initialize was never called.
 */
package com.zalralix.widgets.formatters;

import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.widgets.values.McAmountGuiValue;
import com.zalralix.widgets.values.McAmountRestrictionGuiValue;
import com.zalralix.widgets.values.McBooleanGuiValue;
import com.zalralix.widgets.values.McBooleanRestrictionGuiValue;
import com.zalralix.widgets.values.McChartDataGuiValue;
import com.zalralix.widgets.values.McDateGuiValue;
import com.zalralix.widgets.values.McDateRestrictionGuiValue;
import com.zalralix.widgets.values.McDecimalGuiValue;
import com.zalralix.widgets.values.McDecimalRestrictionGuiValue;
import com.zalralix.widgets.values.McIntegerGuiValue;
import com.zalralix.widgets.values.McIntegerRestrictionGuiValue;
import com.zalralix.widgets.values.McPopupGuiValue;
import com.zalralix.widgets.values.McPopupRestrictionGuiValue;
import com.zalralix.widgets.values.McStringGuiValue;
import com.zalralix.widgets.values.McStringRestrictionGuiValue;
import com.zalralix.widgets.values.McTimeDuration;
import com.zalralix.widgets.values.McTimeDurationGuiValue;
import com.zalralix.widgets.values.McTimeDurationRestrictionGuiValue;
import com.zalralix.widgets.values.McTimeGuiValue;
import com.zalralix.widgets.values.McTimeRestrictionGuiValue;
import com.zalralix.widgets.values.MiGuiValue;
import com.zalralix.widgets.values.MiGuiValueVisitor;

import java.util.Calendar;

public final class McValueFormatterFactory {

	/**
	 * Empty until an initialize method runs; a later initialize call replaces whatever was set
	 * before.
	 */
	private static MiOpt<MiValueFormatterParameters> parameters = McOpt.none();

	private McValueFormatterFactory() {}

	/**
	 * Calling this before the first getFormatter call keeps the defaults from ever being
	 * installed.
	 */
	public static void initialize(final MiValueFormatterParameters formatterParameters) {
		parameters = McOpt.opt(formatterParameters);
	}

	/**
	 * Installs defaults with a minutes threshold of 10; called only when no parameters are set.
	 */
	private static void initialize() {
		final MiValueFormatterParameters formatterParameters = new MiValueFormatterParameters() {
			private static final int DEFAULT_MINUTES_THRESHOLD = 10;

			@Override
			public int getMinutesThreshold() {
				return DEFAULT_MINUTES_THRESHOLD;
			}

		};
		initialize(formatterParameters);
	}

	/**
	 * Installs nothing itself, so it relies on initialize or an earlier getFormatter call having
	 * set the parameters.
	 */
	static MiValueFormatterParameters getParameters() {
		return parameters.get();
	}

	/**
	 * The visitor returns a raw MiValueFormatter that is cast unchecked to the caller's S and T,
	 * so the type arguments are not checked here.
	 */
	@SuppressWarnings({ "boxing", "unchecked" })
	public static <S extends MiGuiValue<T>, T> MiValueFormatter<S, T> getFormatter(final MiGuiValue<?> value, final MiOpt<Integer> maxLength) {
		// The defaults are installed lazily here, on the first call that finds the parameters
		// empty.
		if (parameters.isNone()) {
			initialize();
		}
		return value.accept(new MiGuiValueVisitor<MiValueFormatter>() {

			@Override
			public MiValueFormatter<MiGuiValue<Long>, Long> visitAmount(final McAmountGuiValue guiValue) {
				return McAmountValueFormatter.AMOUNT_VALUE_FORMATTER;
			}

			@Override
			public MiValueFormatter<MiGuiValue<Boolean>, Boolean> visitBoolean(final McBooleanGuiValue guiValue) {
				return McBooleanValueFormatter.BOOLEAN_VALUE_FORMATTER;
			}

			@Override
			public MiValueFormatter<MiGuiValue<Calendar>, Calendar> visitDate(final McDateGuiValue guiValue) {
				return McDateValueFormatter.DATE_VALUE_FORMATTER;
			}

			@Override
			public MiValueFormatter<MiGuiValue<Integer>, Integer> visitInteger(final McIntegerGuiValue guiValue) {
				return McIntegerValueFormatter.INTEGER_VALUE_FORMATTER;
			}

			@Override
			public MiValueFormatter<MiGuiValue<McTimeDuration>, McTimeDuration> visitTimeDuration(final McTimeDurationGuiValue guiValue) {
				return McTimeDurationValueFormatter.TIME_DURATION_VALUE_FORMATTER;
			}

			@Override
			public MiValueFormatter<MiGuiValue<String>, String> visitString(final McStringGuiValue guiValue) {
				// maxLength only affects plain string values; all other kinds ignore it.
				return McStringValueFormatter.get(maxLength);
			}

			@Override
			public MiValueFormatter<MiGuiValue<Calendar>, Calendar> visitTime(final McTimeGuiValue guiValue) {
				return McTimeValueFormatter.TIME_VALUE_FORMATTER;
			}

			@Override
			public MiValueFormatter visitPopup(final McPopupGuiValue guiValue) {
				// Built on each call from the popup type, so the value must hold a non-null valid
				// value or this throws NullPointerException.
				return new McPopupValueFormatter(guiValue.getValidValue().getType());
			}

			@Override
			public MiValueFormatter visitDecimal(final McDecimalGuiValue guiValue) {
				return McDecimalValueFormatter.DECIMAL_VALUE_FORMATTER;
			}

			@Override
			public MiValueFormatter visitChartData(final McChartDataGuiValue guiValue) {
				// Chart data has no formatter; asking for one throws.
				throw McError.createNotSupported();
			}

			@Override
			public MiValueFormatter visitAmountRestriction(final McAmountRestrictionGuiValue guiValue) {
				return McAmountRestrictionFormatter.AMOUNT_RESTRICTION_FORMATTER;
			}

			@Override
			public MiValueFormatter visitBooleanRestriction(final McBooleanRestrictionGuiValue guiValue) {
				// Boolean restrictions throw an error instead of returning a formatter.
				throw McError.create("No restriction formatter exist for Boolean values.");
			}

			@Override
			public MiValueFormatter visitDateRestriction(final McDateRestrictionGuiValue guiValue) {
				return McDateRestrictionFormatter.DATE_RESTRICTION_FORMATTER;
			}

			@Override
			public MiValueFormatter visitIntegerRestriction(final McIntegerRestrictionGuiValue guiValue) {
				return McIntegerRestrictionFormatter.INTEGER_RESTRICTION_FORMATTER;
			}

			@Override
			public MiValueFormatter visitStringRestriction(final McStringRestrictionGuiValue guiValue) {
				return McStringRestrictionFormatter.STRING_RESTRICTION_FORMATTER;
			}

			@Override
			public MiValueFormatter visitTimeRestriction(final McTimeRestrictionGuiValue guiValue) {
				return McTimeRestrictionFormatter.TIME_RESTRICTION_FORMATTER;
			}

			@Override
			public MiValueFormatter visitTimeDurationRestriction(final McTimeDurationRestrictionGuiValue guiValue) {
				return McTimeDurationRestrictionFormatter.TIME_DURATION_RESTRICTION_FORMATTER;
			}

			@Override
			public MiValueFormatter visitPopupRestriction(final McPopupRestrictionGuiValue guiValue) {
				// Wraps a fresh popup formatter built for the restriction's popup type.
				return new McPopupRestrictionFormatter(new McPopupValueFormatter(guiValue.getValidValue().getType()));
			}

			@Override
			public MiValueFormatter visitDecimalRestriction(final McDecimalRestrictionGuiValue guiValue) {
				return McDecimalRestrictionFormatter.DECIMAL_RESTRICTION_FORMATTER;
			}	});
	}

}
