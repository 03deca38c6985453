/*
 * Restriction formatter for popup fields. It delegates operand text to the given popup value
 * formatter, builds McPopupRestrictionGuiValue results and permits only the BETWEEN and OR
 * operators.
 */
package com.zalralix.widgets.formatters;

import com.zalralix.api.query.MeRestrictionOperator;
import com.zalralix.widgets.values.McPopupRestrictionGuiValue;
import com.zalralix.widgets.values.MiGuiValue;
import com.zalralix.widgets.values.MiPopupValue;
import com.zalralix.widgets.values.MiRestrictionGuiValue;

final class McPopupRestrictionFormatter extends McAbstractRestrictionFormatter<MiRestrictionGuiValue<MiPopupValue>, MiValueFormatter<MiGuiValue<MiPopupValue>, MiPopupValue>,MiPopupValue> {

  public McPopupRestrictionFormatter(final MiValueFormatter<MiGuiValue<MiPopupValue>, MiPopupValue> valueFormatter) {
    super(valueFormatter);
  }

  @Override
  protected boolean allow(final MeRestrictionOperator operator) {
    // Works as an allow list: any other operator, including those the integer restriction
    // formatter accepts, is refused.
    if(operator == MeRestrictionOperator.BETWEEN || operator == MeRestrictionOperator.OR){
      return true;
    }else{
      return false;
    }
  }

  @Override
  public McPopupRestrictionGuiValue getRestrictionValue(final MiGuiValue<MiPopupValue> value1, final MiGuiValue<MiPopupValue> value2, final MeRestrictionOperator operator, final String editorValue) {
    return new McPopupRestrictionGuiValue(value1, value2, operator, editorValue);
  }

}
