/*
 * Parses typed clock times into Calendar-backed GUI values and formats them back, using the AM/PM
 * symbols and short time format of a regional settings object. Parsing runs in a fixed order. It
 * rejects disallowed characters, then splits the trimmed text into a numeric part and an AM/PM
 * suffix with a cached regex, retrying once after inserting spaces into undelimited digits. It
 * then classifies the suffix, maps the number groups to hour, minute and second, shifts the hour
 * for AM/PM, range-checks it and builds the Calendar. Both regex caches are static, so every
 * instance shares the compiled patterns, keyed by the symbol text.
 */
package com.zalralix.widgets.formatters;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.zalralix.api.MiRegionalSettings;
import com.zalralix.lib.client.eclipse.core.regionalsettings.McClientRegionalSettingsFactory;
import com.zalralix.util.McText;
import com.zalralix.util.MiText;
import com.zalralix.util.errorhandling.McAssert;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.tuples.McPair;
import com.zalralix.util.tuples.MiPair;
import com.zalralix.widgets.util.McFormatParameters;
import com.zalralix.widgets.util.MiFormatParameters;
import com.zalralix.widgets.values.McTimeGuiValue;
import com.zalralix.widgets.values.MiGuiValue;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.EnumMap;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class McTimeValueFormatter implements MiValueFormatter<MiGuiValue<Calendar>, Calendar> {

	/**
	 * Shared instance returned by the formatter factory; its settings object is fetched from the
	 * client regional settings factory once, when this class is initialized, while the symbols and
	 * format are read from that object on every call.
	 */
	static final MiValueFormatter<MiGuiValue<Calendar>, Calendar> TIME_VALUE_FORMATTER = new McTimeValueFormatter();
	private final MiRegionalSettings settings;
	/**
	 * Messages for the parse exceptions raised for zero number groups, for more than three groups,
	 * and for disallowed characters or unparsable numbers.
	 */
	private final MiText missingNumbersErrorString = McText.text("A number must be specified in the time value");
	private final MiText toManyNumbersErrorString = McText.text("To many groups of numbers found in the time value");
	private final MiText invalidTimeValue = McText.text("Invalid time value");

	@Override
	@edu.umd.cs.findbugs.annotations.SuppressWarnings("LEST")
	public MiGuiValue<Calendar> stringToValue(final String string) throws McParseException {
		// The regional short time format is consulted only to order three number groups; see
		// getTimeFieldsOrder.
		return stringToValue(string, this.settings.getShortTimeFormat());
	}

	/**
	 * Null or empty input returns McTimeGuiValue.EMPTY without any checks; every other failure
	 * surfaces as McParseException.
	 */
	public MiGuiValue<Calendar> stringToValue(final String string, String shortTimeFormat) throws McParseException {
		String amSymbol = this.settings.getAmSymbol();
		// Null regional symbols become empty strings because the regex builders assert non-null
		// input; the built-in am/pm letters stay accepted either way.
		amSymbol = amSymbol == null ? "" : amSymbol;
		String pmSymbol = this.settings.getPmSymbol();
		pmSymbol = pmSymbol == null ? "" : pmSymbol;
		if (string != null && !string.isEmpty()) {
			final String upperLowerAMPM = composeRegexpStringUpperLowerCase(amSymbol, pmSymbol);
			// The character check runs on the untrimmed input, so surrounding spaces pass but any
			// character outside the allowed set fails before splitting is tried.
			if (!areEnteredCharactersCorrectForTime(string, upperLowerAMPM)) {
				throw new McParseException(this.invalidTimeValue, 0);
			}

			String trimmedString = string.trim();
			Pair<String, String> devidedTime = new Pair<String, String>("", "");
			boolean exceptionDuringParsing = false;
			try {
				devidedTime = devideTimeIntoTimeAndAmPmSymbol(trimmedString, amSymbol, pmSymbol);
			} catch (final McParseException parseException) {
				exceptionDuringParsing = true;
			}
			// Undelimited digits such as "0930pm" fail the first split because the regex allows at
			// most two digits per group; padded to "09 30 pm" the retry matches, and a second
			// failure propagates to the caller.
			if (exceptionDuringParsing) {
				trimmedString = tryToAddDelimitersToTimeString(trimmedString);
				devidedTime = devideTimeIntoTimeAndAmPmSymbol(trimmedString, amSymbol, pmSymbol);
			}
			final String numbersPart = devidedTime.getLeft();
			final String timeSymbolPart = devidedTime.getRight();
			final AMPM timeSymbol = recognizeAmPmPart(timeSymbolPart, amSymbol, pmSymbol);
			// The numeric part is the regex time group, so it holds one to three groups of one or
			// two digits joined by single separator characters.
			final int[] intGroups = McValueFormatterUtil.extractNumbers(numbersPart, this.invalidTimeValue);

			int hour = 0;
			int minute = 0;
			int second = 0;
			switch (intGroups.length) {
			case 0:
				throw new McParseException(this.missingNumbersErrorString, 0);
			case 1:
				hour = intGroups[0];
				break;
			case 2:
				hour = intGroups[0];
				minute = intGroups[1];
				break;
			// Only three groups consult the format; one group is always the hour, and two are
			// always hour then minute.
			case 3:
				final TimeFieldsOrder position = getTimeFieldsOrder(shortTimeFormat);
				hour = intGroups[position.hoursPosition];
				minute = intGroups[position.minutesPosition];
				second = intGroups[position.secondsPosition];
				break;
			default:
				throw new McParseException(this.toManyNumbersErrorString, 0);
			}
			// Applied before validation, so "12am" becomes hour 0 and "3pm" hour 15, while "15pm"
			// stays 15.
			hour = increaseDependedOnAmPm(hour, timeSymbol);

			if (!isTimeValid(hour, minute, second)) {
				// Out-of-range fields, e.g. "9:75", raise an exception without a message.
				throw new McParseException();
			}

			// The date fields come from the constructor arguments; only HOUR, MINUTE and SECOND
			// are taken from the input, and the value keeps the original untrimmed string.
			final Calendar cal = new GregorianCalendar(0, 0, 0);
			cal.set(Calendar.HOUR, hour);
			cal.set(Calendar.MINUTE, minute);
			cal.set(Calendar.SECOND, second);

			return new McTimeGuiValue(cal, string);
		} else {
			return McTimeGuiValue.EMPTY;
		}
	}

	/**
	 * All bounds are inclusive: hours 0 to 24, minutes and seconds 0 to 59.
	 */
	protected boolean isTimeValid(final int hours, final int minutes, final int seconds) {
		final int maxHoursValue = 24;
		final int maxMinutesValue = 59;
		final int maxSecondsValue = 59;
		if (inInterval(hours, 0, maxHoursValue) && inInterval(minutes, 0, maxMinutesValue)
				&& inInterval(seconds, 0, maxSecondsValue)) {
			return true;
		} else {
			return false;
		}
	}

	private boolean inInterval(final int value, final int start, final int end) {
		if (value >= start && value <= end) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Splits at fixed offsets by length, whether or not the characters are digits: 3 or 4
	 * characters become two plus the rest ("0930" to "09 30"), and 5 or 6 become two, two and the
	 * rest ("093015" to "09 30 15"). Any other length yields an empty string, which the retried
	 * split rejects because its regex needs a leading digit.
	 */
	protected String tryToAddDelimitersToTimeString(final String trimmedString) {
		final int minHourAndSecondsLengthWithoutDelimiter = 3;
		final int maxHourAndSecondsLengthWithoutDelimiter = 4;
		final int minHourSecondsMillisecondLengthWithoutDelimiter = 5;
		final int maxHourSecondsMillisecondLengthWithoutDelimiter = 6;
		final int hourPartLength = 2;
		final int endOfSecondsPart = 4;
		final StringBuilder result = new StringBuilder(20);
		if (trimmedString.length() >= minHourAndSecondsLengthWithoutDelimiter &&
				trimmedString.length() <= maxHourAndSecondsLengthWithoutDelimiter) {
			result.append(trimmedString.substring(0, hourPartLength));
			result.append(" ");
			result.append(trimmedString.substring(hourPartLength));//the rest of the string
		} else if (trimmedString.length() >= minHourSecondsMillisecondLengthWithoutDelimiter &&
				trimmedString.length() <= maxHourSecondsMillisecondLengthWithoutDelimiter) {
			result.append(trimmedString.substring(0, hourPartLength));
			result.append(" ");
			result.append(trimmedString.substring(hourPartLength, endOfSecondsPart));
			result.append(" ");
			result.append(trimmedString.substring(endOfSecondsPart));
		}
		return result.toString();
	}

	/**
	 * PM adds 12 only to hours below 12 and AM maps 12 to 0; NONE and all other cases return the
	 * hour unchanged.
	 */
	private int increaseDependedOnAmPm(int hour, final AMPM timeSymbol) {
		final int noon = 12;
		if (timeSymbol == AMPM.PM && hour < 12) {
			final int timeSheeftForPm = 12;
			hour += 12;
		} else if (timeSymbol == AMPM.AM && hour == 12) {
			return 0;
		}
		return hour;
	}

	/**
	 * Checks in order: an empty suffix gives NONE, then a case-insensitive match with the regional
	 * symbols (or "AM"/"PM" when they are null), then for suffixes of at most two characters the
	 * first letter decides, so "p" gives PM and "a" gives AM; anything else gives NONE.
	 */
	protected AMPM recognizeAmPmPart(final String timeSymbolPart, final String regionalAm, final String regionalPm) {
		AMPM ampmResult = AMPM.NONE;
		McAssert.assertNotNull(timeSymbolPart, "Value of timeSymbolPart can be empty, but not the NONE");
		final String upperTimeSymbol = timeSymbolPart.toUpperCase();

		final String localeAm;
		if (regionalAm != null) {
			localeAm = regionalAm;
		} else {
			localeAm = "AM";
		}
		final String localePm;
		if (regionalPm != null) {
			localePm = regionalPm;
		} else {
			localePm = "PM";
		}

		if (upperTimeSymbol.equalsIgnoreCase("")) {
			ampmResult = AMPM.NONE;
		} else if (upperTimeSymbol.equalsIgnoreCase(localeAm)) {
			ampmResult = AMPM.AM;
		} else if (upperTimeSymbol.equalsIgnoreCase(localePm)) {
			ampmResult = AMPM.PM;
		} else if (upperTimeSymbol.length() <= 2) {
			if (upperTimeSymbol.toUpperCase().startsWith("P")) {
				ampmResult = AMPM.PM;
			} else if (upperTimeSymbol.toUpperCase().startsWith("A")) {
				ampmResult = AMPM.AM;
			}
		}

		return ampmResult;
	}

	/**
	 * Cache of split patterns keyed by the escaped symbol letters and the longest symbol length.
	 * Group 1 captures the numeric part, group 4 the non-word characters before the suffix and
	 * group 5 the last run of suffix letters; with "AM"/"PM" each run is one or two letters long.
	 */
	private final static LoadingCache<MiPair<String, Integer>, Pattern> AM_PM_LENGTH_PATTERNS = CacheBuilder.newBuilder()
			.build(new CacheLoader<MiPair<String, Integer>, Pattern>() {
				/**
				 * compose reg exp like (also can check am(AM) and pm(PM) with in one call):
				 * ^(\d{1,2}(([\.:-\\/ ]{1})\d{1,2}){0,2})(\W*)([ampAMP]{1,2})*$
				 * or can check only pm: ^(\d{1,2}(([\.:-\\/ ]{1})\d{1,2}){0,2})(\W*)([ampAMPp]{1,1})*$
				 */
				@Override
				public Pattern load(final MiPair<String, Integer> amPmInfo) throws Exception {
					final String ampm = amPmInfo.getFirst();
					final Integer amPmLength = amPmInfo.getSecond();
					final String regexp = "^(\\d{1,2}(([\\.:-\\\\/ ]{1})\\d{1,2}){0,2})"
							+ "(\\W*)([ampAMP" + ampm + "]{1,"
							+ amPmLength + "})*$";
					return Pattern.compile(regexp);
				}
			});

	/**
	 * Letters accepted in every locale in addition to the regional symbols.
	 */
	private final static String PERMANENT_AM_PM_VALUES = "ampmAMPM";

	/**
	 * Compiles at most once per distinct symbol and length pair; a checked loader failure is
	 * rethrown through McError with its cause.
	 */
	private static Pattern getAmPmLengthPattern(final String ampm, final int amPmLength) {
		try {
			return AM_PM_LENGTH_PATTERNS.get(McPair.create(ampm, amPmLength));
		} catch (final ExecutionException e) {
			throw McError.create(e.getCause());
		}
	}

	/**
	 * Escapes dots in the symbol letters and sizes the letter run by the longer symbol, counting a
	 * missing or empty one as 2. Throws McParseException unless the whole trimmed string matches;
	 * a missing suffix gives an empty right side, never null.
	 */
	protected Pair<String, String> devideTimeIntoTimeAndAmPmSymbol(final String trimmedString, final String amSymbol, final String pmSymbol)
			throws McParseException {
		final String ampm = composeRegexpStringUpperLowerCase(amSymbol, pmSymbol)
				.replaceAll("\\.", "\\\\.");
		final String emptyString = "";
		final int amLength = calculateLength(amSymbol);
		final int pmLength = calculateLength(pmSymbol);
		final int amPmLength;
		if (amLength > pmLength) {
			amPmLength = amLength;
		} else {
			amPmLength = pmLength;
		}

		final Pattern pattern = getAmPmLengthPattern(ampm, amPmLength);
		final Matcher matcher = pattern.matcher(trimmedString);

		final boolean found = matcher.find();
		if (!found) {
			throw new McParseException();
		}

		// These group numbers depend on the parentheses in the AM_PM_LENGTH_PATTERNS regex; adding
		// a group there shifts them.
		final int timeGroupNum = 1;
		final int amPmGroupNum = 5;
		final String timeGroup = matcher.group(timeGroupNum);
		final String ampmGroup = matcher.group(amPmGroupNum);
		final String left = trimIfNotNullElseEmpty(emptyString, timeGroup);
		final String right = trimIfNotNullElseEmpty(emptyString, ampmGroup);
		return new Pair<String, String>(left, right);
	}

	/**
	 * Missing or empty symbols count as 2, the length of the built-in am/pm letters.
	 */
	private int calculateLength(final String amPm) {
		final int amLength;
		if (amPm == null || amPm.length() == 0) {
			amLength = 2;
		} else {
			amLength = amPm.length();
		}
		return amLength;
	}

	private String trimIfNotNullElseEmpty(final String emptyString, final String timeGroup) {
		final String left;
		if (timeGroup != null) {
			left = timeGroup.trim();
		} else {
			left = emptyString;
		}
		return left;
	}

	/**
	 * Left holds the numeric time text and right the AM/PM suffix.
	 */
	static class Pair<T1, T2> {
		T1 time;
		T2 ampm;

		public Pair(final T1 left, final T2 right) {
			super();
			this.time = left;
			this.ampm = right;
		}

		public T1 getLeft() {
			return this.time;
		}

		public T2 getRight() {
			return this.ampm;
		}
	}

	/**
	 * Joins both symbols in lower case and then in upper case, e.g. "AM" and "PM" give "ampmAMPM";
	 * the result is used as character-class content by both regex caches.
	 */
	protected String composeRegexpStringUpperLowerCase(final String amSymbol, final String pmSymbol) {
		McAssert.assertNotNull(amSymbol, "Value of pmSymbol can be empty, but not the NONE");
		McAssert.assertNotNull(pmSymbol, "Value of pmSymbol can be empty, but not the NONE");
		return (amSymbol + pmSymbol).toLowerCase() + (amSymbol + pmSymbol).toUpperCase();
	}

	protected enum AMPM {
		AM,
		PM,
		NONE
	}

	/**
	 * Returns false as soon as one character outside the allowed set is found; separators such as
	 * '-' or '/' are rejected here unless a regional symbol contains them.
	 */
	protected boolean areEnteredCharactersCorrectForTime(final String string, final String ampmLowerUpper) {
		McAssert.assertNotNull(ampmLowerUpper, "AM PM must not be NONE");
		final Pattern timePattern = getAmPmLowerUpperPattern(ampmLowerUpper);
		final Matcher matcher = timePattern.matcher(string);
		final boolean errorCharacterIsFound = matcher.find();
		return !errorCharacterIsFound;
	}

	/**
	 * Patterns matching any character that is not allowed in a time value:
	 * digits, spaces, ':', '.', the fixed am/pm letters and the regional am/pm symbols.
	 */
	private final static LoadingCache<String, Pattern> AM_PM_LOWER_UPPER_PATTERNS = CacheBuilder.newBuilder()
			.build(new CacheLoader<String, Pattern>() {
				@Override
				public Pattern load(final String ampmLowerUpper) throws Exception {
					return Pattern.compile("[^\\d " + ampmLowerUpper.replaceAll("\\.", "\\\\.") + PERMANENT_AM_PM_VALUES
							+ ":\\.]");

				}
			});

	private static Pattern getAmPmLowerUpperPattern(final String ampmLowerUpper) {
		try {
			return AM_PM_LOWER_UPPER_PATTERNS.get(ampmLowerUpper);
		} catch (final ExecutionException e) {
			throw McError.create(e.getCause());
		}
	}

	@Override
	public String valueToString(final MiGuiValue<Calendar> value) {
		return valueToString(value, McFormatParameters.getDefault());
	}

	@Override
	public String valueToString(final MiGuiValue<Calendar> value, final MiFormatParameters formatParameters) {
		// Reads the format and AM/PM symbols from settings on every call, so the output follows
		// the current regional values; the edit-mode flag is passed through to the overload.
		final String shortTimeFormat = this.settings.getShortTimeFormat();
		final DateFormatSymbols dateFormatSymbols = new DateFormatSymbols();
		dateFormatSymbols.setAmPmStrings(new String[] { this.settings.getAmSymbol(), this.settings.getPmSymbol() });
		return valueToString(value, formatParameters.isEditMode(), shortTimeFormat, dateFormatSymbols);
	}

	/**
	 * A null valid value yields an empty string, and null symbols fall back to default-locale
	 * DateFormatSymbols; SimpleDateFormat throws IllegalArgumentException for an invalid
	 * shortTimeFormat.
	 */
	public String valueToString(final MiGuiValue<Calendar> value, final boolean isEditMode, final String shortTimeFormat,
			final DateFormatSymbols pDateFormatSymbols) {
		final DateFormatSymbols formatSymbols;
		if (pDateFormatSymbols == null) {
			formatSymbols = new DateFormatSymbols();
		} else {
			formatSymbols = pDateFormatSymbols;
		}
		final Calendar cal = value.getValidValue();
		if (cal != null) {
			final SimpleDateFormat sdf = new SimpleDateFormat(shortTimeFormat, formatSymbols);
			return sdf.format(cal.getTime());
		} else {
			return "";
		}
	}

	/**
	 * Reads the current minute from a fresh GregorianCalendar in the default time zone.
	 */
	static int getCurrentMinute() {
		return new GregorianCalendar().get(Calendar.MINUTE);
	}

	static int getCurrentSecond() {
		return new GregorianCalendar().get(Calendar.SECOND);
	}

	public McTimeValueFormatter(final MiRegionalSettings settings) {
		this.settings = settings;
	}

	/**
	 * Takes its settings from the client regional settings factory at construction time.
	 */
	public McTimeValueFormatter() {
		this(McClientRegionalSettingsFactory.getInstance().getRegionalSettings());
	}

	private enum TimeField {
		hours,
		minutes,
		seconds;
	}

	/**
	 * Zero-based indexes into the parsed number groups, one for each field.
	 */
	protected static class TimeFieldsOrder {
		int hoursPosition;
		int minutesPosition;
		int secondsPosition;

		public TimeFieldsOrder(final int hoursPosition, final int minutesPosition, final int secondsPosition) {
			this.hoursPosition = hoursPosition;
			this.minutesPosition = minutesPosition;
			this.secondsPosition = secondsPosition;
		}
	}

	/**
	 * Ranks the fields by where their letters first appear in the format, taking the later of the
	 * lower- and upper-case first indexes, which is the only one present when just one case
	 * occurs. Missing minutes sort at length+1 and missing seconds at length+2, and missing hours
	 * stay -1 and sort first, so all three keys stay distinct. Example "mm:ss HH": minutes 0,
	 * seconds 3, hours 6, so minutes read group 0, seconds group 1 and hours group 2.
	 */
	protected TimeFieldsOrder getTimeFieldsOrder(final String shortTimeFormat) {
		final int lastHoursOccurence = shortTimeFormat.indexOf('h') > shortTimeFormat.indexOf('H') ? shortTimeFormat.indexOf('h') : shortTimeFormat.indexOf('H');
		int lastMinutesOccurence = shortTimeFormat.indexOf('M') > shortTimeFormat.indexOf('m') ? shortTimeFormat.indexOf('M') : shortTimeFormat.indexOf('m');
		int lastSecondsOccurence = shortTimeFormat.indexOf('S') > shortTimeFormat.indexOf('s') ? shortTimeFormat.indexOf('S') : shortTimeFormat.indexOf('s');
		final Map<Integer, TimeField> occurences = new HashMap<Integer, TimeField>(3);

		if (lastSecondsOccurence == -1) {
			lastSecondsOccurence = shortTimeFormat.length() + 2;
		}

		if (lastMinutesOccurence == -1) {
			lastMinutesOccurence = shortTimeFormat.length() + 1;
		}

		occurences.put(lastHoursOccurence, TimeField.hours);
		occurences.put(lastMinutesOccurence, TimeField.minutes);
		occurences.put(lastSecondsOccurence, TimeField.seconds);
		final int[] keys = new int[] { lastHoursOccurence, lastMinutesOccurence, lastSecondsOccurence };
		Arrays.sort(keys);
		final Map<TimeField, Integer> positions = new EnumMap<TimeField, Integer>(TimeField.class);
		for (int i = 0; i < keys.length; i++) {
			positions.put(occurences.get(keys[i]), i);
		}

		return new TimeFieldsOrder(positions.get(TimeField.hours),
				positions.get(TimeField.minutes),
				positions.get(TimeField.seconds));
	}

}
