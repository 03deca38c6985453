/*
 * Builds bar charts from a small model subclass and inspects the BIRT chart model they produce.
 * The tests cover one bar series per series row with categories on the base axis and a legend, the
 * empty-data state, four style settings, and the scale, number format and colour bands taken from
 * a dimension. Tests set the model's style or dimension fields directly before calling open, which
 * creates the widget, opens and lays out the shell, flushes and returns the chart child. bars()
 * and values() read the series and their data back out of the model.
 */
package com.zalralix.widgets.ui.chart.bar;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.eclipse.birt.chart.model.ChartWithAxes;
import org.eclipse.birt.chart.model.attribute.Orientation;
import org.eclipse.birt.chart.model.component.Axis;
import org.eclipse.birt.chart.model.component.MarkerRange;
import org.eclipse.birt.chart.model.component.Series;
import org.eclipse.birt.chart.model.data.NumberDataElement;
import org.junit.jupiter.api.Test;

import com.zalralix.ui.style.McColor;
import com.zalralix.ui.style.McWidgetStyle;
import com.zalralix.ui.style.MeOrientation;
import com.zalralix.ui.style.MiWidgetStyle;
import com.zalralix.util.McOpt;
import com.zalralix.util.McText;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.widgets.McWidgetsTestSupport;
import com.zalralix.widgets.McWidgetsTestSupport.McShellTest;
import com.zalralix.widgets.models.chart.McChartData;
import com.zalralix.widgets.models.chart.MiDimension;
import com.zalralix.widgets.models.chart.MiNumberFormat;
import com.zalralix.widgets.models.chart.MiRegion;
import com.zalralix.widgets.models.chart.bar.McEmptyBarChartWidgetModel;

/**
 * A bar chart built from a bar model with data, a dimension and chart settings.
 */
class McBarChartWidgetTest extends McShellTest {

	private static class McBarModel extends McEmptyBarChartWidgetModel {
		/**
		 * The test data the widget reads through getModelValue; setValue replaces it.
		 */
		private McChartData value;
		/**
		 * Starts as the inherited style, so a test can derive a changed style from it with
		 * McBuilder.of.
		 */
		private MiWidgetStyle style = super.getWidgetStyle();
		/**
		 * No dimension by default; one test assigns it before open.
		 */
		private MiOpt<MiDimension> dimension = McOpt.none();

		McBarModel(final McChartData value) {
			this.value = value;
		}

		@Override
		public McChartData getModelValue() {
			return value;
		}

		@Override
		public MiWidgetStyle getWidgetStyle() {
			return style;
		}

		@Override
		public MiOpt<MiDimension> getDimension() {
			return dimension;
		}

		void setValue(final McChartData newValue) {
			value = newValue;
			// Notifies the widget of the new data; the empty-data test reads the chart straight
			// after this call without flushing.
			valueChanged(true);
		}
	}

	/**
	 * A null start or end becomes an empty option through McOpt.opt, and a null background gives a
	 * style without a colour.
	 */
	private static MiRegion region(final Double start, final Double end, final McColor background) {
		final MiWidgetStyle style = McWidgetStyle.McBuilder.newInstance().backgroundColor(background).build();
		return new MiRegion() {
			@Override
			public MiOpt<Double> getStart() {
				return McOpt.opt(start);
			}

			@Override
			public MiOpt<Double> getEnd() {
				return McOpt.opt(end);
			}

			@Override
			public MiWidgetStyle getWidgetStyle() {
				return style;
			}
		};
	}

	/** A 0 to 10 scale in steps of 2, with a " pcs" suffix and the given regions. */
	private static MiDimension dimension(final MiRegion... regions) {
		return new MiDimension() {
			@Override
			public MiOpt<Double> getStart() {
				return McOpt.opt(0.0);
			}

			@Override
			public MiOpt<Double> getEnd() {
				return McOpt.opt(10.0);
			}

			@Override
			public MiOpt<Double> getStep() {
				return McOpt.opt(2.0);
			}

			@Override
			public MiNumberFormat getNumberFormat() {
				return new MiNumberFormat() {
					@Override
					public MiText getPrefix() {
						return McText.undefined();
					}

					@Override
					public MiText getSuffix() {
						return McText.text(" pcs");
					}

					@Override
					public MiOpt<Integer> getFractionDigits() {
						// One fraction digit for the value axis labels.
						return McOpt.opt(1);
					}
				};
			}

			@Override
			public MiList<? extends MiRegion> getRegions() {
				// The regions are returned in the order given.
				return McTypeSafe.createArrayList(regions);
			}

			@Override
			public MiWidgetStyle getWidgetStyle() {
				return McWidgetStyle.emptyWidgetStyle();
			}
		};
	}

	/** Two series (2024, 2025) over three categories. */
	private static McChartData data() {
		final MiList<MiText> series = McTypeSafe.createArrayList(McText.text("2024"), McText.text("2025"));
		final MiList<MiText> categories = McTypeSafe.createArrayList(McText.text("North"), McText.text("South"), McText.text("West"));
		// Values are added as value, series index, category index; for example addValue(5.0, 1, 1)
		// is series 2025 in category South.
		return McChartData.builder().addDimension(series).addDimension(categories).finishDimensions()
				.addValue(1.0, 0, 0).addValue(2.0, 0, 1).addValue(3.0, 0, 2)
				.addValue(4.0, 1, 0).addValue(5.0, 1, 1).addValue(6.0, 1, 2).build();
	}

	private McBarChart open(final McBarModel model) {
		final McBarChartWidget widget = (McBarChartWidget)McBarChartWidget.create(shell, model);
		shell.open();
		shell.layout(true, true);
		McWidgetsTestSupport.flush();
		// The chart is the widget's first child.
		return (McBarChart)widget.getChildren()[0];
	}

	private static List<Series> bars(final McBarChart chart) {
		final ChartWithAxes model = chart.getChart();
		// The bars are the series of the first series definition on the value axis paired with the
		// first base axis.
		return model.getPrimaryOrthogonalAxis(model.getPrimaryBaseAxes()[0]).getSeriesDefinitions().get(0).getSeries();
	}

	private static Object[] values(final Series series) {
		final Object values = series.getDataSet().getValues();
		// The data set may hold either an array or a List, so both are turned into an array for
		// comparison.
		return values instanceof Object[] ? (Object[])values : ((List<?>)values).toArray();
	}

	@Test
	void eachSeriesRowIsABarSeriesOverTheCategoriesWithALegend() {
		final McBarChart chart = open(new McBarModel(data()));

		final List<Series> bars = bars(chart);
		assertEquals(2, bars.size());
		assertEquals("2024", bars.get(0).getSeriesIdentifier());
		assertArrayEquals(new Object[] {1.0, 2.0, 3.0}, values(bars.get(0)));
		assertArrayEquals(new Object[] {4.0, 5.0, 6.0}, values(bars.get(1)));
		final ChartWithAxes model = chart.getChart();
		// The category names are the values of the first series on the base axis.
		assertArrayEquals(new Object[] {"North", "South", "West"}, values(model.getPrimaryBaseAxes()[0].getSeriesDefinitions().get(0).getSeries().get(0)));
		assertTrue(model.getLegend().isVisible());
		// More than three colours across the chart's full width counts as bars having been
		// painted.
		assertTrue(McWidgetsTestSupport.colours(chart, 0, chart.getSize().x) > 3, "bars painted");
	}

	@Test
	void emptyDataKeepsTheAxesWithOneHiddenBarAndNoLegend() {
		final McBarModel model = new McBarModel(data());
		final McBarChart chart = open(model);

		model.setValue(McChartData.EMPTY);

		// After empty data the chart keeps a single series, which is hidden, and the legend is
		// turned off.
		assertEquals(1, bars(chart).size());
		assertFalse(bars(chart).get(0).isVisible());
		assertFalse(chart.getChart().getLegend().isVisible());
	}

	@Test
	void theFourChartSettingsOfTheStyleReachTheChart() {
		final McBarModel model = new McBarModel(data());
		// The style sets horizontal orientation, hidden grid lines, grid colour (1, 2, 3) and 45
		// degree text.
		model.style = McWidgetStyle.McBuilder.of(model.style).setChartOrientation(MeOrientation.HORIZONTAL).setShowGridLines(false)
				.setGridLinesColor(McColor.rgb(1, 2, 3)).setTextOrientation(45.0).build();
		final McBarChart chart = open(model);

		final ChartWithAxes bars = chart.getChart();
		assertEquals(Orientation.HORIZONTAL_LITERAL, bars.getOrientation());
		final Axis categoryAxis = bars.getPrimaryBaseAxes()[0];
		final Axis valueAxis = bars.getPrimaryOrthogonalAxis(categoryAxis);
		// The text rotation lands on the category axis labels, while grid visibility and colour
		// land on the value axis.
		assertEquals(45.0, categoryAxis.getLabel().getCaption().getFont().getRotation());
		assertFalse(valueAxis.getMajorGrid().getLineAttributes().isVisible());
		// A red component of 1 shows the grid colour was passed through.
		assertEquals(1, valueAxis.getMajorGrid().getLineAttributes().getColor().getRed());
	}

	@Test
	void theDimensionScalesFormatsAndBandsTheValueAxis() {
		final McBarModel model = new McBarModel(data());
		// The first region runs from an open start to 4 in red; the second runs from 4 to 10 with
		// no colour.
		model.dimension = McOpt.opt(dimension(region(null, 4.0, McColor.rgb(200, 0, 0)), region(4.0, 10.0, null)));
		final McBarChart chart = open(model);

		final ChartWithAxes bars = chart.getChart();
		final Axis valueAxis = bars.getPrimaryOrthogonalAxis(bars.getPrimaryBaseAxes()[0]);
		// The dimension's end 10 becomes the scale maximum and its step 2 becomes the scale step.
		assertEquals(10.0, ((NumberDataElement)valueAxis.getScale().getMax()).getValue());
		assertEquals(2.0, valueAxis.getScale().getStep());
		assertEquals(" pcs", ((org.eclipse.birt.chart.model.attribute.NumberFormatSpecifier)valueAxis.getFormatSpecifier()).getSuffix());
		// the region without a colour gives no band; the open start of the other takes the scale start
		assertEquals(1, valueAxis.getMarkerRanges().size());
		final MarkerRange band = valueAxis.getMarkerRanges().get(0);
		// The open start takes the scale start 0.0, so the single band spans 0 to 4.
		assertEquals(0.0, ((NumberDataElement)band.getStartValue()).getValue());
		assertEquals(4.0, ((NumberDataElement)band.getEndValue()).getValue());
	}
}
