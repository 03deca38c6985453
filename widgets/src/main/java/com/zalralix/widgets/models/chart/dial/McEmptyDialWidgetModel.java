/*
 * Placeholder dial model that supplies sample values while no real data exists. It always reports
 * empty and never waiting, builds a new default configuration and dimension on each call, and
 * returns chart data created with 3 and the text-field style of the current theme. The nested
 * dimension is a fixed scale from 0 to 4 in steps of 1 with three coloured regions and a number
 * format with undefined prefix and suffix and 0 fraction digits. The nested region and format
 * classes are immutable holders of their constructor values.
 */
package com.zalralix.widgets.models.chart.dial;

import com.zalralix.api.gui.MeGuiValueType;
import com.zalralix.ui.style.McColor;
import com.zalralix.ui.style.McWidgetStyle;
import com.zalralix.ui.style.MiWidgetStyle;
import com.zalralix.util.McOpt;
import com.zalralix.util.McText;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.widgets.models.chart.McChartData;
import com.zalralix.widgets.models.chart.MiDimension;
import com.zalralix.widgets.models.chart.MiNumberFormat;
import com.zalralix.widgets.models.chart.MiRegion;
import com.zalralix.widgets.util.McStyleManager;

public class McEmptyDialWidgetModel extends McAbstractDialWidgetModel {

	public McEmptyDialWidgetModel() {
		super(MeGuiValueType.REAL);
	}

	@Override
	public MiDialChartWidgetConfiguration getConfiguration() {
		// A new instance on each call, so two calls never return the same object.
		return new McDialChartWidgetConfiguration();
	}

	@Override
	public MiDimension getDimension() {
		return new McDimension();
	}

	@Override
	public McChartData getModelValue() {
		return McChartData.create(3);
	}

	@Override
	public MiWidgetStyle getWidgetStyle() {
		return McStyleManager.getInstance().getTheme().getTextBasedFieldStyle();
	}

	@Override
	public boolean isWaiting() {
		return false;
	}

	@Override
	public boolean isEmpty() {
		return true;
	}

	/**
	 * Focus and Tab change nothing in a placeholder.
	 */
	@Override
	public void focusGained() {
	}

	@Override
	public void tabPressed() {
	}

	@Override
	public void shiftTabPressed() {
	}

	// Helper classes

	private static final class McDimension implements MiDimension {

		@Override
		public MiOpt<Double> getStart() {
			return McOpt.opt(0.0);
		}

		@Override
		public MiOpt<Double> getEnd() {
			return McOpt.opt(4.0);
		}

		@Override
		public MiOpt<Double> getStep() {
			return McOpt.opt(1.0);
		}

		@Override
		public MiList<MiRegion> getRegions() {
			// The styles are rebuilt on every call, so each call returns new region objects.
			final MiWidgetStyle red = McWidgetStyle.McBuilder.newInstance().backgroundColor(McColor.rgb(204, 0, 0)).build();
			final MiWidgetStyle yellow = McWidgetStyle.McBuilder.newInstance().backgroundColor(McColor.rgb(255, 183, 0)).build();
			final MiWidgetStyle green = McWidgetStyle.McBuilder.newInstance().backgroundColor(McColor.rgb(91, 143, 34)).build();

			// The regions cover the whole 0 to 4 scale without gaps: red from 0 to 1.5, yellow
			// from 1.5 to 3.0 and green from 3.0 to 4.0, with each boundary shared by its
			// neighbours.
			return McTypeSafe.createArrayList(new McRegion(0.0, 1.5, red), new McRegion(1.5, 3.0, yellow), new McRegion(3.0, 4.0, green));
		}

		@Override
		public MiNumberFormat getNumberFormat() {
			// Asks for 0 fraction digits, so a value such as 2.6 is formatted with no decimals.
			return new McNumberFormatSpecifier(McText.undefined(), McText.undefined(), McOpt.opt(0));
		}

		@Override
		public MiWidgetStyle getWidgetStyle() {
			// The dimension itself carries the empty style; within it, only the regions set
			// colours.
			return McWidgetStyle.emptyWidgetStyle();
		}

	}

	/**
	 * Immutable start, end and style triple; start and end are wrapped in a present option on each
	 * get.
	 */
	private static final class McRegion implements MiRegion {

		private final double start;
		private final double end;
		private final MiWidgetStyle widgetStyle;

		private McRegion(double start, double end, MiWidgetStyle widgetStyle) {
			this.start = start;
			this.end = end;
			this.widgetStyle = widgetStyle;
		}

		@Override
		public MiOpt<Double> getStart() {
			return McOpt.opt(this.start);
		}

		@Override
		public MiOpt<Double> getEnd() {
			return McOpt.opt(this.end);
		}

		@Override
		public MiWidgetStyle getWidgetStyle() {
			return this.widgetStyle;
		}

	}

	/**
	 * Stores the prefix, suffix and optional digit count exactly as passed and returns them
	 * unchanged.
	 */
	private static final class McNumberFormatSpecifier implements MiNumberFormat {

		private final MiText prefix;
		private final MiText suffix;

		private final MiOpt<Integer> fractionDigits;

		private McNumberFormatSpecifier(MiText prefix, MiText suffix, MiOpt<Integer> fractionDigits) {
			this.prefix = prefix;
			this.suffix = suffix;
			this.fractionDigits = fractionDigits;
		}

		@Override
		public MiText getPrefix() {
			return this.prefix;
		}

		@Override
		public MiText getSuffix() {
			return this.suffix;
		}

		@Override
		public MiOpt<Integer> getFractionDigits() {
			return this.fractionDigits;
		}

	}

}
