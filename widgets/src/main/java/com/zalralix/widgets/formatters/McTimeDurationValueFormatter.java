/*
 * Parses time durations typed in the editor and formats them back. Text that the decimal formatter
 * accepts is read as a number. A whole number above the configured minutes threshold is treated as
 * minutes and scaled by 1/60; any other number is used as is. Text that is not a decimal is read
 * as "hours:minutes". If the number contains a thousand separator, it must also match a grouping
 * pattern built from the OS regional separators, and compiled patterns are cached per separator
 * pair. Formatting delegates to McTimeDuration.toGui and can suppress zero.
 */
package com.zalralix.widgets.formatters;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.zalralix.api.MiRegionalSettings;
import com.zalralix.lib.client.eclipse.core.regionalsettings.McClientRegionalSettingsFactory;
import com.zalralix.ui.messages.McUITexts;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.tuples.McPair;
import com.zalralix.util.tuples.MiPair;
import com.zalralix.widgets.util.McFormatParameters;
import com.zalralix.widgets.util.MiFormatParameters;
import com.zalralix.widgets.values.McTimeDuration;
import com.zalralix.widgets.values.McTimeDurationGuiValue;
import com.zalralix.widgets.values.MiGuiValue;

import java.math.BigDecimal;
import java.util.StringTokenizer;
import java.util.concurrent.ExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class McTimeDurationValueFormatter implements MiValueFormatter<MiGuiValue<McTimeDuration>, McTimeDuration> {

	private final static String TIME_MINUTES_SEPARATOR = ":"; //$NON-NLS-1$
	/**
	 * An hours token of exactly "-0" marks a negative duration under one hour, e.g. "-0:30",
	 * because parseInt would turn it into plain 0.
	 */
	private final static String NEGATIVE_MINUTES = "-0";

	static final McTimeDurationValueFormatter TIME_DURATION_VALUE_FORMATTER = new McTimeDurationValueFormatter();

	protected static final MiText INVALID_TIME_DURATION_VALUE_MESSAGE = McUITexts.invalidTimeDurationValue();

	/**
	 * Always the client OS settings, even when the constructor is given other settings for the
	 * decimal formatter.
	 */
	private final MiRegionalSettings osRegionalSettings = McClientRegionalSettingsFactory.getInstance().getRegionalSettings();

	private final static Double HOURS_IN_MINUTE = 1d / 60d;
	/**
	 * Built from the double, so the multiplier is the binary approximation of 1/60 rather than an
	 * exact decimal.
	 */
	private final static BigDecimal BIG_DECIMAL_HOURS_IN_MINUTE = new BigDecimal(HOURS_IN_MINUTE.doubleValue());

	private final McDecimalValueFormatter decimalFormatter;

	public McTimeDurationValueFormatter(final MiRegionalSettings settings) {
		decimalFormatter = new McDecimalValueFormatter(settings);
	}

	private McTimeDurationValueFormatter() {
		decimalFormatter = new McDecimalValueFormatter();
	}

	@Override
	public MiGuiValue<McTimeDuration> stringToValue(final String string) throws McParseException {
		if (string == null || string.trim().isEmpty()) {
			return McTimeDurationGuiValue.EMPTY;
		}

		final String trimmedString = string.trim();
		// A decimal parse failure returns none here, which routes the text to the hours:minutes
		// parser.
		final MiOpt<MiGuiValue<BigDecimal>> decimalValue = getDecimal(trimmedString);
		if (decimalValue.isDefined()) {
			// Text without a thousand separator is accepted as soon as the decimal formatter
			// accepts it. Text with one must also match the grouping pattern. For example, with
			// ',' as the thousand separator, "1,500" passes, while "0,500" throws because its
			// leading group is all zeros.
			if ((hasDecimalSeparator(trimmedString) && hasValidDecimalSeparator(trimmedString)) || !hasDecimalSeparator(trimmedString)) {
				return createDecimalValue(decimalValue.get(), trimmedString);
			} else {
				throw new McParseException(INVALID_TIME_DURATION_VALUE_MESSAGE, 0);
			}
		} else {
			return createHourMinuteValue(trimmedString);
		}
	}

	private MiOpt<MiGuiValue<BigDecimal>> getDecimal(final String string) {
		try {
			return McOpt.opt(decimalFormatter.stringToValue(string));
		} catch (final McParseException e) {
			return McOpt.none();
		}
	}

	/**
	 * Despite its name, this looks for the thousand separator.
	 */
	private boolean hasDecimalSeparator(final String string) {
		return string.contains(String.valueOf(osRegionalSettings.getThousandSeparator()));
	}

	/**
	 * Pattern: one to three digits, then any number of groups of a thousand separator followed by
	 * three digits, then an optional decimal separator with digits. Entries are never evicted.
	 */
	private final static LoadingCache<MiPair<String, String>, Pattern> SEPARATOR_SPECIFIC_PATTERNS = CacheBuilder.newBuilder().build(
			new CacheLoader<MiPair<String, String>, Pattern>() {
		@Override
		public Pattern load(final MiPair<String, String> escSeparators) throws Exception {

			final String escThousandSeparator = escSeparators.getFirst();
			final String escDecimalSeparator = escSeparators.getSecond();
			return Pattern.compile("(\\d{1,3})(" + escThousandSeparator + "\\d{3})*(" + escDecimalSeparator + "\\d*)?"); //$NON-NLS-1$
		}
	});

	private static Pattern getSeparatorSpecificPattern(final MiPair<String, String> escSeparators) {
		try {
			return SEPARATOR_SPECIFIC_PATTERNS.get(escSeparators);
		} catch (final ExecutionException e) {
			// The loader's own exception is unwrapped so that McError reports the real cause.
			throw McError.create(e.getCause());
		}
	}

	private boolean hasValidDecimalSeparator(final String string) {
		//Separators are escaped for use in the regular expression.
		final String ts = escapeSeparators(osRegionalSettings.getThousandSeparator());
		final String ds = escapeSeparators(osRegionalSettings.getDecimalSeparator());

		final Pattern separatorPattern = getSeparatorSpecificPattern(McPair.create(ts, ds));

		final Matcher matcher = separatorPattern.matcher(string);

		if (matcher.matches()) {
			return !hasOnlyZeros(matcher.group(1));
		} else {
			return false;
		}
	}

	/**
	 * Only '.' is escaped; any other separator character goes into the pattern literally.
	 */
	private static String escapeSeparators(final char c) {
		return c == '.' ? "\\." : String.valueOf(c); //$NON-NLS-1$
	}

	private boolean hasOnlyZeros(final String string) {
		for (int i = 0; i < string.length(); i++) {
			final char c = string.charAt(i);
			if (c != '0') {
				return false;
			}
		}
		return true;
	}

	private MiGuiValue<McTimeDuration> createDecimalValue(final MiGuiValue<BigDecimal> decimalValue, final String trimmedString) {
		final BigDecimal singleNumber = decimalValue.getValidValue();

		// The threshold is read from the factory parameters on every call, so changes apply
		// immediately.
		final double minutesThreshold = McValueFormatterFactory.getParameters().getMinutesThreshold();

		// With a threshold of 10, "90" has no decimal separator and exceeds it, so it becomes 90 ×
		// 1/60 = 1.5. "90.0" stays 90, and "8" stays 8.
		if (trimmedString.indexOf(decimalFormatter.getDecimalSeparator()) < 0
				&& singleNumber.abs().compareTo(new BigDecimal(minutesThreshold)) > 0) {
			return new McTimeDurationGuiValue(new McTimeDuration(singleNumber.multiply(BIG_DECIMAL_HOURS_IN_MINUTE)));
		} else {
			return new McTimeDurationGuiValue(new McTimeDuration(singleNumber));
		}
	}

	private void throwParseException() throws McParseException {
		throw new McParseException(INVALID_TIME_DURATION_VALUE_MESSAGE, 0);
	}

	private MiGuiValue<McTimeDuration> createHourMinuteValue(final String trimmedString) throws McParseException {
		// Checked first because StringTokenizer skips a leading delimiter, which would turn ":30"
		// into 30 hours.
		if (trimmedString.startsWith(":")) {
			throwParseException();
		}
		int hours = 0;
		int minutes = 0;
		// Consecutive separators are merged, so "1::30" yields "1" and "30", while "1:" yields
		// hours 1 with an empty minutes token.
		final StringTokenizer tokenizer = new StringTokenizer(trimmedString, TIME_MINUTES_SEPARATOR);
		String hoursToken = null;
		String minutesToken = null;
		if (tokenizer.hasMoreElements()) {
			hoursToken = tokenizer.nextToken();
			minutesToken = tokenizer.hasMoreElements() ? tokenizer.nextToken() : ""; //$NON-NLS-1$
		} else {
			throwParseException();
		}
		// A third token, as in "1:2:3", is rejected.
		if (tokenizer.hasMoreElements()) {
			throwParseException();
		}

		hours = stringToInteger(hoursToken);
		minutes = stringToInteger(minutesToken);
		// Minutes must lie between 0 and 59, so a signed minutes token such as "1:-5" fails.
		if (minutes < 0 || minutes > 59) {
			throwParseException();
		}
		// The sign of the hours is carried to the minutes. "-2:30" gives -2 and -30, and "-0:30"
		// gives 0 and -30. "-00" is not recognized and stays positive.
		if (hours < 0 || isNegativeMinutes(hoursToken)) {
			minutes = -minutes;
		}

		return new McTimeDurationGuiValue(new McTimeDuration(hours, minutes));
	}

	private int stringToInteger(final String token) throws McParseException {
		if (token.isEmpty()) {
			return 0;
		}
		try {
			return Integer.parseInt(token);
		} catch (final NumberFormatException e) {
			throwParseException();
		}
		// Only reached by the compiler; throwParseException always throws.
		return 0; //Unreachable
	}

	private boolean isNegativeMinutes(final String token) {
		return NEGATIVE_MINUTES.equals(token);
	}

	@Override
	public String valueToString(final MiGuiValue<McTimeDuration> value) {
		return valueToString(value, McFormatParameters.getDefault());
	}

	@Override
	public String valueToString(final MiGuiValue<McTimeDuration> value, final MiFormatParameters formatParameters) {
		return internalValueToString(value, formatParameters.isZeroSuppression());
	}

	private String internalValueToString(final MiGuiValue<McTimeDuration> value, final boolean zeroSuppression) {
		final McTimeDuration validValue = value.getValidValue();
		// Null yields an empty string, and so does ZERO when zero suppression is on.
		if (validValue != null && (!zeroSuppression || !validValue.equals(McTimeDuration.ZERO))) {
			return validValue.toGui();
		}
		return ""; //$NON-NLS-1$
	}
}
