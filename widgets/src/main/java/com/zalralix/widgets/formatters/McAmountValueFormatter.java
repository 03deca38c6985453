/*
 * Parses and formats money amounts stored as a Long count of hundredths, using the separators and
 * negative prefix from regional settings. Parsing checks characters, rewrites parenthesised or
 * trailing-minus negatives into prefix form and limits the fraction to two digits. It then reads
 * the integer part with a DecimalFormat and adds the fraction separately as hundredths. Formatting
 * divides by 100, prints exactly two decimals and applies the requested negative style, and a new
 * DecimalFormat is built from the constructor's settings for every call.
 */
package com.zalralix.widgets.formatters;

import com.zalralix.api.MiRegionalSettings;
import com.zalralix.lib.client.eclipse.core.regionalsettings.McClientRegionalSettingsFactory;
import com.zalralix.ui.messages.McUITexts;
import com.zalralix.ui.style.MeNegativeNumberFormat;
import com.zalralix.widgets.util.McFormatParameters;
import com.zalralix.widgets.util.MiFormatParameters;
import com.zalralix.widgets.values.McAmountGuiValue;
import com.zalralix.widgets.values.MiGuiValue;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParsePosition;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class McAmountValueFormatter implements MiValueFormatter<MiGuiValue<Long>, Long> {

	/**
	 * Built by the default constructor, so it keeps the regional settings the factory returned
	 * when this class was initialised.
	 */
	static final MiValueFormatter<MiGuiValue<Long>, Long> AMOUNT_VALUE_FORMATTER = new McAmountValueFormatter();

	private final MiRegionalSettings settings;
	private final boolean thousandGrouping;
	private static final int NUMBER_OF_DECIMALS_IN_AMOUNT = 2;
	public static final int AMOUNT_FACTOR = 100;
	/**
	 * Bound on the magnitude of the parsed number times AMOUNT_FACTOR; anything beyond it is
	 * rejected.
	 */
	private static final double AMOUNT_MAX_VALUE = 9007199254740991d;
	private static final String NEGATIVE_POSTFIX = "-";
	private static final String PARENTHESIS_LEFT = "(";
	private static final String PARENTHESIS_RIGHT = ")";

	McAmountValueFormatter() {
		this(McClientRegionalSettingsFactory.getInstance().getRegionalSettings(), true);
	}

	McAmountValueFormatter(MiRegionalSettings settings, boolean useThousandGrouping) {
		this.settings = settings;
		this.thousandGrouping = useThousandGrouping;

	}

	@Override
	public MiGuiValue<Long> stringToValue(final String string) throws McParseException {
		return stringToValue(string, this.settings);
	}

	/**
	 * Trace with '.' decimal, ',' thousands and "-" prefix: "1,234.5" splits into "1,234" and "5",
	 * and DecimalFormat reads 1234.5. The integer part gives 123400 and the fraction "5" adds 50,
	 * for 123450. Null or empty text gives EMPTY instead of an error.
	 */
	@SuppressWarnings("boxing")
	private MiGuiValue<Long> stringToValue(final String string, final MiRegionalSettings regionalSettings) throws McParseException {
		MiGuiValue<Long> value = null;
		if (string == null || string.isEmpty()) {
			value = McAmountGuiValue.EMPTY;
		} else {
			final char decimalSeparator = regionalSettings.getDecimalSeparator();
			final char thousandSeparator = regionalSettings.getThousandSeparator();
			final String negativePrefix = regionalSettings.getNegativePrefix();

			String amountString = string.trim();

			if (!isOnlyAllowedCharacterForAmount(amountString, decimalSeparator + "", thousandSeparator + "", negativePrefix)) {
				throw new McParseException(McUITexts.invalidCharactersAmountValueFormatter(), 0);
			}
			amountString = convertNegativeIntoPrefixNotation(amountString, negativePrefix);

			// Pattern.quote keeps a separator such as '.' from acting as a regex wildcard.
			final String[] digitGroups = amountString.split(Pattern.quote(decimalSeparator + ""));
			if (digitGroups.length > 1 && digitGroups[1].length() > NUMBER_OF_DECIMALS_IN_AMOUNT) {
				throw new McParseException(McUITexts.tooManyDecimalsErrorStringMessageAmountValueFormatter(), digitGroups[0].length() + NUMBER_OF_DECIMALS_IN_AMOUNT);
			}

			final ParsePosition parsePosition = new ParsePosition(0);
			final DecimalFormat df = createAmountDecimalFormatter(this.settings, this.thousandGrouping);
			final Number number = df.parse(amountString, parsePosition);
			// A null result, or parsing that stops before the end, is reported at the failing
			// offset.
			if (number == null || parsePosition.getIndex() < amountString.length()) {
				throw new McParseException(McUITexts.invalidCharactersAmountValueFormatter(), number == null ? parsePosition.getErrorIndex() : parsePosition.getIndex());
			} else {
				double doubleValue = number.doubleValue() * AMOUNT_FACTOR;
				if (doubleValue > AMOUNT_MAX_VALUE || doubleValue < -1 * AMOUNT_MAX_VALUE) {
					throw new McParseException(McUITexts.invalidCharactersAmountValueFormatter(), 0);
				} else {
					// Scaling the integer part and dividing back must give the same whole number.
					// A mismatch means the multiplication by AMOUNT_FACTOR did not survive the
					// round trip.
					Double d = valueToStringDoubleValue((number.longValue()) * AMOUNT_FACTOR);
					if (number.longValue() != d.longValue()) {
						throw new McParseException(McUITexts.invalidCharactersAmountValueFormatter(), 0);
					}
					long longValue = number.longValue() * AMOUNT_FACTOR;
					if (digitGroups.length > 1) {
						// The sign comes from the text, not the number, because an integer part of
						// zero drops it: "-0.5" reads as integer 0, so subtracting the fraction
						// gives -50.
						if (amountString.startsWith(negativePrefix)) {
							longValue -= convertFractionToInt(digitGroups[1]);
						} else {
							longValue += convertFractionToInt(digitGroups[1]);
						}
					}
					value = new McAmountGuiValue(longValue, string);
				}
			}
		}
		return value;

	}

	/**
	 * Reads one or two fraction digits as hundredths: "5" becomes 50 and "05" becomes 5.
	 */
	private int convertFractionToInt(String fraction) {
		if (fraction.length() == 1) {
			return Integer.parseInt(fraction + "0");
		}
		return Integer.parseInt(fraction);
	}

	/**
	 * Text already starting with the negative prefix is left alone; otherwise "(12.50)" and
	 * "12.50-" both become the prefix followed by "12.50".
	 */
	String convertNegativeIntoPrefixNotation(String amountString, String negativePrefix) {
		String result = amountString;
		if (!amountString.startsWith(negativePrefix)) {
			if (amountString.startsWith(PARENTHESIS_LEFT) && amountString.endsWith(PARENTHESIS_RIGHT)) {
				result = negativePrefix + amountString.substring(1, amountString.length() - 1);
			} else if (amountString.endsWith(NEGATIVE_POSTFIX)) {
				result = negativePrefix + amountString.substring(0, amountString.length() - 1);
			}
		}
		return result;
	}

	@Override
	public String valueToString(final MiGuiValue<Long> value) {
		return valueToString(value, McFormatParameters.getDefault());
	}

	/**
	 * A null valid value gives an empty string, and so does zero when zero suppression is on.
	 */
	@Override
	public String valueToString(final MiGuiValue<Long> value, MiFormatParameters formatParameters) {
		final Long validValue = value.getValidValue();
		if (validValue != null) {
			if (validValue == 0 && formatParameters.isZeroSuppression()) {
				return "";
			} else {
				return formatNegativeValue(formatParameters.getNegativeNumberFormat(), validValue);
			}
		} else {
			return "";
		}
	}

	/**
	 * The prefix layout is computed first and stands for any format the switch does not name. With
	 * ',' grouping, '.' decimal and "-" prefix, -123450 prints as "-1,234.50", as "(1,234.50)"
	 * under PAR and as "1,234.50-" under POST.
	 */
	String formatNegativeValue(MeNegativeNumberFormat negativeNumberFormat, Long validValue) {
		String valueToString = valueToStringPreFormat(validValue);
		switch (negativeNumberFormat) {
		case PRE:
			valueToString = valueToStringPreFormat(validValue);
			break;
		case PAR:
			valueToString = valueToStringParFormat(validValue);
			break;
		case POST:
			valueToString = valueToStringPastFormat(validValue);
			break;
		default:
			// No valid type found, return default Pre-format
		}
		return valueToString;
	}

	private static double valueToStringDoubleValue(Long value) {
		double doubleValue = ((double) (value)) / AMOUNT_FACTOR;
		return doubleValue;
	}

	/**
	 * Only the symbols of the default-locale DecimalFormat are replaced. Fixing both
	 * fraction-digit limits at two makes every formatted amount show two decimals.
	 */
	private DecimalFormat createAmountDecimalFormatter(final MiRegionalSettings miRegionalSettings, boolean useThousandGrouping) {
		final DecimalFormatSymbols dfs = new DecimalFormatSymbols();
		dfs.setDecimalSeparator(miRegionalSettings.getDecimalSeparator());
		dfs.setGroupingSeparator(miRegionalSettings.getThousandSeparator());
		final DecimalFormat decFormat = (DecimalFormat)DecimalFormat.getInstance();
		decFormat.setDecimalFormatSymbols(dfs);
		decFormat.setGroupingUsed(useThousandGrouping);
		decFormat.setMaximumFractionDigits(NUMBER_OF_DECIMALS_IN_AMOUNT);
		decFormat.setMinimumFractionDigits(NUMBER_OF_DECIMALS_IN_AMOUNT);
		decFormat.setNegativePrefix(miRegionalSettings.getNegativePrefix());
		return decFormat;
	}

	/**
	 * Builds a negated character class of digits, space, both separators, the negative prefix and
	 * literal '-', '(' and ')'. Any other character makes find succeed and the check fail.
	 */
	private boolean isOnlyAllowedCharacterForAmount(String string, String decimalSeparator, String thousandSeparator, String negativePrefix) {
		String predefinedNegativeCharacters = "\\-\\("+'\\'+')';// escape '-','(' and ')'
		String regex = "[^\\d " + escapeRegexp(decimalSeparator) + escapeRegexp(thousandSeparator) + escapeRegexp(negativePrefix) + predefinedNegativeCharacters + "]";
		Pattern datePattern = Pattern.compile(regex);
		final Matcher matcher = datePattern.matcher(string);
		final boolean errorCharacterIsFound = matcher.find();
		return !errorCharacterIsFound;
	}

	/**
	 * Escapes only '(', ')' and '-' before the text goes into the character class.
	 */
	private String escapeRegexp(String inputString) {
		return inputString.replaceAll("\\(", "\\\\(").replaceAll("\\)", "\\\\)").replaceAll("\\-", "\\\\-");
	}

	/**
	 * For negatives, drops the first character of the prefix-formatted text and appends a trailing
	 * minus.
	 */
	private String valueToStringPastFormat(Long value) {
		DecimalFormat df = createAmountDecimalFormatter(this.settings, this.thousandGrouping);
		double convertedValue = valueToStringDoubleValue(value);
		return value < 0 ? df.format(convertedValue).substring(1) + NEGATIVE_POSTFIX : df.format(convertedValue);
	}

	/**
	 * For negatives, drops the first character of the prefix-formatted text and wraps the rest in
	 * parentheses.
	 */
	private String valueToStringParFormat(Long value) {
		DecimalFormat df = createAmountDecimalFormatter(this.settings, this.thousandGrouping);
		double convertedValue = valueToStringDoubleValue(value);
		return value < 0 ? PARENTHESIS_LEFT + df.format(convertedValue).substring(1) + PARENTHESIS_RIGHT : df.format(convertedValue);
	}

	private String valueToStringPreFormat(Long value) {
		DecimalFormat df = createAmountDecimalFormatter(this.settings, this.thousandGrouping);
		double convertedValue = valueToStringDoubleValue(value);
		return df.format(convertedValue);
	}

}
