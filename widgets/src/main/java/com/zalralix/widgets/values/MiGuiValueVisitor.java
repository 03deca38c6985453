/*
 * Double-dispatch visitor over the GUI value types: each concrete value's accept calls its own
 * method here and passes itself, so a caller gets a typed result per value kind without instanceof
 * chains. Plain values and their restriction variants have separate methods, so a new value type
 * needs a new method implemented in each visitor.
 */
package com.zalralix.widgets.values;

public interface MiGuiValueVisitor<R> {

	R visitAmount(McAmountGuiValue guiValue);

	R visitBoolean(McBooleanGuiValue guiValue);

	R visitDate(McDateGuiValue guiValue);

	R visitInteger(McIntegerGuiValue guiValue);

	R visitTimeDuration(McTimeDurationGuiValue guiValue);

	R visitString(McStringGuiValue guiValue);

	R visitTime(McTimeGuiValue guiValue);

	R visitPopup(McPopupGuiValue guiValue);

	R visitDecimal(McDecimalGuiValue guiValue);

	R visitChartData(McChartDataGuiValue guiValue);

	R visitAmountRestriction(McAmountRestrictionGuiValue guiValue);

	R visitBooleanRestriction(McBooleanRestrictionGuiValue guiValue);

	R visitDateRestriction(McDateRestrictionGuiValue guiValue);

	R visitIntegerRestriction(McIntegerRestrictionGuiValue guiValue);

	R visitTimeDurationRestriction(McTimeDurationRestrictionGuiValue guiValue);

	R visitStringRestriction(McStringRestrictionGuiValue guiValue);

	R visitTimeRestriction(McTimeRestrictionGuiValue guiValue);

	R visitPopupRestriction(McPopupRestrictionGuiValue guiValue);

	R visitDecimalRestriction(McDecimalRestrictionGuiValue guiValue);

}
