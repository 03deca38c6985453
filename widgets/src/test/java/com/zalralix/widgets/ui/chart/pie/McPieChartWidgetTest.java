/*
 * Tests the pie chart widget over a small in-memory pie model. The test opens the shell and reads
 * the chart model held by the widget's first child. The data helper builds chart data with a
 * one-entry "Sales" dimension followed by a category dimension, so each value sits at series 0 and
 * its category index. The model's setters fire value-change and style-change events, which lets
 * the tests check that the chart follows a changed model. The category series is read from the
 * chart's first series definition, and the slice series from the first definition nested inside
 * it.
 */
package com.zalralix.widgets.ui.chart.pie;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.birt.chart.model.ChartWithoutAxes;
import org.eclipse.birt.chart.model.component.Series;
import org.eclipse.birt.chart.model.data.SeriesDefinition;
import org.junit.jupiter.api.Test;

import com.zalralix.api.gui.MeGuiValueType;
import com.zalralix.ui.style.McWidgetStyle;
import com.zalralix.ui.style.MiWidgetStyle;
import com.zalralix.util.McText;
import com.zalralix.util.MiText;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.widgets.McWidgetsTestSupport;
import com.zalralix.widgets.McWidgetsTestSupport.McShellTest;
import com.zalralix.widgets.models.chart.McChartData;
import com.zalralix.widgets.models.chart.pie.McAbstractPieWidgetModel;
import com.zalralix.widgets.util.McStyleManager;

/**
 * A pie chart built from a pie model that holds chart data.
 */
class McPieChartWidgetTest extends McShellTest {

	/**
	 * Minimal pie model that is never waiting and counts as empty exactly when its chart data is
	 * empty.
	 */
	private static class McPieModel extends McAbstractPieWidgetModel {
		private McChartData value;
		/**
		 * Starts from the theme's chart style, which is why the first test expects the slice
		 * labels to be hidden without setting any style.
		 */
		private MiWidgetStyle style = McStyleManager.getInstance().getTheme().getChartStyle();

		McPieModel(final McChartData value) {
			super(MeGuiValueType.REAL);
			this.value = value;
		}

		@Override
		public boolean isWaiting() {
			return false;
		}

		@Override
		public boolean isEmpty() {
			return value.isEmpty();
		}

		@Override
		public McChartData getModelValue() {
			return value;
		}

		@Override
		public MiWidgetStyle getWidgetStyle() {
			return style;
		}

		void setValue(final McChartData newValue) {
			// The field is assigned before the event fires, so listeners that call getModelValue
			// in response already see the new data.
			value = newValue;
			valueChanged(true);
		}

		void setStyle(final MiWidgetStyle newStyle) {
			// Same order as setValue: the style is stored first, so getWidgetStyle returns it
			// while widgetStyleChanged is being handled.
			style = newStyle;
			widgetStyleChanged();
		}
	}

	/** One series over the given categories. */
	private static McChartData data(final String[] categories, final double... values) {
		final MiList<MiText> labels = McTypeSafe.createArrayList();
		for(final String category : categories) {
			labels.add(McText.text(category));
		}
		// The first dimension holds the single series name and the second holds the categories.
		// For example, data({"One","Two"}, 1, 2) puts 1.0 at (0,0) and 2.0 at (0,1).
		final McChartData.McBuilder builder = McChartData.builder().addDimension(McTypeSafe.createArrayList(McText.text("Sales")))
				.addDimension(labels).finishDimensions();
		for(int i = 0; i < values.length; i++) {
			builder.addValue(values[i], 0, i);
		}
		return builder.build();
	}

	private McPieChart open(final McPieModel model) {
		// The cast and the child lookup below assume that create returns an McPieChartWidget whose
		// first child is the McPieChart.
		final McPieChartWidget widget = (McPieChartWidget)McPieChartWidget.create(shell, model);
		shell.open();
		shell.layout(true, true);
		// The shell is opened, laid out and flushed before the chart is returned, so the chart
		// model is built and painted by the time the tests read it.
		McWidgetsTestSupport.flush();
		return (McPieChart)widget.getChildren()[0];
	}

	private static SeriesDefinition categories(final McPieChart chart) {
		return chart.getChart().getSeriesDefinitions().get(0);
	}

	private static Series slices(final McPieChart chart) {
		return categories(chart).getSeriesDefinitions().get(0).getSeries().get(0);
	}

	private static Object[] values(final Series series) {
		final Object values = series.getDataSet().getValues();
		// The data set may hold either an array or a List, so both are turned into an Object[]
		// that assertArrayEquals can compare.
		return values instanceof Object[] ? (Object[])values : ((java.util.List<?>)values).toArray();
	}

	@Test
	void threeCategoriesGiveThreeSlicesAndALegend() {
		final McPieChart chart = open(new McPieModel(data(new String[] {"One", "Two", "Three"}, 1, 2, 3)));

		assertArrayEquals(new Object[] {"One", "Two", "Three"}, values(categories(chart).getSeries().get(0)));
		// The expected values are Doubles because data() adds every value as a double.
		assertArrayEquals(new Object[] {1.0, 2.0, 3.0}, values(slices(chart)));
		final ChartWithoutAxes model = chart.getChart();
		assertTrue(model.getLegend().isVisible());
		assertEquals(0.5, model.getLegend().getMaxPercent());
		assertFalse(slices(chart).getLabel().isVisible(), "the theme's chart style hides the slice labels");
		// Uses the shared colours helper on the chart with 0 and half the chart width as
		// arguments; more than three colours is taken to mean that the slices were drawn.
		assertTrue(McWidgetsTestSupport.colours(chart, 0, chart.getSize().x / 2) > 3, "slices painted");
	}

	@Test
	void allZeroValuesDrawNoSlices() {
		final McPieChart chart = open(new McPieModel(data(new String[] {"One", "Two"}, 0, 0)));

		// All-zero input leaves both the slice series and the category series empty, rather than
		// holding two zero-sized slices.
		assertEquals(0, values(slices(chart)).length);
		assertEquals(0, values(categories(chart).getSeries().get(0)).length);
	}

	@Test
	void aValueChangeFromTheModelRedrawsTheSlices() {
		final McPieModel model = new McPieModel(data(new String[] {"One", "Two"}, 1, 2));
		final McPieChart chart = open(model);

		// The new data has a different number of categories. The flush lets the change event
		// redraw the chart before the series are read.
		model.setValue(data(new String[] {"A", "B", "C", "D"}, 4, 3, 2, 1));
		McWidgetsTestSupport.flush();

		assertArrayEquals(new Object[] {4.0, 3.0, 2.0, 1.0}, values(slices(chart)));
		assertArrayEquals(new Object[] {"A", "B", "C", "D"}, values(categories(chart).getSeries().get(0)));
	}

	@Test
	void theChartStyleCanHideTheLegendAndTheSliceLabels() {
		final McPieModel model = new McPieModel(data(new String[] {"One", "Two"}, 1, 2));
		final McPieChart chart = open(model);

		// The style is rebuilt from the current one with only the legend and the labels switched
		// off. The asserts follow without a flush, so the chart must apply the style change
		// synchronously.
		model.setStyle(McWidgetStyle.McBuilder.of(model.getWidgetStyle()).setShowLegend(false).setShowLabels(false).build());

		assertFalse(chart.getChart().getLegend().isVisible());
		assertFalse(slices(chart).getLabel().isVisible());
	}
}
