/*
 * Formats chart numbers the way the application formats GUI values. The double from BIRT is
 * wrapped in a GUI value of the configured type and passed to the formatter that
 * McValueFormatterFactory picks for it, with an empty optional integer argument. The locale passed
 * in is not consulted.
 */
package com.zalralix.widgets.ui.chart;

import com.ibm.icu.util.ULocale;
import com.zalralix.api.gui.MeGuiValueType;
import com.zalralix.util.McOpt;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.widgets.formatters.McValueFormatterFactory;
import com.zalralix.widgets.formatters.MiValueFormatter;
import com.zalralix.widgets.values.McAmountGuiValue;
import com.zalralix.widgets.values.McDecimalGuiValue;
import com.zalralix.widgets.values.McIntegerGuiValue;
import com.zalralix.widgets.values.McTimeDuration;
import com.zalralix.widgets.values.McTimeDurationGuiValue;
import com.zalralix.widgets.values.MiGuiValue;

import java.math.BigDecimal;

import org.eclipse.birt.chart.model.attribute.impl.NumberFormatSpecifierImpl;

public final class McChartNumberFormatSpecifier extends NumberFormatSpecifierImpl {
	private final MeGuiValueType type;

	public McChartNumberFormatSpecifier(final MeGuiValueType type) {
		this.type = type;
	}

	@Override
	public String format(final double dValue, final ULocale lo) {
		final MiGuiValue<?> guiValue;

		if (this.type == MeGuiValueType.REAL) {
			// new BigDecimal(double) keeps the exact binary value, so 0.1 is formatted from
			// 0.1000000000000000055511151231257827021181583404541015625.
			guiValue = new McDecimalGuiValue(new BigDecimal(dValue));
		} else if (this.type == MeGuiValueType.INTEGER) {
			guiValue = new McIntegerGuiValue(Integer.valueOf((int) Math.round(dValue)));
		} else if (this.type == MeGuiValueType.AMOUNT) {
			// Amounts are held in hundredths: 12.5 becomes 1250 after multiplying by 100 and
			// rounding.
			guiValue = new McAmountGuiValue(Long.valueOf(Math.round(dValue * 100)));
		} else if (this.type == MeGuiValueType.TIME_DURATION) {
			guiValue = new McTimeDurationGuiValue(new McTimeDuration(new BigDecimal(dValue)));
		} else {
			// STANDARD ends here like any other unlisted type; McAbstractChart resolves STANDARD
			// before creating a specifier.
			throw McError.create("Unsupported chart values format: " + this.type);
		}

		final MiValueFormatter formatter = McValueFormatterFactory.getFormatter(guiValue, McOpt.<Integer> none());
		return formatter.valueToString(guiValue);
	}

}
