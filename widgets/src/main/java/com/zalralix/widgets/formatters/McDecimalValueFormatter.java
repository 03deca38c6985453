/*
 * Parses user-entered decimal text into BigDecimal GUI values and formats them back, using the
 * separators, negative prefix and decimal count from the regional settings held by each instance.
 * stringToValue maps null or empty text to the empty value and hands everything else to
 * parseStringToValue. That method trims the text and rejects characters other than digits and the
 * three delimiters through a cached regex. It then rewrites a leading negative prefix to the
 * default-locale minus sign and lets parseBigDecimal build a fresh DecimalFormat through
 * McRealDecimalNumberFormat, precheck the text and require the parse to consume all of it.
 * Formatting builds a new DecimalFormat on each call, without grouping.
 */
package com.zalralix.widgets.formatters;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.zalralix.api.MiRegionalSettings;
import com.zalralix.lib.client.eclipse.core.regionalsettings.McClientRegionalSettingsFactory;
import com.zalralix.ui.messages.McUITexts;
import com.zalralix.util.MiText;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.widgets.util.McFormatParameters;
import com.zalralix.widgets.util.MiFormatParameters;
import com.zalralix.widgets.values.McDecimalGuiValue;
import com.zalralix.widgets.values.MiGuiValue;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.concurrent.ExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class McDecimalValueFormatter implements MiValueFormatter<MiGuiValue<BigDecimal>,BigDecimal>{
  /**
   * Shared by both rejection points in parseStringToValue, so a bad character and a failed parse
   * report the same message.
   */
  protected static final MiText INVALID_DECIMAL_VALUE_MESSAGE = McUITexts.realValueFormatterInvalidRealValueMessage();
  /**
   * The result of parsing a text to a decimal.
   * It is a container class to explicitly show that a valid BigDecimal might be missing in case of errors.
   */
  static final class MayBeDecimal {

    /** Tells whether a valid BigDecimal was parsed */
    final boolean parsed; // package access if needed
    /**
     * A failed result carries zero, never null, while a successful result can still hold null when
     * DecimalFormat.parse returns null; parseStringToValue therefore checks both fields.
     */
    final BigDecimal value; // package access if needed

    /**
     * A succesful parsing of a decimal.
     * @param value the parsed decimal
     */
    public MayBeDecimal(final BigDecimal value) {
      parsed = true;
      this.value = value;
    }

    /**
     * An erroneous parsing of a decimal.
     */
    public MayBeDecimal(){
      parsed = false;
      // Zero rather than null, so callers must test parsed before trusting value.
      value = BigDecimal.ZERO;
    }
  }

  /**
   * These three exceptions are raised by the McRealDecimalNumberFormat constructor when two
   * symbols coincide and could not be told apart; parseBigDecimal turns each of them into a failed
   * result.
   */
  private static class SameDecimalAndDigitGroupingException extends java.lang.Exception {}

  private static class SameDecimalAndMinusException extends java.lang.Exception {}

  private static class SameDigitGroupingAndMinusException extends java.lang.Exception {}

  /**
   * Wraps a DecimalFormat with a fixed count of fraction digits and a cap of 15 significant
   * digits; in this class it is built only by parseBigDecimal, which uses it for parsing.
   */
  private static final class McRealDecimalNumberFormat {

    private final DecimalFormat realFormat;

    DecimalFormat get() {
      return realFormat;
    }

    static final private int SIGNIFICANT_DIGIT_COUNT = 15;

    private McRealDecimalNumberFormat(final int decimals, final char decimalSymbol, final char digitGroupingSymbol)
        throws SameDecimalAndDigitGroupingException, SameDecimalAndMinusException,
        SameDigitGroupingAndMinusException {

      // The checks run in this order, so a decimal symbol equal to both other symbols reports the
      // grouping clash.
      if (decimalSymbol == digitGroupingSymbol) { throw new SameDecimalAndDigitGroupingException(); }

      // A fresh DecimalFormatSymbols holds the default locale's symbols; only its minus sign is
      // kept as is, and both separators are overwritten below.
      final DecimalFormatSymbols dfs = new DecimalFormatSymbols();

      final char minusSign = dfs.getMinusSign();

      if (decimalSymbol == minusSign) { throw new SameDecimalAndMinusException(); }

      if (digitGroupingSymbol == minusSign) { throw new SameDigitGroupingAndMinusException(); }

      dfs.setDecimalSeparator(decimalSymbol);
      dfs.setGroupingSeparator(digitGroupingSymbol);

      realFormat = new DecimalFormat();
      realFormat.setMinimumFractionDigits(decimals);
      realFormat.setMaximumFractionDigits(decimals);
      realFormat.setMinimumIntegerDigits(1);
      // The integer part gets the digits left over from 15: with 2 decimals at most 13 integer
      // digits, a limit that precheck reads back to reject longer integer parts.
      realFormat.setMaximumIntegerDigits(SIGNIFICANT_DIGIT_COUNT - decimals);
      realFormat.setDecimalFormatSymbols(dfs);
      realFormat.setDecimalSeparatorAlwaysShown(true);
      // Grouping is switched on only when the grouping character is a defined Unicode character,
      // so an undefined character turns grouping off entirely.
      realFormat.setGroupingUsed(Character.isDefined(digitGroupingSymbol));
    }

    /**
     * Creates a new instance of the a decimal number parser/formatter.
     *
     * @param decimals
     *          The maximum number of decimals.
     * @param decimalSymbol
     *          The decimal separator symbol.
     * @param digitGroupingSymbol
     *          The digit grouping (thousand) separator.
     * @return a new instance of the decimal format required
     * @throws SameDecimalAndDigitGroupingException
     *           if the decimal symbol and the digit
     *           grouping symbol are the same
     * @throws SameDecimalAndMinusException
     *           if the decimal symbol and the minus
     *           sign are the same
     * @throws SameDigitGroupingAndMinusException
     *           if the digit grouping symbol and the
     *           minus sign are the same
     */
    public static McRealDecimalNumberFormat create(final int decimals, final char decimalSymbol, final char digitGroupingSymbol)
        throws SameDecimalAndDigitGroupingException, SameDecimalAndMinusException,
        SameDigitGroupingAndMinusException {
      return new McRealDecimalNumberFormat(decimals, decimalSymbol, digitGroupingSymbol);
    }

    private static DecimalFormatSymbols getDecimalFormatSymbols(final NumberFormat form) {
      // Only a DecimalFormat exposes its symbols; for any other NumberFormat the null result makes
      // precheck return false.
      if (!(form instanceof DecimalFormat)) { return null; }
      final DecimalFormat df = (DecimalFormat) form;
      return df.getDecimalFormatSymbols();
    }

    /**
     *
     * Checks that the string only contains digits, the decimal symbol, the
     * digit grouping symbol and a leading minus sign, and that the number of
     * integer digits does not exceed the maximum of the format.
     *
     * @param s
     *          The string
     * @param form
     *          The format providing the separators and the maximum number of integer digits
     * @return true if this decimal seems parsable with this decimal format.
     */
    public static boolean precheck(final String s, final NumberFormat form) {

      final DecimalFormatSymbols dfs = getDecimalFormatSymbols(form);
      if (dfs == null) { return false; }
      final char decimalSep = dfs.getDecimalSeparator();
      final char groupingSep = dfs.getGroupingSeparator();
      final char minusSign = dfs.getMinusSign();
      final int integerDigits = form.getMaximumIntegerDigits();
      boolean seenDecimalSep = false;
      final int len = s.length();
      int digitCount = 0;
      char c;
      for (int i = 0; i < len; i++) {
        c = s.charAt(i);
        // A minus sign passes only at index 0, so "-5" passes while "5-" and "--5" fail.
        if (c == minusSign) {
          if (i != 0) { return false; }
        }
        else if (!((c == decimalSep) || (Character.isDefined(groupingSep) && (c == groupingSep)) || Character.isDigit(c))) { return false; }
        else {
          if (c == decimalSep) {
            seenDecimalSep = true;
          }
          // Only digits before the first decimal separator count toward the limit; grouping
          // characters and fraction digits do not, so with a 13-digit limit "1,234,567,890,123.5"
          // passes and a fourteenth integer digit fails.
          if (!seenDecimalSep && Character.isDigit(c)) {
            digitCount++;
          }
          if (digitCount > integerDigits) { return false; }
        }
      }
      // Passing does not make the text a number: with '.' as decimal separator, "1.2.3" gets
      // through here and is rejected only by the consumption check in parseBigDecimal.
      return true;
    }

  }

  /**
   * Shared instance holding the regional settings object obtained at class initialization.
   */
  static final MiValueFormatter<MiGuiValue<BigDecimal>,BigDecimal> DECIMAL_VALUE_FORMATTER = new McDecimalValueFormatter();

  public McDecimalValueFormatter(final MiRegionalSettings settings) {
      // Replaces the value already set by the field initializer of osRegionalSettings, because
      // field initializers run before the constructor body.
      osRegionalSettings = settings;
  }

  public McDecimalValueFormatter() {
    this(McClientRegionalSettingsFactory.getInstance().getRegionalSettings());
  }

  @Override
  public MiGuiValue<BigDecimal> stringToValue(final String possibleNumber) throws McParseException {
    // Only null and the zero-length string count as empty; whitespace-only text goes on to parsing
    // and fails there.
    if(possibleNumber == null || possibleNumber.isEmpty()) {
      return McDecimalGuiValue.EMPTY;
    }
    final BigDecimal decimalValue = parseStringToValue(possibleNumber);
    // The original, untrimmed text is kept alongside the parsed value.
    return new McDecimalGuiValue(decimalValue, possibleNumber);
  }
  /**
   * Reports failure through the result instead of throwing: a symbol clash, a precheck rejection
   * or a partial parse each yields a failed MayBeDecimal. A new format is built per call, so calls
   * share no DecimalFormat state.
   */
  static MayBeDecimal parseBigDecimal(final String numberString, final int numberOfDecimals, final char
      decimalSeparator, final char thousandSeparator) {

    MayBeDecimal result = null;

    try {

      final DecimalFormat decimalFormat = McRealDecimalNumberFormat.create(numberOfDecimals, decimalSeparator, thousandSeparator).get();

      // Makes parse return a BigDecimal, so the cast below holds and no digits are lost to double
      // precision.
      decimalFormat.setParseBigDecimal(true);

      if (McRealDecimalNumberFormat.precheck(numberString, decimalFormat)) {
        final ParsePosition parsePosition = new ParsePosition(0);
        final BigDecimal decimal = (BigDecimal) decimalFormat.parse(numberString, parsePosition);
        // The parse may stop early, and any unread character fails the whole text: with '.' as
        // decimal separator, "1.2.3" parses "1.2" and stops at index 3, short of length 5.
        if (parsePosition.getIndex() < numberString.length()) {
          result = new MayBeDecimal();
        }
        else {
          result = new MayBeDecimal(decimal);
        }

      }
      else {
        result = new MayBeDecimal();
      }

    }
    catch (final SameDecimalAndDigitGroupingException e) {
      result = new MayBeDecimal();
    }
    catch (final SameDecimalAndMinusException e) {
      result = new MayBeDecimal();
    }
    catch (final SameDigitGroupingAndMinusException e) {
      result = new MayBeDecimal();
    }

    return result;
  }

  private int getNumberOfDecimals() {
    return osRegionalSettings.getNumberOfDecimals();
  }

  private BigDecimal parseStringToValue(final String possibleNumber) throws McParseException {
    final String trimmedString = possibleNumber.trim();
    // Only the first character of the configured negative prefix is used, both in the character
    // check and in the rewrite below.
    final char negativePrefix = osRegionalSettings.getNegativePrefix().charAt(0);
    final char thousandSeparator = osRegionalSettings.getThousandSeparator();
    final char decimalSeparator = osRegionalSettings.getDecimalSeparator();

    // reject any character other than digits and the number delimiters before parsing
    if(!validCharactersForDecimalValue(trimmedString, assembleNumberDelimitersIntoString(thousandSeparator, negativePrefix, decimalSeparator))){
      throw new McParseException(INVALID_DECIMAL_VALUE_MESSAGE,0);
    }

    // The format parses with the default-locale minus sign, so a leading configured prefix is mapped to it.
    final String numberText = !trimmedString.isEmpty() && trimmedString.charAt(0) == negativePrefix
        ? new DecimalFormatSymbols().getMinusSign() + trimmedString.substring(1) : trimmedString;
    final MayBeDecimal parsed = parseBigDecimal(numberText, getNumberOfDecimals(), decimalSeparator, thousandSeparator);
    // Both checks are needed: whitespace-only input trims to "", passes the character check and
    // precheck, and parse returns null at index 0, which counts as fully consumed, so the result
    // is marked parsed but holds null.
    if(parsed.parsed && parsed.value != null){
      return parsed.value;
    }
    else{
      throw new McParseException(INVALID_DECIMAL_VALUE_MESSAGE,0);
    }
  }

  /**
   * Each delimiter is escaped through McValueFormatterUtil.escape so it can sit inside the regex
   * character class built by the cache loader; the order thousand, decimal, prefix also fixes the
   * cache key.
   */
  private String assembleNumberDelimitersIntoString(final char thousandSeparator, final char negativePrefix, final char decimalSeparator) {
    final String thousandSeparatorEscaped = McValueFormatterUtil.escape(thousandSeparator);
    final String negativePrefixEscaped = McValueFormatterUtil.escape(negativePrefix);
    final String decimalSeparatorEscaped = McValueFormatterUtil.escape(decimalSeparator);
    final String concatEscapedSeparators = thousandSeparatorEscaped + decimalSeparatorEscaped + negativePrefixEscaped;
    return concatEscapedSeparators;
  }

  /**
   * A single character that is neither a digit nor a delimiter anywhere in the text makes it
   * invalid, and an empty string is valid.
   */
  boolean validCharactersForDecimalValue(final String string, final String delimiters) {
    final Pattern datePattern = getDelimiterSpecificPattern(delimiters);
    final Matcher matcher = datePattern.matcher(string);
    final boolean errorCharacterIsFound = matcher.find();
    return !errorCharacterIsFound;
  }

  /**
   * Unbounded cache of compiled patterns keyed by the escaped delimiter string, so each distinct
   * combination of settings compiles its pattern once and then shares it across instances and
   * threads.
   */
  private static final LoadingCache<String,Pattern> DELIMITER_PATTERNS = CacheBuilder.newBuilder().build(
      new CacheLoader<String, Pattern>() {
        @Override
        public Pattern load(final String delimiters) throws Exception {
          // Builds a negated class: for delimiters D the pattern is [^\dD], matching any character
          // outside the digits and D.
          return Pattern.compile(new StringBuilder("[^\\d").append(delimiters).append("]").toString());
        }
      });

  private static Pattern getDelimiterSpecificPattern(final String delimiters) {
    try {
      return DELIMITER_PATTERNS.get(delimiters);
    }
    catch (final ExecutionException e) {
      // The loader's own exception is unwrapped from ExecutionException and rethrown through
      // McError.create.
      throw McError.create(e.getCause());
    }
  }

  @Override
  public String valueToString(final MiGuiValue<BigDecimal> value) {
    return valueToString(value, McFormatParameters.getDefault());
  }

  @Override
  public String valueToString(final MiGuiValue<BigDecimal> value, final MiFormatParameters formatParameters) {
    // Edit mode and zero suppression come from the parameters; the one-argument form passes the
    // default parameters.
    return valueToString(value, formatParameters.isEditMode(), formatParameters.isZeroSuppression());
  }

  String valueToString(final MiGuiValue<BigDecimal> value, final boolean isEditMode,  final Boolean zeroSuppression ) {
    final BigDecimal validValue = value.getValidValue();
    if(validValue != null) {
      // Zero is tested with compareTo, so 0 and 0.00 are both suppressed whatever their scale.
      if(zeroSuppression && isZero(validValue)) {
        return "";
      }
      final DecimalFormat formatter = getDecimalFormatter(isEditMode);
      // Example with two decimals, ',' as separator and "-" as negative prefix: -1234.5 becomes
      // "-1234,50".
      return formatter.format(validValue);
    } else {
      // A missing valid value formats as empty whatever the parameters.
      return "";
    }
  }

  private DecimalFormat getDecimalFormatter(final boolean isEditMode) {
    return createDecimalFormatter(isEditMode,osRegionalSettings);
  }

  private boolean isZero(final BigDecimal value) {
    if (value.compareTo(BigDecimal.ZERO) == 0) {
      return true;
    }
    return false;
  }

  /**
   * Starts from the default-locale instance and overrides only the decimal separator, grouping,
   * fraction digits and negative prefix; other properties such as rounding keep their defaults.
   */
  private DecimalFormat createDecimalFormatter(final boolean editMode, final MiRegionalSettings regionalSettings) {
    final DecimalFormatSymbols dfs = new DecimalFormatSymbols();
    dfs.setDecimalSeparator(regionalSettings.getDecimalSeparator());
    final DecimalFormat decFormat = (DecimalFormat) DecimalFormat.getInstance();
    decFormat.setDecimalFormatSymbols(dfs);
    final int numberOfDecimals = regionalSettings.getNumberOfDecimals();
    // Grouping is off, so formatted text never contains the thousand separator, although parsing
    // accepts it.
    decFormat.setGroupingUsed(false);
    decFormat.setMaximumFractionDigits(numberOfDecimals);
    decFormat.setMinimumFractionDigits(numberOfDecimals);
    decFormat.setNegativePrefix(osRegionalSettings.getNegativePrefix());
    return decFormat;
  }

  /**
   * This initializer runs for every instance before either constructor body replaces the value.
   */
  private MiRegionalSettings osRegionalSettings = McClientRegionalSettingsFactory.getInstance().getRegionalSettings();

  char getDecimalSeparator() {
    return osRegionalSettings.getDecimalSeparator();
  }
}
