/*
 * Wraps built chart data as a read-only GUI value and routes visitors to visitChartData.
 */
package com.zalralix.widgets.values;

import com.zalralix.widgets.models.chart.McChartData;

public class McChartDataGuiValue extends McReadOnlyGuiValue<McChartData> {

	public McChartDataGuiValue(McChartData value) {
		super(value);
	}

	@Override
	public <T> T accept(MiGuiValueVisitor<T> visitor) {
		return visitor.visitChartData(this);
	}
}
