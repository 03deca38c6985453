/*
 * Maps popup values to their titles and back, keeping state between the two directions.
 * valueToString remembers the last valid popup value it formatted, and stringToValue returns a
 * copy of that remembered value instead of interpreting the text. Results therefore depend on the
 * order of calls on the same instance.
 */
package com.zalralix.widgets.formatters;

import com.zalralix.util.MiKey;
import com.zalralix.widgets.util.McFormatParameters;
import com.zalralix.widgets.util.MiFormatParameters;
import com.zalralix.widgets.values.McPopupGuiValue;
import com.zalralix.widgets.values.McPopupValue;
import com.zalralix.widgets.values.MiGuiValue;
import com.zalralix.widgets.values.MiPopupValue;

final class McPopupValueFormatter implements MiValueFormatter<MiGuiValue<MiPopupValue>,MiPopupValue> {

  private final McPopupGuiValue emptyPopUpValue;
  /**
   * Set only by valueToString and never cleared, so after one valid value has been shown, every
   * non-null text parses to a copy of it.
   */
  private MiPopupValue popupValue;

  McPopupValueFormatter(final MiKey typeName) {
    this.emptyPopUpValue = McPopupGuiValue.createEmptyValue(typeName);

  }

  @Override
  public MiGuiValue<MiPopupValue> stringToValue(final String string) throws McParseException {
    // The text content is never read; null text or no remembered value gives the empty value built
    // for the type name.
    if(string != null && popupValue != null) {
      return new McPopupGuiValue(McPopupValue.copy(popupValue));
    }
    return emptyPopUpValue;
  }

  @Override
  public String valueToString(final MiGuiValue<MiPopupValue> value) {
    return valueToString(value, McFormatParameters.getDefault());
  }

  @Override
  public String valueToString(final MiGuiValue<MiPopupValue> value, final MiFormatParameters formatParameters) {
    if(value.getValidValue() != null) {
      this.popupValue = value.getValidValue();
      return value.getValidValue().getTitle().asString();
    }
    return "";
  }
}
