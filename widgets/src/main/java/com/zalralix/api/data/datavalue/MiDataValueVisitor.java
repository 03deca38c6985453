/*
 * Visitor over the kinds of data value, with one method per kind returning R. Each value's accept
 * calls the method that matches its own class.
 */
package com.zalralix.api.data.datavalue;

public interface MiDataValueVisitor<R> {

	R visitAmount(McAmountDataValue value);

	R visitBoolean(McBooleanDataValue value);

	R visitDate(McDateDataValue value);

	R visitInteger(McIntegerDataValue value);

	R visitString(McStringDataValue value);

	R visitTime(McTimeDataValue value);

	R visitPopup(McPopupDataValue value);

	R visitReal(McRealDataValue value);

	R visitDataMap(McDataMapDataValue value);
}
