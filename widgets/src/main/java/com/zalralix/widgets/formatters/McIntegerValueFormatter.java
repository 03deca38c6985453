/*
 * Converts between text and Integer GUI values for integer fields. Parsing trims the text, strips
 * the regional thousand separator and hands the rest to Integer.parseInt, turning any
 * NumberFormatException into McParseException. Formatting prints the valid value with
 * Integer.toString, and only the package-private three-argument form applies zero suppression.
 */
package com.zalralix.widgets.formatters;

import com.zalralix.api.MiRegionalSettings;
import com.zalralix.lib.client.eclipse.core.regionalsettings.McClientRegionalSettingsFactory;
import com.zalralix.util.McText;
import com.zalralix.util.MiText;
import com.zalralix.widgets.util.McFormatParameters;
import com.zalralix.widgets.util.MiFormatParameters;
import com.zalralix.widgets.values.McIntegerGuiValue;
import com.zalralix.widgets.values.MiGuiValue;

final class McIntegerValueFormatter implements MiValueFormatter<MiGuiValue<Integer>,Integer> {

  static final MiValueFormatter<MiGuiValue<Integer>,Integer> INTEGER_VALUE_FORMATTER = new McIntegerValueFormatter();

  public McIntegerValueFormatter(final MiRegionalSettings settings) {
    this.settings = settings;
  }

  public McIntegerValueFormatter() {
    settings = McClientRegionalSettingsFactory.getInstance().getRegionalSettings();
  }

  /**
   * This initializer runs before either constructor body, which then assigns the field again.
   */
  private MiRegionalSettings settings = McClientRegionalSettingsFactory.getInstance().getRegionalSettings();
  private static final MiText INVALID_INTEGER_ERROR_STRING = McText.text("Invalid integer");

  @edu.umd.cs.findbugs.annotations.SuppressWarnings("LEST")
  @Override
  public MiGuiValue<Integer> stringToValue(final String string) throws McParseException {
    if(string == null || string.isEmpty()) {
      return McIntegerGuiValue.EMPTY;
    }
    try {
      // The separator is removed wherever it occurs, so with '.' as separator " 1.234 " becomes
      // "1234", and so does "1.2.34".
      final String filteredString = string.trim().replaceAll(McValueFormatterUtil.escape(settings.getThousandSeparator()), "");
      // parseInt accepts an optional leading '-' or '+'; values beyond the int range, such as
      // 2147483648, throw and are reported as invalid.
      final int i = Integer.parseInt(filteredString);
      // The untrimmed original text is kept with the value.
      return new McIntegerGuiValue(i, string);
    }
    catch (final NumberFormatException e) {
      throw new McParseException (INVALID_INTEGER_ERROR_STRING,0);
    }

  }

  @Override
  public String valueToString(final MiGuiValue<Integer> value) {
    return valueToString(value, McFormatParameters.getDefault());
  }

  @Override
  public String valueToString(final MiGuiValue<Integer> intValue, final MiFormatParameters formatParameters) {
    // The output has no thousand separators and does not depend on the format parameters.
    if(intValue.getValidValue() != null) {
      return intValue.getValidValue().toString();
    }
    else {
      return "";
    }
  }

  String valueToString(final MiGuiValue<Integer> intValue, final boolean isEditMode,  final Boolean zeroSuppression ) {
    final Integer validValue = intValue.getValidValue();
    if(validValue != null) {
      // With zero suppression a valid 0 formats as empty, just like a missing value.
      if(zeroSuppression && validValue.intValue() == 0) {
        return "";
      }
      return intValue.getValidValue().toString();
    } else {
      return "";
    }
  }
}
