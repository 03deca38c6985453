/*
 * Restriction formatter for integer fields. It reuses the shared integer value formatter for the
 * operand text, builds McIntegerRestrictionGuiValue results and accepts every restriction operator
 * except ALL_MATCHES and PREFIX.
 */
package com.zalralix.widgets.formatters;

import com.zalralix.api.query.MeRestrictionOperator;
import com.zalralix.widgets.values.McIntegerRestrictionGuiValue;
import com.zalralix.widgets.values.MiGuiValue;
import com.zalralix.widgets.values.MiRestrictionGuiValue;

final class McIntegerRestrictionFormatter extends McAbstractRestrictionFormatter<MiRestrictionGuiValue<Integer>,MiValueFormatter<MiGuiValue<Integer>, Integer>, Integer> {
  /**
   * Built on the shared INTEGER_VALUE_FORMATTER, so both work with the regional settings obtained
   * at class initialization.
   */
  static final MiValueFormatter<MiRestrictionGuiValue<Integer>, Integer> INTEGER_RESTRICTION_FORMATTER =
      new McIntegerRestrictionFormatter(McIntegerValueFormatter.INTEGER_VALUE_FORMATTER);

  public McIntegerRestrictionFormatter(final MiValueFormatter<MiGuiValue<Integer>,Integer> valueFormatter) {
    super(valueFormatter);
  }

  @Override
  protected boolean allow(final MeRestrictionOperator operator) {
    // Only these two operators are refused; every other operator passes.
    if(operator == MeRestrictionOperator.ALL_MATCHES || operator == MeRestrictionOperator.PREFIX){
      return false;
    }
    return true;
  }

  @Override
  public McIntegerRestrictionGuiValue getRestrictionValue(final MiGuiValue<Integer> value1, final MiGuiValue<Integer> value2, final MeRestrictionOperator operator, final String editorValue) {
    return new McIntegerRestrictionGuiValue(value1, value2, operator, editorValue);
  }
}
