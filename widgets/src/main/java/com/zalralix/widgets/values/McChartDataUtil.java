/*
 * Turns a data map into chart data. Entry 0 and entry 1 are maps whose values become the labels of
 * the two dimensions, and entry 2 is a nested map indexed first by the position in dimension one
 * and then by the position in dimension two. Labels are added, the dimensions are finished, and
 * then each leaf is added as a double. All leaves must share one data type, which is remembered in
 * instance state and passed on to the builder, so each instance parses once.
 */
package com.zalralix.widgets.values;

import com.zalralix.api.data.datavalue.McAmountDataValue;
import com.zalralix.api.data.datavalue.McDataMapDataValue;
import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.api.data.datavalue.McIntegerDataValue;
import com.zalralix.api.data.datavalue.McRealDataValue;
import com.zalralix.api.data.type.MiDataType;
import com.zalralix.api.data.type.MiDataType.MeType;
import com.zalralix.api.gui.MeGuiValueType;
import com.zalralix.util.McOpt;
import com.zalralix.util.McText;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.widgets.formatters.McValueFormatterFactory;
import com.zalralix.widgets.models.chart.McChartData;
import com.zalralix.widgets.models.chart.McChartData.McBuilder;

final class McChartDataUtil {

	static McChartData parseDataMap(McDataMapDataValue value) {
		// A fresh instance per call keeps the recorded value type from leaking between maps.
		return new McChartDataUtil(value).parse();
	}

	private final McDataMapDataValue dataValue;
	/**
	 * Set by the first leaf read; later leaves must match it.
	 */
	private MiOpt<MeType> valuesType = McOpt.none();

	private McChartDataUtil(McDataMapDataValue dataValue) {
		this.dataValue = dataValue;
	}

	private McChartData parse() {
		McBuilder builder = McChartData.builder();
		// The label counts returned here bound the loops below, so the nested value maps must have
		// at least that many entries at each level.
		int dimOneSize = addDimension(builder, (McDataMapDataValue) this.dataValue.get(0));
		int dimTwoSize = addDimension(builder, (McDataMapDataValue) this.dataValue.get(1));

		builder.finishDimensions();

		McDataMapDataValue mapZero = (McDataMapDataValue) this.dataValue.get(2);
		// Example: 2 labels in dimension one and 3 in dimension two read six leaves,
		// mapZero.get(0..1).get(0..2), each stored at its (i, j) position.
		for (int i = 0; i < dimOneSize; i++) {
			McDataMapDataValue mapOne = (McDataMapDataValue) mapZero.get(i);
			for (int j = 0; j < dimTwoSize; j++) {
				McDataValue leafValue = mapOne.get(j);
				double rawValue = extractDouble(leafValue);
				builder.addValue(rawValue, i, j);
			}
		}
		// Stays undefined when either dimension has no labels, in which case the builder is given
		// no values type.
		if (this.valuesType.isDefined()) {
			builder.valuesType(this.valuesType.get());
		}
		return builder.build();
	}

	private double extractDouble(McDataValue leafValue) {
		MeType valueType = leafValue.getType().getType();
		// The type check runs before conversion, so an unsupported type is recorded first and then
		// rejected by the throw below, while a convertible but different type is rejected with the
		// same-type error.
		checkValueType(valueType);
		if (valueType == MeType.AMOUNT) {
			return ((McAmountDataValue) leafValue).bigDecimalValue().doubleValue();
		}
		else if (valueType == MeType.INTEGER) {
			// Integer leaves are widened to double directly; amounts and reals go through their
			// decimal form.
			return ((McIntegerDataValue) leafValue).intValue();
		}
		else if (valueType == MeType.REAL) {
			return ((McRealDataValue) leafValue).decimalValue().doubleValue();
		}
		throw McError.create("Invalid data value for chart : " + valueType);
	}

	private void checkValueType(MiDataType.MeType valueType) {
		if (this.valuesType.isDefined()) {
			if (this.valuesType.get() != valueType) {
				throw McError.create("Data values in a map must be of the same type");
			}
		}
		else {
			this.valuesType = McOpt.opt(valueType);
		}
	}

	private static int addDimension(McBuilder builder, McDataMapDataValue map) {
		Iterable<McDataValue> values = map.values();
		MiList<MiText> listTitles = McTypeSafe.createArrayList();
		for (McDataValue entry : values) {
			// Each label is converted to a standard GUI value and formatted the same way a cell
			// would display it.
			MiGuiValue<?> guiValue = McValueConversionUtil.toGuiValue(entry, MeGuiValueType.STANDARD);
			String text = McValueFormatterFactory.getFormatter(guiValue, McOpt.none()).valueToString(guiValue);
			listTitles.add(McText.text(text));
		}
		builder.addDimension(listTitles);
		// The count of labels added is returned so the caller knows how many value rows or columns
		// to read.
		return listTitles.size();
	}

}
