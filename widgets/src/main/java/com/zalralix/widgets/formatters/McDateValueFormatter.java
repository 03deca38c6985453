/*
 * Parses typed date text into a calendar value and formats calendar values back to text, using the
 * short date format from the regional settings. Parsing trims the input and rejects any character
 * other than digits, spaces, dots, hyphens and slashes. It then pulls out the number groups, first
 * splitting a single long digit run into day, month and year pieces. The count of groups decides
 * which fields come from the input: one gives the day, two give day and month in the order the
 * format puts them, and three give all fields, while missing fields fall back to the current month
 * and year. Two-digit years are widened, then the date must have a real day and month and lie
 * strictly between 1800 and 2500; formatting turns a leading run of day letters into
 * SimpleDateFormat weekday letters, or strips it in edit mode.
 */
package com.zalralix.widgets.formatters;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.zalralix.api.MiRegionalSettings;
import com.zalralix.lib.client.eclipse.core.regionalsettings.McClientRegionalSettingsFactory;
import com.zalralix.util.McText;
import com.zalralix.util.MiText;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.widgets.util.McFormatParameters;
import com.zalralix.widgets.util.MiFormatParameters;
import com.zalralix.widgets.values.McDateGuiValue;
import com.zalralix.widgets.values.MiGuiValue;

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

import org.eclipse.core.runtime.Platform;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class McDateValueFormatter implements MiValueFormatter<MiGuiValue<Calendar>, Calendar> {

	/**
	 * Shared instance whose regional settings are fetched from the client factory when the class
	 * is initialized.
	 */
	static final MiValueFormatter<MiGuiValue<Calendar>, Calendar> DATE_VALUE_FORMATTER = new McDateValueFormatter();

	private static final Logger logger = LoggerFactory.getLogger(McDateValueFormatter.class);

	/**
	 * Keys that let getDateFieldsOrder map a letter's position in the format back to the field it
	 * marks.
	 */
	private enum DateField {
		day, // NOPMD
		month, // NOPMD
		year // NOPMD
	}

	/**
	 * Parse error messages, each thrown inside a McParseException with position 0.
	 */
	private final MiText missingNumbersErrorString = McText.text("A number must be specified in the date");
	private final MiText toManyNumbersErrorString = McText.text("To many groups of numbers found in the date");
	private final MiText invalidDateValue = McText.text("Invalid date value");
	private final MiText invalidDateYearValue = McText.text("Invalid date year value");
	/**
	 * Source of the short date format and locale, for both parsing and formatting.
	 */
	private final MiRegionalSettings settings;

	/**
	 * Exclusive bounds: a parsed date must be after 1 Jan 1800 and before 1 Jan 2500, so those two
	 * days are themselves rejected.
	 */
	private static final Calendar FIRST_YEAR = new GregorianCalendar(1800, 0, 1);
	private static final Calendar LAST_YEAR = new GregorianCalendar(2500, 0, 1);

	/**
	 * Uses the current zero-based month, the current year and the settings' short date format as
	 * the defaults.
	 */
	@Override
	@edu.umd.cs.findbugs.annotations.SuppressWarnings("LEST")
	public MiGuiValue<Calendar> stringToValue(final String string) throws McParseException {
		final int month = getCurrentMonth();
		final int yearMaybe = getCurrentYear();
		final String dayMonthAndSeperator = settings.getShortDateFormat();

		return stringToValue(string, yearMaybe, month, dayMonthAndSeperator);
	}

	/**
	 * Returns EMPTY for null or blank input, otherwise a McDateGuiValue holding the calendar and
	 * the untrimmed input. currentMonth is zero-based, while typed months are one-based. With
	 * dd.MM.yyyy, "1503" is one group, so it is split to "15 03", giving day 15 and month index 2
	 * in currentYear.
	 */
	protected MiGuiValue<Calendar> stringToValue(final String string, int currentYear, int currentMonth, final String dateFormat)
			throws McParseException {
		if (string == null) {
			return McDateGuiValue.EMPTY;
		}

		String inputDateString = string.trim();
		if (inputDateString.isEmpty()) {
			return McDateGuiValue.EMPTY;
		}

		// Every branch that doesn't throw sets the day; month and year keep the caller's defaults
		// unless the input supplies them.
		int day = 0;
		int month = currentMonth;
		int year = currentYear;

		//extract numbers
		int[] extractNumbers = parseNumbersFromDateString(inputDateString);
		// A lone number of at least 3 with three or more digits is read as a date typed without
		// separators, then split and scanned again.
		if (isTheFirstGroupLongAnouthToBeFirstPartOfDate(extractNumbers, inputDateString, getDateFieldsOrder(dateFormat))) {
			inputDateString = parseSeparatorLessDate(inputDateString, getDateFieldsOrder(dateFormat));
			extractNumbers = parseNumbersFromDateString(inputDateString);
		}

		//set the date value accordning to the numbers found.
		switch (extractNumbers.length) {
			case 0:
				throw new McParseException(missingNumbersErrorString, 0);
			// One number sets only the day.
			case 1:
				day = extractNumbers[0];
				break;
			// Two numbers give day and month in the format's order; the month is shifted to
			// zero-based.
			case 2:
				DayMonthPair daymonth = getDayAndMonthAccordingToLocale(extractNumbers, dateFormat);
				day = daymonth.day;
				month = daymonth.month - 1;
				break;
			// Each field is read at the index of its rank in the format, e.g. MM/dd/yyyy with
			// 3/15/2024 gives month 3, day 15, year 2024.
			case 3:
				DateFieldsOrder position = getDateFieldsOrder(dateFormat);

				final int zeroBasedCalendarShift = 1;

				day = extractNumbers[position.dayPosition];
				month = extractNumbers[position.monthPosition] - zeroBasedCalendarShift;
				year = extractNumbers[position.yearPosition];
				break;
			default:
				throw new McParseException(toManyNumbersErrorString, 0);
		}

		//validate date values
		year = convert2DigitYearTo4Digit(year, month, day);
		//validate
		final Calendar cal = new GregorianCalendar(year, month, day);
		// checkDayAndMonth catches values the lenient constructor would roll over, such as 31
		// February. Both that failure and an out-of-range year are reported as
		// invalidDateYearValue.
		if (checkDayAndMonth(year, month, day) && cal.after(FIRST_YEAR) && cal.before(LAST_YEAR)) {
			return new McDateGuiValue(cal, string);
		}
		else {
			throw new McParseException(invalidDateYearValue, 0);
		}
	}

	/**
	 * Digits are counted after removing every non-digit, so "150324" qualifies while "12" stays a
	 * plain day.
	 */
	private boolean isTheFirstGroupLongAnouthToBeFirstPartOfDate(final int[] extractNumbers, final String inputDateString,
			final DateFieldsOrder dateFieldsOrder) {

		final int oneElementInDateGroup = 1;
		final int maxLengthDayOrMonth = 3;
		if ((extractNumbers.length == oneElementInDateGroup) && extractNumbers[0] >= maxLengthDayOrMonth && inputDateString.replaceAll("\\D", "").length() >= maxLengthDayOrMonth) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Splits 3 to 8 characters into up to three space-separated pieces sized by the field order,
	 * and returns other lengths unchanged. With yyyy-MM-dd, "20240315" becomes "2024 03 15"; with
	 * dd.MM.yyyy, "150324" becomes "15 03 24" and "103" becomes "1 03", the trim dropping the
	 * separator left by an empty third piece.
	 */
	protected String parseSeparatorLessDate(final String inputDateString, final DateFieldsOrder dateFieldsOrder) {
		final int maxLengthDayOrMonth = 3;
		String dateWithSeparators = inputDateString;
		int secondElementLength = getSecondElementLength(inputDateString, dateFieldsOrder);
		final int maxDateLengthWithoutSpaces = 8;
		if (inputDateString.length() >= maxLengthDayOrMonth && inputDateString.length() <= maxDateLengthWithoutSpaces) {
			StringBuilder sb = new StringBuilder(maxDateLengthWithoutSpaces);
			int firstElementLength = getFirstElementLength(inputDateString, dateFieldsOrder);
			sb.append(inputDateString.substring(0, firstElementLength));
			sb.append(" ");
			int startOfThirdElement = firstElementLength + secondElementLength;
			sb.append(inputDateString.substring(firstElementLength, startOfThirdElement));
			sb.append(" ");
			sb.append(inputDateString.substring(startOfThirdElement));

			dateWithSeparators = sb.toString().trim();
		}
		return dateWithSeparators;
	}

	/**
	 * For 3 to 6 characters an odd length gives a one-digit leading field and an even length a
	 * two-digit one. With the year first, 7 or 8 characters give a four-digit year; otherwise the
	 * odd/even rule applies again, so "1532024" starts with a one-digit day.
	 */
	private int getFirstElementLength(final String inputDateString, final DateFieldsOrder dateFieldsOrder) {
		final int maxDateWithTwoDigitYear = 6;
		final int minDateWithTwoDigitYear = 3;

		if (inputDateString.length() >= minDateWithTwoDigitYear && inputDateString.length() <= maxDateWithTwoDigitYear) {
			if (inputDateString.length() % 2 != 0) {
				return 1;
			}
			else {
				return 2;
			}
		}
		if (isYearOnTheFirstPlace(dateFieldsOrder)) {
			final int maxDateLengthWithoutSpaces = 8;
			final int lengthOfDateWithFourDigitYearAtTheEnd = 7;
			boolean fourDigitYear = inputDateString.length() >= lengthOfDateWithFourDigitYearAtTheEnd
					&& inputDateString.length() <= maxDateLengthWithoutSpaces;
			return fourDigitYear ? FOUR_DIGIT : TWO_DIGIT;
		}
		else {
			if (inputDateString.length() % 2 != 0) {
				return 1;
			}
			else {
				return 2;
			}
		}
	}

	private boolean isYearOnTheFirstPlace(final DateFieldsOrder dateFieldsOrder) {
		if (dateFieldsOrder.yearPosition == 0) {
			return true;
		}

		return false;
	}

	/**
	 * The middle piece is two characters unless the year sits in the middle of the format, where 5
	 * or 6 characters give a two-digit year and 7 or 8 a four-digit one.
	 */
	private int getSecondElementLength(final String inputDateString, final DateFieldsOrder dateFieldsOrder) {
		final int lengOfDateWithFourDigitYearAtTheEnd = 7;
		final int maxDateLengthWithoutSpaces = 8;
		final int dateLengthWhereYearShouldBePresented = 5;
		if (isYearOnTheSecondPosition(dateFieldsOrder)
				&& inputDateString.length() >= dateLengthWhereYearShouldBePresented
				&& inputDateString.length() <= maxDateLengthWithoutSpaces) {
			boolean fourDigitYear = inputDateString.length() >= lengOfDateWithFourDigitYearAtTheEnd
					&& inputDateString.length() <= maxDateLengthWithoutSpaces;
			return fourDigitYear ? FOUR_DIGIT : TWO_DIGIT;
		}

		return 2;
	}

	private boolean isYearOnTheSecondPosition(final DateFieldsOrder dateFieldsOrder) {
		if (dateFieldsOrder.yearPosition == 1) {
			return true;
		}

		return false;
	}

	/**
	 * Year widening: values below 100 count as two-digit, those up to 40 get 2000 added and larger
	 * ones 1900.
	 */
	private static final int ONE_HUNDRED = 100;
	private static final int XX = 1900;
	private static final int XXI = 2000;
	private static final int DEMARK_YEAR = 40;
	private static final int TWO_DIGIT = 2;
	private static final int FOUR_DIGIT = 4;

	/**
	 * Takes a zero-based month and adds the century on a lenient calendar. It then turns leniency
	 * off before reading the year, so an impossible day or month can raise
	 * IllegalArgumentException, rethrown as McParseException with invalidDateValue. For example,
	 * 24 becomes 2024, 85 becomes 1985, and years of 100 or more come back unchanged.
	 */
	int convert2DigitYearTo4Digit(int year, final int month, final int day)
			throws McParseException {
		try {
			final Calendar cal = new GregorianCalendar(year, month, day);
			cal.setLenient(true);
			if (year < ONE_HUNDRED) {
				// two-digit years map to the range 1941 to 2040
				if (year <= DEMARK_YEAR) {
					cal.add(Calendar.YEAR, XXI); //// NOPMD - for calender field -> only valid with Calendar.YEAR
				}
				else {
					cal.add(Calendar.YEAR, XX); //// NOPMD - for calender field -> only valid with Calendar.YEAR
				}
			}
			cal.setLenient(false);
			return cal.get(Calendar.YEAR);
		}
		catch (IllegalArgumentException iae) {
			if (logger.isDebugEnabled()) {
				logger.debug("ParseException in date {}", invalidDateValue.asString());
			}
			final McParseException parseException = new McParseException(invalidDateValue, 0);
			parseException.initCause(iae);
			throw parseException;
		}
	}

	/**
	 * Returns false instead of throwing for an out-of-range day or month, e.g. day 29 of month
	 * index 1 in 2023.
	 */
	boolean checkDayAndMonth(final int year, final int month, final int day) {
		boolean result = true;
		final Calendar cal = new GregorianCalendar(year, month, day);
		cal.setLenient(false);
		try {
			// a non-lenient calendar throws on an invalid day or month when the fields are read
			cal.get(Calendar.DAY_OF_MONTH);
			cal.get(Calendar.MONTH);
		}
		catch (IllegalArgumentException iae) {
			result = false;
		}
		return result;
	}

	/**
	 * Splitting on word characters leaves the punctuation runs between format letters, and the
	 * last non-empty run wins. So "dd.MM.yyyy" yields "." and a format without separators yields
	 * an empty string.
	 */
	protected String calculateDateDelimiter(final String shortdate) {
		String[] splitString = shortdate.split("\\w");
		String delimiter = "";

		for (int i = 0; i < splitString.length; i++) {
			String part = splitString[i];
			if (!"".equals(part)) {
				delimiter = splitString[i] ;
			}
		}
		return delimiter ;
	}

	/**
	 * Uses the first two numbers; the month in the result is still one-based.
	 */
	protected DayMonthPair getDayAndMonthAccordingToLocale(final int[] extractNumbers, final String shortDateFormat) {
		final int first = extractNumbers[0];
		final int second = extractNumbers[1];
		final DayMonthPair resultPare;
		if (isDayFirst(shortDateFormat)) {
			resultPare = new DayMonthPair(first, second);
		}
		else {
			resultPare = new DayMonthPair(second, first);
		}
		return resultPare;
	}

	/**
	 * True when the day letters precede the month letters, as in dd.MM.yyyy but not MM/dd/yyyy.
	 */
	protected boolean isDayFirst(final String shortDateFormat) {
		final DateFieldsOrder position = getDateFieldsOrder(shortDateFormat);
		final int day = position.dayPosition;
		final int month = position.monthPosition;
		if (day < month) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Ranks day, month and year 0 to 2 by first occurrence, taking the larger index of the lower-
	 * and upper-case letter so an absent case (-1) loses. For dd.MM.yyyy the indexes 0, 3 and 6
	 * give day 0, month 1, year 2. All three fields must appear: two absent fields share -1, one
	 * overwrites the other in the map, and intValue() then throws NullPointerException.
	 */
	protected DateFieldsOrder getDateFieldsOrder(final String shortDateFormat) {
		//('d','m', 'y', 'D', 'M', 'Y')
		//Search for first occurence of the characters in format d,m,y == d,m,y = dd/mm/yyyy

		final int lastDayOccurence = (shortDateFormat.indexOf('d') > shortDateFormat.indexOf('D')) ? shortDateFormat.indexOf('d') : shortDateFormat.indexOf('D');
		final int lastMonthOccurence = (shortDateFormat.indexOf('m') > shortDateFormat.indexOf('M')) ? shortDateFormat.indexOf('m') : shortDateFormat.indexOf('M');
		final int lastYearOccurence = (shortDateFormat.indexOf('y') > shortDateFormat.indexOf('Y')) ? shortDateFormat.indexOf('y') : shortDateFormat.indexOf('Y');

		Map<Integer, DateField> occurences = new HashMap<Integer, McDateValueFormatter.DateField>(3);
		occurences.put(lastDayOccurence, DateField.day);
		occurences.put(lastMonthOccurence, DateField.month);
		occurences.put(lastYearOccurence, DateField.year);

		int[] keys = new int[] {
				lastDayOccurence,
				lastMonthOccurence,
				lastYearOccurence
		};
		Arrays.sort(keys);
		Map<DateField, Integer> fieldPositions = new EnumMap<DateField, Integer>(DateField.class);
		for (int i = 0; i < keys.length; i++) {
			fieldPositions.put(occurences.get(keys[i]), i);
		}
		return new DateFieldsOrder(fieldPositions.get(DateField.day).intValue(), fieldPositions.get(DateField.month).intValue(), fieldPositions.get(DateField.year).intValue());
	}

	/**
	 * Zero-based rank of each field in the format, used directly as an index into the extracted
	 * numbers.
	 */
	protected static class DateFieldsOrder {

		int dayPosition;
		int monthPosition;
		int yearPosition;

		public DateFieldsOrder(final int dayPosition, final int monthPosition, final int yearPosition) {
			this.dayPosition = dayPosition;
			this.monthPosition = monthPosition;
			this.yearPosition = yearPosition;
		}
	}

	/**
	 * Day and one-based month as read from two typed numbers.
	 */
	public static class DayMonthPair {

		int day;
		int month;

		public DayMonthPair(final int day, final int month) {
			this.day = day;
			this.month = month;
		}

	}

	/**
	 * Number extraction runs only after the character check passes; the caller acts on how many
	 * numbers come back.
	 */
	protected int[] parseNumbersFromDateString(final String inputDateString)
			throws McParseException {
		if (onlyAllowedCharacterForDate(inputDateString)) {
			int[] extractNumbers = McValueFormatterUtil.extractNumbers(inputDateString, invalidDateValue);
			return extractNumbers;
		}
		throw new McParseException(invalidDateValue, 0);
	}

	/**
	 * Matches any single disallowed character, so one find() hit rejects the input.
	 */
	private static final Pattern DATE_PATTERN = Pattern.compile("[^\\d .\\-/]");

	protected boolean onlyAllowedCharacterForDate(final String inputDateString) {
		final Matcher DatePatternMatcher = DATE_PATTERN.matcher(inputDateString);
		final boolean errorCharacterIsFound = DatePatternMatcher.find();
		return !errorCharacterIsFound;
	}

	@Override
	public String valueToString(final MiGuiValue<Calendar> value) {
		return valueToString(value, McFormatParameters.getDefault());
	}

	/**
	 * Returns an empty string when no valid calendar is held. Edit mode drops the leading weekday
	 * part; otherwise the short format is converted to SimpleDateFormat letters, with a new
	 * formatter built per call.
	 */
	@Override
	public String valueToString(final MiGuiValue<Calendar> value, MiFormatParameters formatParameters) {
		final Calendar cal = value.getValidValue();
		if (cal != null) {
			if (formatParameters.isEditMode()) {
				return formatDateInEditMode(cal);
			}
			else {
				return new SimpleDateFormat(convertDateFormatToJava(settings.getShortDateFormat()), settings.getLocale()).format(cal.getTime());
			}
		}
		else {
			return "";
		}
	}

	private String formatDateInEditMode(final Calendar cal) {
		return new SimpleDateFormat(dateFormatWithoutLongDay(), settings.getLocale()).format(cal.getTime()) ;
	}

	/**
	 * Strips a leading run of three or more day letters followed by a space or ". ". The prefix
	 * group is optional, so find() always succeeds and group 3 holds the rest; on win32 "dddd
	 * dd/MM/yyyy" becomes "dd/MM/yyyy".
	 */
	private String dateFormatWithoutLongDay() {
		String dateFormat = settings.getShortDateFormat();
		Pattern dateFormatPattern = getDayFormatPattern(getDayFormat());
		Matcher matcher = dateFormatPattern.matcher(dateFormat);
		return matcher.find() ? matcher.group(3) : dateFormat;
	}

	/**
	 * One compiled pattern per day letter, with no size limit or expiry set; the letter is
	 * inserted into the regex as is.
	 */
	private static final LoadingCache<String, Pattern> DAY_FORMAT_PATTERNS = CacheBuilder.newBuilder().build(new CacheLoader<String, Pattern>() {

				@Override
				public Pattern load(String dayFormat) throws Exception {
					return Pattern.compile(new StringBuilder("\\A(").append(dayFormat).append("{3,}( |\\. ))?(.*)").toString());
				}

			});

	/**
	 * Rethrows the result of McError.create for the loader's underlying cause.
	 */
	private static Pattern getDayFormatPattern(String dayFormat) {
		try {
			return DAY_FORMAT_PATTERNS.get(dayFormat);
		}
		catch (ExecutionException e) {
			throw McError.create(e.getCause());
		}
	}

	/**
	 * Letter whose leading run edit mode strips: "d" when the Eclipse platform reports win32, "E"
	 * otherwise.
	 */
	private static String getDayFormat() {
		return "win32".equals(Platform.getOS()) ? "d" : "E";
	}

	private final static Pattern DAY_SEQUENCE_PATTERN = Pattern.compile("\\Ad{3,}");

	/**
	 * Rewrites a leading run of three or more 'd' as the same number of 'E', SimpleDateFormat's
	 * weekday letter, so "dddd, dd.MM.yyyy" becomes "EEEE, dd.MM.yyyy". Later d runs stay, as the
	 * pattern is anchored at the start.
	 */
	String convertDateFormatToJava(final String dateFormat) {
		Matcher matcher = DAY_SEQUENCE_PATTERN.matcher(dateFormat);

		if (matcher.find()) {
			String replacement = createEString(matcher.group(0).length());
			matcher.reset();
			return matcher.replaceAll(replacement);
		}
		else {
			return dateFormat;
		}
	}

	private String createEString(final int length) {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < length; i++) {
			buffer.append("E");
		}
		return buffer.toString();
	}

	/**
	 * Treats shortFormat as a SimpleDateFormat pattern directly, without letter conversion.
	 */
	public String valueToString(final MiGuiValue<Calendar> value, final String shortFormat) {
		final Calendar cal = value.getValidValue();
		if (cal != null) {
			SimpleDateFormat sdf = new SimpleDateFormat(shortFormat, settings.getLocale());
			return sdf.format(cal.getTime());
		}
		else {
			return "";
		}
	}

	/**
	 * Current year and zero-based month in the default time zone, used as parse defaults.
	 */
	static int getCurrentYear() {
		return new GregorianCalendar().get(Calendar.YEAR);
	}

	static int getCurrentMonth() {
		return new GregorianCalendar().get(Calendar.MONTH);
	}

	public McDateValueFormatter(MiRegionalSettings settings) {
		this.settings = settings;
	}

	public McDateValueFormatter() {
		this(McClientRegionalSettingsFactory.getInstance().getRegionalSettings());
	}

}
