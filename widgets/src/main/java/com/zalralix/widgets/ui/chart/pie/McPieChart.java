/*
 * Builds and updates a BIRT pie chart without axes from McChartData. configureChart creates the
 * model: hidden title and outlines, a legend on the right capped at half the chart width, and a
 * category series definition that holds a nested value series definition. updateData rebuilds one
 * category series and one pie series from row 0 of the data, then restyles and refreshes.
 * updateWidgetStyle only restyles, resolving colours, fonts, legend and label visibility and the
 * slice palette from the widget style, with the theme default as fallback.
 */
package com.zalralix.widgets.ui.chart.pie;

import com.zalralix.ui.resources.McResourceManager;
import com.zalralix.ui.style.McColor;
import com.zalralix.ui.style.MiChartStyle;
import com.zalralix.ui.style.MiWidgetStyle;
import com.zalralix.ui.style.MiWidgetStylePalette;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.widgets.models.chart.McChartData;
import com.zalralix.widgets.models.chart.pie.MiPieChartWidgetModel;
import com.zalralix.widgets.ui.chart.McAbstractChart;
import com.zalralix.widgets.ui.chart.McChartPalette;

import org.eclipse.birt.chart.model.ChartWithoutAxes;
import org.eclipse.birt.chart.model.attribute.Anchor;
import org.eclipse.birt.chart.model.attribute.ChartDimension;
import org.eclipse.birt.chart.model.attribute.FontDefinition;
import org.eclipse.birt.chart.model.attribute.Position;
import org.eclipse.birt.chart.model.attribute.impl.ColorDefinitionImpl;
import org.eclipse.birt.chart.model.component.Series;
import org.eclipse.birt.chart.model.component.impl.SeriesImpl;
import org.eclipse.birt.chart.model.data.NumberDataSet;
import org.eclipse.birt.chart.model.data.SeriesDefinition;
import org.eclipse.birt.chart.model.data.TextDataSet;
import org.eclipse.birt.chart.model.data.impl.NumberDataSetImpl;
import org.eclipse.birt.chart.model.data.impl.SeriesDefinitionImpl;
import org.eclipse.birt.chart.model.data.impl.TextDataSetImpl;
import org.eclipse.birt.chart.model.impl.ChartWithoutAxesImpl;
import org.eclipse.birt.chart.model.layout.ClientArea;
import org.eclipse.birt.chart.model.layout.Legend;
import org.eclipse.birt.chart.model.layout.Plot;
import org.eclipse.birt.chart.model.layout.TitleBlock;
import org.eclipse.birt.chart.model.type.PieSeries;
import org.eclipse.birt.chart.model.type.impl.PieSeriesImpl;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;

public class McPieChart extends McAbstractChart<ChartWithoutAxes, MiPieChartWidgetModel> {
	/**
	 * Fraction of the chart width the legend may use.
	 */
	private static final double MAX_PERCENT_OF_CHART_WIDTH_FOR_LEGEND = 0.5;
	private static final int SERIES_PALETTE_SHIFT = 0;
	private static final int PIE_CHART_COVERAGE = 1;
	private static final int PIE_CHART_EXPLOSION = 0;
	private SeriesDefinition mainSeriesDefinition;
	private SeriesDefinition valueSeriesDefinition;

	McPieChart(final Composite parent, final int style, final MiPieChartWidgetModel model) {
		super(parent, style, model);
		// updateData uses both series definition fields, which only definitions (from
		// configureChart) assigns, so the chart must already be configured here.
		updateData(model.getModelValue());
		addPaintListener(this);
	}

	@Override
	protected void setPlotWidthHint(final Rectangle clientArea, final double scaleValue) {
		ChartWithoutAxes chart = getChart();
		chart.getPlot().setWidthHint(
				(clientArea.height - chart.getPlot().getBounds().getLeft() - chart.getPlot().getInsets().getLeft() - chart.getPlot().getInsets().getRight())
						* scaleValue);
	}

	void updateData(final McChartData data) {
		// Both definitions are cleared so each call leaves exactly one category series and one pie
		// series.
		mainSeriesDefinition.getSeries().clear();
		valueSeriesDefinition.getSeries().clear();

		final Series category = SeriesImpl.create();
		final PieSeries pieSeries = (PieSeries) PieSeriesImpl.create();
		pieSeries.setLabelPosition(Position.INSIDE_LITERAL);

		pieSeries.setExplosion(PIE_CHART_EXPLOSION);

		// Empty data still installs empty data sets, so the series structure that styling relies
		// on stays in place.
		if (data.isEmpty()) {
			category.setDataSet(TextDataSetImpl.create(new String[0]));
			pieSeries.setDataSet(NumberDataSetImpl.create(new Double[0]));
		} else {
			// Labels come from dimension 1 and are indexed by category, so there must be at least
			// as many labels as categories.
			final MiList<String> labelsStringList = convertStringList(data.getLabels(1));
			MiList<String> labels = McTypeSafe.createArrayList();
			MiList<Double> values = McTypeSafe.createArrayList();

			// If every value is zero, both lists stay empty and no slices are drawn; for example
			// [0, 0] gives an empty pie instead of zero-sized slices.
			if (atLeastOneDataValueExists(data)) {
				int catCount = data.getDimensionSize(1);

				for (int catIndex = 0; catIndex < catCount; catIndex++) {
					// Only the first row of dimension 0 is plotted, with one slice per category.
					final Double value = data.getValue(0, catIndex);
					values.add(value);
					labels.add(labelsStringList.get(catIndex));
				}
			}

			final TextDataSet categoryValues = TextDataSetImpl.create(labels);
			category.setDataSet(categoryValues);
			final NumberDataSet seriesData = NumberDataSetImpl.create(values);
			pieSeries.setDataSet(seriesData);
		}

		mainSeriesDefinition.getSeries().add(category);
		valueSeriesDefinition.getSeries().add(pieSeries);
		valueSeriesDefinition.setFormatSpecifier(getFormatSpecifier());
		getChart().setGridColumnCount(1);

		// Styling runs after the new series are added, because the colour, font and label steps
		// reach into those series.
		applyWidgetStyle();
		refresh();
	}

	@Override
	protected ChartWithoutAxes configureChart() {
		ChartWithoutAxes chart = ChartWithoutAxesImpl.create();
		chart.setCoverage(PIE_CHART_COVERAGE);

		title(chart.getTitle());
		plot(chart.getPlot());
		legend(chart.getLegend());
		definitions(chart);
		return chart;
	}

	private boolean atLeastOneDataValueExists(final McChartData data) {
		int catCount = data.getDimensionSize(1);
		for (int i = 0; i < catCount; i++) {
			if (data.getValue(0, i).doubleValue() != 0) {
				return true;
			}
		}
		return false;
	}

	private void title(final TitleBlock titleBlock) {
		titleBlock.setVisible(false);
	}

	private void plot(final Plot plot) {
		plot.getOutline().setVisible(false);
		plot.setAnchor(Anchor.WEST_LITERAL);
		clientArea(plot.getClientArea());
	}

	private void clientArea(final ClientArea clientArea) {
		clientArea.getOutline().setVisible(false);
	}

	private void legend(final Legend legend) {
		legend.setVisible(true);
		legend.getOutline().setVisible(false);
		legend.getClientArea().getOutline().setVisible(false);
		legend.getSeparator().setVisible(false);
		legend.setPosition(Position.RIGHT_LITERAL);
		legend.setAnchor(Anchor.WEST_LITERAL);
		legend.setMaxPercent(MAX_PERCENT_OF_CHART_WIDTH_FOR_LEGEND);
	}

	/**
	 * The category definition holds the value definition, and the slice palette is later set on
	 * the category definition.
	 */
	private void definitions(final ChartWithoutAxes chart) {
		chart.setDimension(ChartDimension.TWO_DIMENSIONAL_LITERAL);
		mainSeriesDefinition = SeriesDefinitionImpl.create();
		mainSeriesDefinition.getSeriesPalette().shift(SERIES_PALETTE_SHIFT);
		chart.getSeriesDefinitions().add(mainSeriesDefinition);
		valueSeriesDefinition = SeriesDefinitionImpl.create();
		mainSeriesDefinition.getSeriesDefinitions().add(valueSeriesDefinition);
	}

	void updateWidgetStyle(final MiWidgetStyle newWidgetStyle) {
		this.widgetStyle = newWidgetStyle;
		applyWidgetStyle();
		refresh();
	}

	private void applyWidgetStyle() {
		applyBackgroundColor();
		applyForegroundColor();
		// The default font is applied first and the widget style's font second, so the widget
		// style's settings are applied last.
		applyFont(defaultWidgetStyle);
		applyFont(widgetStyle);

		MiChartStyle chartStyle = widgetStyle.getChartStyle();
		applyChartStyle(chartStyle);

		// Uses the widget style's palette, or the theme default's palette when the widget style
		// has none.
		applySeriesPalette(widgetStyle.getPalette().getElse(defaultWidgetStyle.getPalette().get()));
	}

	private void applyBackgroundColor() {
		ChartWithoutAxes chart = getChart();
		chart.getTitle().setBackground(getBackgroundColor());
		chart.getLegend().setBackground(getBackgroundColor());
		chart.getPlot().getClientArea().setBackground(getBackgroundColor());
		chart.getPlot().setBackground(getBackgroundColor());
		setBackground(McResourceManager.getInstance().getColor(getBackgroundMcColor().asRGB()));
		// Slice outlines take the background colour, so slices appear separated by gaps.
		Color bgColor = getBackground();
		for (Series series : valueSeriesDefinition.getSeries()) {
			((PieSeries) series).setSliceOutline(ColorDefinitionImpl.create(bgColor.getRed(), bgColor.getGreen(), bgColor.getBlue()));
		}
	}

	private void applyForegroundColor() {
		ChartWithoutAxes chart = getChart();
		chart.getTitle().getLabel().getCaption().setColor(getForegroundColor());
		chart.getLegend().getText().setColor(getForegroundColor());
		// Guarded because the category series may not have been added yet.
		if (!mainSeriesDefinition.getSeries().isEmpty()) {
			mainSeriesDefinition.getSeries().get(0).getLabel().getCaption().setColor(getForegroundColor());
		}
		for (Series series : valueSeriesDefinition.getSeries()) {
			series.getLabel().getCaption().setColor(getForegroundColor());
		}
	}

	private void applyFont(final MiWidgetStyle style) {
		ChartWithoutAxes chart = getChart();
		applyFontStyle(chart.getTitle().getLabel().getCaption().getFont(), style, getScaleValue());
		applyFontStyle(chart.getLegend().getText().getFont(), style, getScaleValue());
		for (Series series : valueSeriesDefinition.getSeries()) {
			applyFontStyle(series.getLabel().getCaption().getFont(), style, getScaleValue());
		}
	}

	private void applyChartStyle(final MiChartStyle chartStyle) {
		boolean showLegend = chartStyle.getShowLegend().getElse(true);
		boolean showLabels = chartStyle.getShowLabels().getElse(true);
		getChart().getLegend().setVisible(showLegend);
		// get(0) requires the pie series, which updateData adds before it calls applyWidgetStyle.
		valueSeriesDefinition.getSeries().get(0).getLabel().setVisible(showLabels);
	}

	/**
	 * Adds one colour for each palette style, from that style's background or else the widget
	 * style's background; a style with neither adds nothing. An empty palette yields a single
	 * colour from the widget style's background, which must then be defined.
	 */
	private void applySeriesPalette(final MiWidgetStylePalette stylePalette) {
		MiList<MiWidgetStyle> styles = stylePalette.getStyles();
		McChartPalette palette = new McChartPalette();
		for (int styleIndex = 0; styleIndex < styles.size(); styleIndex++) {
			MiWidgetStyle style = styles.get(styleIndex);
			if (style.getBackgroundColor().isDefined()) {
				palette.add(decorateColor(style.getBackgroundColor().get()));
			} else if (widgetStyle.getBackgroundColor().isDefined()) {
				palette.add(decorateColor(widgetStyle.getBackgroundColor().get()));
			}
		}
		// The first palette style, or the widget style when the palette is empty, is layered last
		// onto the legend font and decides the category label colour.
		MiWidgetStyle style = styles.isEmpty() ? widgetStyle : styles.get(0);
		if (styles.isEmpty()) {
			palette.add(decorateColor(style.getBackgroundColor().get()));
		}

		mainSeriesDefinition.setSeriesPalette(palette);
		FontDefinition fontDef = getChart().getLegend().getText().getFont();
		applyFontStyle(fontDef, defaultWidgetStyle, getScaleValue());
		applyFontStyle(fontDef, widgetStyle, getScaleValue());
		applyFontStyle(fontDef, style, getScaleValue());

		if (style.getForegroundColor().isDefined()) {
			// The category label uses the chosen style's foreground, or the widget style's
			// foreground; if neither is defined, the colour set earlier stays.
			mainSeriesDefinition.getSeries().get(0).getLabel().getCaption().setColor(color(style.getForegroundColor().get()));
		} else if (widgetStyle.getForegroundColor().isDefined()) {
			mainSeriesDefinition.getSeries().get(0).getLabel().getCaption().setColor(color(widgetStyle.getForegroundColor().get()));
		}
	}

}
