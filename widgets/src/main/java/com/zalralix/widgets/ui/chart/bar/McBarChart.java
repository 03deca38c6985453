/*
 * Builds a BIRT chart with a text category axis and a linear value axis. It fills the chart from
 * McChartData and styles it from the widget style, with the theme's style as fallback.
 * configureChart creates the axes and the two series definitions that every other method
 * dereferences, so it must run before updateData or applyWidgetStyle. updateData replaces all
 * series and records whether the data is empty, and both it and applyWidgetStyle read that flag
 * when deciding whether to show the legend. Data and style updates both end with refresh.
 */
package com.zalralix.widgets.ui.chart.bar;

import com.zalralix.ui.resources.McResourceManager;
import com.zalralix.ui.style.McColor;
import com.zalralix.ui.style.MeOrientation;
import com.zalralix.ui.style.MiChartStyle;
import com.zalralix.ui.style.MiWidgetStyle;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.widgets.models.chart.McChartData;
import com.zalralix.widgets.models.chart.MiDimension;
import com.zalralix.widgets.models.chart.MiNumberFormat;
import com.zalralix.widgets.models.chart.MiRegion;
import com.zalralix.widgets.models.chart.bar.MiBarChartWidgetModel;
import com.zalralix.widgets.ui.chart.McAbstractChart;
import com.zalralix.widgets.ui.chart.McChartPalette;

import java.util.function.Function;

import org.eclipse.birt.chart.model.ChartWithAxes;
import org.eclipse.birt.chart.model.attribute.AxisType;
import org.eclipse.birt.chart.model.attribute.ChartDimension;
import org.eclipse.birt.chart.model.attribute.ColorDefinition;
import org.eclipse.birt.chart.model.attribute.NumberFormatSpecifier;
import org.eclipse.birt.chart.model.attribute.Orientation;
import org.eclipse.birt.chart.model.attribute.Position;
import org.eclipse.birt.chart.model.attribute.TickStyle;
import org.eclipse.birt.chart.model.attribute.impl.NumberFormatSpecifierImpl;
import org.eclipse.birt.chart.model.component.Axis;
import org.eclipse.birt.chart.model.component.Label;
import org.eclipse.birt.chart.model.component.MarkerRange;
import org.eclipse.birt.chart.model.component.Series;
import org.eclipse.birt.chart.model.component.impl.MarkerRangeImpl;
import org.eclipse.birt.chart.model.component.impl.SeriesImpl;
import org.eclipse.birt.chart.model.data.SeriesDefinition;
import org.eclipse.birt.chart.model.data.impl.NumberDataElementImpl;
import org.eclipse.birt.chart.model.data.impl.NumberDataSetImpl;
import org.eclipse.birt.chart.model.data.impl.SeriesDefinitionImpl;
import org.eclipse.birt.chart.model.data.impl.TextDataSetImpl;
import org.eclipse.birt.chart.model.impl.ChartWithAxesImpl;
import org.eclipse.birt.chart.model.layout.Legend;
import org.eclipse.birt.chart.model.type.BarSeries;
import org.eclipse.birt.chart.model.type.impl.BarSeriesImpl;
import org.eclipse.swt.widgets.Composite;

/**
 * Bar chart on a BIRT chart with axes. The categories of the data are on the base axis, each
 * series row is one bar series, and the value axis is scaled, formatted and banded by the model's
 * dimension.
 */
class McBarChart extends McAbstractChart<ChartWithAxes, MiBarChartWidgetModel> {
	/**
	 * Cap passed to the legend's setMaxPercent, so that a long legend cannot take over the chart.
	 */
	private static final double MAX_PERCENT_OF_CHART_WIDTH_FOR_LEGEND = 0.3;
	/** Regions are drawn half transparent behind the bars. */
	private static final int REGION_TRANSPARENCY = 128;
	private Axis categoryAxis;
	private Axis valueAxis;
	private SeriesDefinition categorySeriesDefinition;
	private SeriesDefinition valueSeriesDefinition;
	/**
	 * True while the last data given to updateData was empty. It keeps the legend hidden even when
	 * styles are applied again later.
	 */
	private boolean empty;

	McBarChart(final Composite parent, final int style, final MiBarChartWidgetModel model) {
		super(parent, style, model);
		// Data is set before the style is applied, so the series created here are styled again by
		// applyWidgetStyle's loop.
		updateData(model.getModelValue());
		addPaintListener(this);
		applyWidgetStyle();
	}

	/**
	 * Rebuilds the category series from DIMENSION_CATEGORIES and one bar series per
	 * DIMENSION_SERIES row. Empty data has no legend.
	 */
	void updateData(final McChartData data) {
		// Both definitions are cleared first, so each call replaces the previous data instead of
		// adding to it.
		categorySeriesDefinition.getSeries().clear();
		valueSeriesDefinition.getSeries().clear();

		final Series category = SeriesImpl.create();
		if (data.isEmpty()) {
			// BIRT cannot scale an axis over an empty data set: one hidden zero bar keeps the axes.
			category.setDataSet(TextDataSetImpl.create(new String[] {""}));
			final BarSeries bars = createBarSeries("");
			bars.setDataSet(NumberDataSetImpl.create(new Double[] {0.0}));
			bars.setVisible(false);
			valueSeriesDefinition.getSeries().add(bars);
		} else {
			// Category labels become the text of the base axis. Their order is the categoryIndex
			// order used when reading values below.
			category.setDataSet(TextDataSetImpl.create(convertStringList(data.getLabels(McChartData.DIMENSION_CATEGORIES))));
			final MiList<String> seriesLabels = convertStringList(data.getLabels(McChartData.DIMENSION_SERIES));
			final int categoryCount = data.getDimensionSize(McChartData.DIMENSION_CATEGORIES);
			// Values are read as getValue(seriesIndex, categoryIndex). For 2 series labels and 3
			// categories this gives two bar series of three values each.
			for (int seriesIndex = 0; seriesIndex < seriesLabels.size(); seriesIndex++) {
				final MiList<Double> values = McTypeSafe.createArrayList();
				for (int categoryIndex = 0; categoryIndex < categoryCount; categoryIndex++) {
					values.add(data.getValue(seriesIndex, categoryIndex));
				}
				final BarSeries bars = createBarSeries(seriesLabels.get(seriesIndex));
				bars.setDataSet(NumberDataSetImpl.create(values));
				valueSeriesDefinition.getSeries().add(bars);
			}
		}
		// The category series is added in both branches, so the base axis always holds exactly one
		// series.
		categorySeriesDefinition.getSeries().add(category);
		empty = data.isEmpty();
		// Empty data hides the legend whatever the style says, so the hidden placeholder bar never
		// shows a blank entry.
		getChart().getLegend().setVisible(!empty && chartSetting(MiChartStyle::getShowLegend, true));
		refresh();
	}

	/** A bar series whose labels already follow the current style. */
	private BarSeries createBarSeries(final String title) {
		final BarSeries bars = (BarSeries) BarSeriesImpl.create();
		bars.setSeriesIdentifier(title);
		// Labels are styled here because applyWidgetStyle only reaches series that already exist;
		// later style changes reach these through its loop.
		bars.getLabel().setVisible(chartSetting(MiChartStyle::getShowLabels, false));
		applyLabelStyle(bars.getLabel());
		return bars;
	}

	/**
	 * Creates the chart and sets categoryAxis, valueAxis and both series definitions, which
	 * updateData and applyWidgetStyle use without null checks.
	 */
	@Override
	protected ChartWithAxes configureChart() {
		final ChartWithAxes chart = ChartWithAxesImpl.create();
		chart.setDimension(ChartDimension.TWO_DIMENSIONAL_LITERAL);
		chart.getTitle().setVisible(false);
		chart.getPlot().getOutline().setVisible(false);
		chart.getPlot().getClientArea().getOutline().setVisible(false);
		legend(chart.getLegend());

		// The first primary base axis carries the categories as text, with major ticks below it.
		categoryAxis = chart.getPrimaryBaseAxes()[0];
		categoryAxis.setType(AxisType.TEXT_LITERAL);
		categoryAxis.getMajorGrid().setTickStyle(TickStyle.BELOW_LITERAL);
		categorySeriesDefinition = SeriesDefinitionImpl.create();
		categoryAxis.getSeriesDefinitions().add(categorySeriesDefinition);

		// The value axis is the one orthogonal to the category axis, and the bar values are
		// attached to it.
		valueAxis = chart.getPrimaryOrthogonalAxis(categoryAxis);
		valueAxis.setType(AxisType.LINEAR_LITERAL);
		valueAxis.getMajorGrid().setTickStyle(TickStyle.LEFT_LITERAL);
		valueSeriesDefinition = SeriesDefinitionImpl.create();
		valueAxis.getSeriesDefinitions().add(valueSeriesDefinition);
		// Scale, number format and regions are set only here; updateData and updateWidgetStyle
		// leave them unchanged.
		dimension();
		return chart;
	}

	private void legend(final Legend legend) {
		legend.getOutline().setVisible(false);
		legend.getClientArea().getOutline().setVisible(false);
		legend.getSeparator().setVisible(false);
		legend.setPosition(Position.RIGHT_LITERAL);
		legend.setMaxPercent(MAX_PERCENT_OF_CHART_WIDTH_FOR_LEGEND);
	}

	/**
	 * Without a dimension the value axis is formatted like the model's values. A dimension sets the
	 * bounds and step it defines, its number format, and one band per region with a background
	 * colour; an open region bound takes the dimension's bound.
	 */
	private void dimension() {
		final MiOpt<MiDimension> dimensionOpt = getModel().getDimension();
		// Without a dimension, BIRT picks the scale itself and only the number format is set,
		// taken from the model's values.
		if (dimensionOpt.isNone()) {
			valueAxis.setFormatSpecifier(getFormatSpecifier());
			return;
		}
		final MiDimension dimension = dimensionOpt.get();
		// Each scale setting is optional, so a dimension may fix only the minimum and leave the
		// maximum and step to BIRT.
		if (dimension.getStart().isDefined()) {
			valueAxis.getScale().setMin(NumberDataElementImpl.create(dimension.getStart().get()));
		}
		if (dimension.getEnd().isDefined()) {
			valueAxis.getScale().setMax(NumberDataElementImpl.create(dimension.getEnd().get()));
		}
		if (dimension.getStep().isDefined()) {
			valueAxis.getScale().setStep(dimension.getStep().get());
		}
		valueAxis.setFormatSpecifier(numberFormat(dimension.getNumberFormat()));
		for (final MiRegion region : dimension.getRegions()) {
			final MiOpt<McColor> background = region.getWidgetStyle().getBackgroundColor();
			// An open region bound falls back to the dimension's bound. For example, a region from
			// 80 with no end in a dimension from 0 to 100 covers 80 to 100. If the dimension also
			// has no end, the region is skipped.
			final MiOpt<Double> start = region.getStart().isDefined() ? region.getStart() : dimension.getStart();
			final MiOpt<Double> end = region.getEnd().isDefined() ? region.getEnd() : dimension.getEnd();
			// Regions that have no background colour, or whose bounds are still open after the
			// fallback, draw no band.
			if (background.isDefined() && start.isDefined() && end.isDefined()) {
				final ColorDefinition fill = color(background.get());
				fill.setTransparency(REGION_TRANSPARENCY);
				final MarkerRange range = MarkerRangeImpl.create(valueAxis, NumberDataElementImpl.create(start.get()), NumberDataElementImpl.create(end.get()), fill);
				range.getOutline().setVisible(false);
				range.getLabel().setVisible(false);
			}
		}
	}

	/**
	 * Only the parts the format defines are set, and the rest keep BIRT's defaults. For example, a
	 * format with only the suffix "%" yields a specifier with just that suffix.
	 */
	private static NumberFormatSpecifier numberFormat(final MiNumberFormat format) {
		final NumberFormatSpecifier specifier = NumberFormatSpecifierImpl.create();
		if (format.getPrefix().isDefined()) {
			// Prefix and suffix are texts: isDefined tells an absent part from an empty one, and
			// asString supplies the characters.
			specifier.setPrefix(format.getPrefix().asString());
		}
		if (format.getSuffix().isDefined()) {
			specifier.setSuffix(format.getSuffix().asString());
		}
		if (format.getFractionDigits().isDefined()) {
			specifier.setFractionDigits(format.getFractionDigits().get());
		}
		return specifier;
	}

	/**
	 * Replaces the widget style and applies it again; the theme style and the data stay as they
	 * are.
	 */
	void updateWidgetStyle(final MiWidgetStyle newWidgetStyle) {
		this.widgetStyle = newWidgetStyle;
		applyWidgetStyle();
		refresh();
	}

	/**
	 * Colours, fonts, legend, orientation, grid lines, label angle and palette. Chart settings
	 * missing from the widget style come from the theme's chart style.
	 */
	private void applyWidgetStyle() {
		final ChartWithAxes chart = getChart();
		// The legend, plot and client area all take the style's background, and the SWT widget
		// gets the same colour so no other colour shows around the chart.
		chart.getLegend().setBackground(getBackgroundColor());
		chart.getPlot().setBackground(getBackgroundColor());
		chart.getPlot().getClientArea().setBackground(getBackgroundColor());
		setBackground(McResourceManager.getInstance().getColor(getBackgroundMcColor().asRGB()));

		chart.getLegend().setVisible(!empty && chartSetting(MiChartStyle::getShowLegend, true));
		chart.getLegend().getText().setColor(getForegroundColor());
		// The theme's font style is applied first and the widget style second, so font settings
		// that the widget style defines override the theme's and all others keep the theme's.
		applyFontStyle(chart.getLegend().getText().getFont(), defaultWidgetStyle, getScaleValue());
		applyFontStyle(chart.getLegend().getText().getFont(), widgetStyle, getScaleValue());
		applyLabelStyle(categoryAxis.getLabel());
		applyLabelStyle(valueAxis.getLabel());
		// Series built earlier by updateData are restyled here; new series get the same settings
		// in createBarSeries.
		for (final Series series : valueSeriesDefinition.getSeries()) {
			series.getLabel().setVisible(chartSetting(MiChartStyle::getShowLabels, false));
			applyLabelStyle(series.getLabel());
		}

		// Bars are vertical unless a style sets another orientation, and any value other than
		// VERTICAL makes them horizontal.
		final boolean verticalBars = chartSetting(MiChartStyle::getChartOrientation, MeOrientation.VERTICAL) == MeOrientation.VERTICAL;
		chart.setOrientation(verticalBars ? Orientation.VERTICAL_LITERAL : Orientation.HORIZONTAL_LITERAL);
		// Category labels are not rotated unless a style sets a text orientation.
		categoryAxis.getLabel().getCaption().getFont().setRotation(chartSetting(MiChartStyle::getTextOrientation, 0.0));
		valueAxis.getMajorGrid().getLineAttributes().setVisible(chartSetting(MiChartStyle::getShowGridLines, true));
		// A null result means no style sets a grid colour, and the grid then keeps its current
		// colour.
		final McColor gridLinesColor = chartSetting(MiChartStyle::getGridLinesColor, null);
		if (gridLinesColor != null) {
			valueAxis.getMajorGrid().getLineAttributes().setColor(color(gridLinesColor));
		}

		// The theme palette's get runs before getElse whatever the widget style holds, so the
		// theme must always define a palette. When the widget style defines a palette, that
		// palette is the one used.
		final MiList<MiWidgetStyle> styles = widgetStyle.getPalette().getElse(defaultWidgetStyle.getPalette().get()).getStyles();
		final McChartPalette palette = new McChartPalette();
		// Styles without a background colour add no entry, so palette colours follow only the
		// styles that define one, in order.
		for (final MiWidgetStyle style : styles) {
			if (style.getBackgroundColor().isDefined()) {
				palette.add(decorateColor(style.getBackgroundColor().get()));
			}
		}
		// An empty palette leaves the series definition's current palette in place rather than
		// clearing it.
		if (!palette.getEntries().isEmpty()) {
			valueSeriesDefinition.setSeriesPalette(palette);
		}
	}

	private void applyLabelStyle(final Label label) {
		label.getCaption().setColor(getForegroundColor());
		applyFontStyle(label.getCaption().getFont(), defaultWidgetStyle, getScaleValue());
		applyFontStyle(label.getCaption().getFont(), widgetStyle, getScaleValue());
	}

	/** The widget style's chart setting, else the theme chart style's, else fallback. */
	private <T> T chartSetting(final Function<MiChartStyle, MiOpt<T>> setting, final T fallback) {
		// Each setting is looked up three ways. For example, getShowLegend comes from the widget
		// style if defined, else from the theme, else the caller's fallback true. Both apply calls
		// run every time.
		return setting.apply(widgetStyle.getChartStyle()).getElse(setting.apply(defaultWidgetStyle.getChartStyle()).getElse(fallback));
	}
}
