/*
 * Builds and maintains a BIRT dial (gauge) chart for a dial-chart widget model. configureChart
 * assembles the chart: legend, title and outlines hidden, one blank category, and one dial series
 * whose scale limits and colored regions come from the model's dimension. The owning widget then
 * pushes values through updateData, which clamps the needle into the dimension's range, and styles
 * through updateWidgetStyle; both end with refresh. When the superclass asks for a plot width
 * hint, setPlotWidthHint sizes the dial radius, region inner radii, needle width and plot width
 * from the client-area height plus the height stored by setLabelHeight.
 */
package com.zalralix.widgets.ui.chart.dial;

import com.zalralix.ui.resources.McResourceManager;
import com.zalralix.ui.style.McColor;
import com.zalralix.ui.style.MiWidgetStyle;
import com.zalralix.ui.style.MiWidgetStylePalette;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.widgets.models.chart.McChartData;
import com.zalralix.widgets.models.chart.MiDimension;
import com.zalralix.widgets.models.chart.MiRegion;
import com.zalralix.widgets.models.chart.dial.MiDialChartWidgetConfiguration;
import com.zalralix.widgets.models.chart.dial.MiDialChartWidgetModel;
import com.zalralix.widgets.ui.chart.McAbstractChart;
import com.zalralix.widgets.ui.chart.McChartPalette;

import org.eclipse.birt.chart.model.DialChart;
import org.eclipse.birt.chart.model.attribute.Anchor;
import org.eclipse.birt.chart.model.attribute.Fill;
import org.eclipse.birt.chart.model.attribute.LineDecorator;
import org.eclipse.birt.chart.model.attribute.LineStyle;
import org.eclipse.birt.chart.model.attribute.TickStyle;
import org.eclipse.birt.chart.model.attribute.impl.ColorDefinitionImpl;
import org.eclipse.birt.chart.model.attribute.impl.InsetsImpl;
import org.eclipse.birt.chart.model.attribute.impl.LineAttributesImpl;
import org.eclipse.birt.chart.model.component.Dial;
import org.eclipse.birt.chart.model.component.DialRegion;
import org.eclipse.birt.chart.model.component.Needle;
import org.eclipse.birt.chart.model.component.Scale;
import org.eclipse.birt.chart.model.component.Series;
import org.eclipse.birt.chart.model.component.impl.DialRegionImpl;
import org.eclipse.birt.chart.model.component.impl.SeriesImpl;
import org.eclipse.birt.chart.model.data.NumberDataSet;
import org.eclipse.birt.chart.model.data.SeriesDefinition;
import org.eclipse.birt.chart.model.data.TextDataSet;
import org.eclipse.birt.chart.model.data.impl.NumberDataElementImpl;
import org.eclipse.birt.chart.model.data.impl.NumberDataSetImpl;
import org.eclipse.birt.chart.model.data.impl.SeriesDefinitionImpl;
import org.eclipse.birt.chart.model.data.impl.TextDataSetImpl;
import org.eclipse.birt.chart.model.impl.DialChartImpl;
import org.eclipse.birt.chart.model.layout.ClientArea;
import org.eclipse.birt.chart.model.layout.Legend;
import org.eclipse.birt.chart.model.layout.Plot;
import org.eclipse.birt.chart.model.layout.TitleBlock;
import org.eclipse.birt.chart.model.type.DialSeries;
import org.eclipse.birt.chart.model.type.impl.DialSeriesImpl;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;

class McDialChart extends McAbstractChart<DialChart, MiDialChartWidgetModel> {

	/*
	 * The gradient first color is painted at the top of the dial
	 * whereas the second is painted right below the first.
	 */
	private static final int DIAL_GRADIENT_ANGLE = -90;

	private static final int DIAL_BORDER_WIDTH = 1;

	/**
	 * Stays 0 until setLabelHeight is called; it only feeds the needle-width formula in
	 * setPlotWidthHint, so a new value takes effect at the next call there.
	 */
	private int labelHeight = 0;
	private int realClientAreaHeight;

	/*
	 * Coverage of the chart area used by the dial.
	 */
	private static final double CHART_COVERAGE_PERCENT = 1.88;
	/*
	 * Radius of the internal dial circumference is set to the value of 50% of
	 * the Radius of the external dial circumference.
	 */
	private static final double COEFFICIENT_OF_DIAL_REGION_INNER_RADIUS = 0.5;
	/*
	 * Needle width relative to the height of the chart including its label.
	 */
	private static final double COEFFICIENT_OF_NEEDLE_WIDTH = 0.025974025974025976;

	/*
	 * String used to define a single category on X-Axis.
	 */
	private static final String STD_CATEGORY_FOR_DIALS = " ";

	/**
	 * Created by dimensions() during configureChart and null before that; needle(), dial(),
	 * regions(), setPlotWidthHint and updateData all dereference it, so they depend on
	 * configureChart having run.
	 */
	private DialSeries dialSeries;
	private final MiDialChartWidgetConfiguration config;

	McDialChart(Composite parent, int style, MiDialChartWidgetModel model) {
		super(parent, style, model);
		this.config = model.getConfiguration();
	}

	/**
	 * Scales everything from the client-area height. Needle width is the coefficient times height
	 * plus label height: a 300-pixel area with an 85-pixel label gives 0.025974... * 385, rounded
	 * to a 10-pixel black needle. The dial radius is the full height and each region's inner
	 * radius is half of it, 150 for a 300 radius.
	 */
	@Override
	protected void setPlotWidthHint(Rectangle clientArea, double scaleValue) {

		final Needle needle = this.dialSeries.getNeedle();
		final Dial dial = this.dialSeries.getDial();

		this.realClientAreaHeight = clientArea.height;

		final int needleWidth = (int)Math.round(COEFFICIENT_OF_NEEDLE_WIDTH * (this.realClientAreaHeight + this.labelHeight));

		dial.setRadius(clientArea.height);
		needle.setLineAttributes(LineAttributesImpl.create(color(0, 0, 0), LineStyle.SOLID_LITERAL, needleWidth));

		for (final DialRegion dialRegion : this.dialSeries.getDial().getDialRegions()) {
			dialRegion.setInnerRadius(COEFFICIENT_OF_DIAL_REGION_INNER_RADIUS * dial.getRadius());
		}

		final Plot plot = getChart().getPlot();
		// The width hint is the height minus the plot's left bound, scaled by the configured
		// ratio: height 300, left bound 10 and a coefficient of 2 give 580.
		plot.setWidthHint((clientArea.height - plot.getBounds().getLeft()) * this.config.getCoefficientOfWidthToHeightRatio());

	}

	/**
	 * Centers the rendered image horizontally: a 400-pixel-wide control and a 300-pixel image give
	 * an offset of 50; an image wider than the control gives a negative offset.
	 */
	@Override
	protected int getLeftOffset(int imageWidth) {
		return (getSize().x - imageWidth) / 2;
	}

	@Override
	public void paintControl(PaintEvent e) {
		super.paintControl(e);
		// Runs after the superclass has painted, so the background-colored rectangle from
		// correctEdgeChartLine lies over whatever the chart left along the control's edge.
		correctEdgeChartLine(e.gc);
	}

	private void correctEdgeChartLine(GC gc) {
		gc.setForeground(getBackground());
		gc.drawRectangle(0, 0, getSize().x, getSize().y);
	}

	/**
	 * Empty data hides the series and sets its value to the dimension start, or 0 without one.
	 * Otherwise the value at row 0, column 0 is clamped into the defined bounds: with start 0 and
	 * end 100, 130 becomes 100 and -5 becomes 0; a missing bound leaves that side unclamped.
	 */
	void updateData(McChartData data) {

		final MiDialChartWidgetModel model = getModel();
		final MiDimension dimension = model.getDimension();

		final MiOpt<Double> start = dimension.getStart();
		final MiOpt<Double> end = dimension.getEnd();
		this.dialSeries.setVisible(!data.isEmpty());
		if (data.isEmpty()) {
			this.dialSeries.setDataSet(NumberDataSetImpl.create(new Double[] {start.getElse(0.0)}));
		}
		else {
			final Double value = data.getValue(0, 0);
			Double needleValue;
			if (start.isDefined() && start.get() > value) {
				needleValue = start.get();
			}
			else if (end.isDefined() && end.get() < value) {
				needleValue = end.get();
			}
			else {
				needleValue = value;
			}

			final NumberDataSet dataSet = NumberDataSetImpl.create(new Double[] {needleValue});
			this.dialSeries.setDataSet(dataSet);
		}
		refresh();
	}

	@Override
	protected DialChart configureChart() {
		// dimensions() must run before needle() and dial(), since it creates the dial series they
		// configure. The grid holds a single column and the coverage constant is passed straight
		// to BIRT.
		final DialChart dialChart = (DialChart)DialChartImpl.create();
		dialChart.setGridColumnCount(1);
		dialChart.setCoverage(CHART_COVERAGE_PERCENT);

		plot(dialChart.getPlot());
		legend(dialChart.getLegend());
		title(dialChart.getTitle());
		dimensions(dialChart);
		needle();
		dial();
		return dialChart;
	}

	/**
	 * Anchors the plot to the top, hides its outline and applies the configured plot insets before
	 * configuring the client area.
	 */
	private void plot(Plot plot) {
		plot.getOutline().setVisible(false);
		plot.setAnchor(Anchor.NORTH_LITERAL);
		final MiDialChartWidgetConfiguration conf = getModel().getConfiguration();
		plot.setInsets(InsetsImpl.create(conf.getPlotInsetTop(), conf.getPlotInsetLeft(), conf.getPlotInsetBottom(),
				conf.getPlotInsetRight()));
		clientArea(plot.getClientArea());
	}

	private void clientArea(ClientArea clientArea) {
		clientArea.getOutline().setVisible(false);
		final MiDialChartWidgetConfiguration conf = getModel().getConfiguration();
		clientArea.setInsets(InsetsImpl.create(conf.getClientAreaInsetTop(), conf.getClientAreaInsetLeft(),
				conf.getClientAreaInsetBottom(), conf.getClientAreaInsetRight()));
	}

	private void legend(Legend legend) {
		legend.setVisible(false);
	}

	private void title(TitleBlock titleBlock) {
		titleBlock.setVisible(false);
	}

	/**
	 * Follows BIRT's nesting of a category series definition holding a value series definition.
	 * The category side has one data point, a blank string, and its palette is emptied and
	 * refilled with black so it holds exactly one entry.
	 */
	private void dimensions(DialChart dialChart) {

		// primary dimension: used to specify the category values of the domain
		final SeriesDefinition primaryDimension = SeriesDefinitionImpl.create();
		dialChart.getSeriesDefinitions().add(primaryDimension);
		final TextDataSet primaryDataSet = TextDataSetImpl.create(new String[] {STD_CATEGORY_FOR_DIALS});
		final Series primarySeries = SeriesImpl.create();
		primarySeries.setDataSet(primaryDataSet);
		primaryDimension.getSeries().add(primarySeries);
		primaryDimension.getSeriesPalette().getEntries().clear();
		primaryDimension.getSeriesPalette().getEntries().add(ColorDefinitionImpl.BLACK());

		// secondary dimension: used to specify the dial value
		final SeriesDefinition secondaryDimension = SeriesDefinitionImpl.create();
		primaryDimension.getSeriesDefinitions().add(secondaryDimension);
		// The series starts at the dimension's start value, or 0 without one, until updateData
		// supplies real data.
		final NumberDataSet secondaryDataSet = NumberDataSetImpl.create(new Double[] {getModel().getDimension().getStart().getElse(0.0)});
		this.dialSeries = (DialSeries)DialSeriesImpl.create();
		this.dialSeries.setDataSet(secondaryDataSet);
		secondaryDimension.getSeries().add(this.dialSeries);

	}

	private void needle() {
		final Needle needle = this.dialSeries.getNeedle();
		needle.setDecorator(LineDecorator.NONE_LITERAL);
	}

	/**
	 * The major grid has zero ticks with tick and grid lines hidden, and the dial label is hidden,
	 * so only fill, border, regions and needle show. The white-to-light-grey gradient is replaced
	 * by applySeriesPalette when a palette yields a color.
	 */
	private void dial() {
		final Dial dial = this.dialSeries.getDial();
		dial.setStartAngle(getModel().getConfiguration().getStartAngle());
		dial.setStopAngle(getModel().getConfiguration().getStopAngle());
		dial.setLineAttributes(LineAttributesImpl.create(color(204, 204, 204), LineStyle.SOLID_LITERAL, DIAL_BORDER_WIDTH));

		dial.getMajorGrid().getTickAttributes().setVisible(false);
		dial.getMajorGrid().setTickStyle(TickStyle.ABOVE_LITERAL);
		dial.getMajorGrid().setTickCount(0);
		dial.getMajorGrid().getLineAttributes().setVisible(false);
		// The first color is the one that appears at the top
		dial.setFill(gradient(color(255, 255, 255), color(238, 238, 238), DIAL_GRADIENT_ANGLE));
		dial.getLabel().setVisible(false);
		scale(dial.getScale());
		regions();
	}

	/**
	 * Each scale bound is set only when the dimension defines it; otherwise the scale keeps
	 * whatever BIRT assigns.
	 */
	private void scale(Scale scale) {
		final MiDimension dimension = getModel().getDimension();
		final MiOpt<Double> min = dimension.getStart();
		if (min.isDefined()) {
			scale.setMin(NumberDataElementImpl.create(min.get()));
		}
		final MiOpt<Double> max = dimension.getEnd();
		if (max.isDefined()) {
			scale.setMax(NumberDataElementImpl.create(max.get()));
		}
	}

	/**
	 * One dial region per dimension region, filled with the region style's background color or
	 * black when it has none. Start and end values are set only when defined. The outer radius is
	 * fixed at 0 here; the inner radius is assigned later by setPlotWidthHint.
	 */
	private void regions() {
		final MiDialChartWidgetModel dialModel = getModel();
		final MiDimension dimension = dialModel.getDimension();
		for (final MiRegion region : dimension.getRegions()) {
			final DialRegion dialRegion = DialRegionImpl.create();
			final MiWidgetStyle widgetStyle = region.getWidgetStyle();
			final McColor backgroundColor = widgetStyle.getBackgroundColor().getElse(McColor.color(McColor.MeColorName.BLACK));
			dialRegion.setFill(color(backgroundColor));
			dialRegion.getOutline().setVisible(false);
			final MiOpt<Double> start = region.getStart();
			if (start.isDefined()) {
				dialRegion.setStartValue(NumberDataElementImpl.create(start.get()));
			}
			final MiOpt<Double> end = region.getEnd();
			if (end.isDefined()) {
				dialRegion.setEndValue(NumberDataElementImpl.create(end.get()));
			}
			dialRegion.setOuterRadius(0);
			this.dialSeries.getDial().getDialRegions().add(dialRegion);
		}
	}

	/**
	 * Only stores the value; nothing is recomputed until the next setPlotWidthHint.
	 */
	void setLabelHeight(int labelHeight) {
		this.labelHeight = labelHeight;
	}

	/**
	 * Replaces the inherited widgetStyle before the background and palette steps read it; a style
	 * without a palette leaves the current dial fill in place.
	 */
	void updateWidgetStyle(MiWidgetStyle newWidgetStyle) {
		this.widgetStyle = newWidgetStyle;
		applyBackgroundColor();
		final MiOpt<MiWidgetStylePalette> palette = widgetStyle.getPalette();
		if (palette.isDefined()) {
			applySeriesPalette(palette.get());
		}
		refresh();
	}

	/**
	 * Gives the title, legend, plot and client area the same chart background, and sets the SWT
	 * control's background to the matching color from the shared resource manager.
	 */
	private void applyBackgroundColor() {
		final DialChart chart = getChart();
		chart.getTitle().setBackground(getBackgroundColor());
		chart.getLegend().setBackground(getBackgroundColor());
		chart.getPlot().getClientArea().setBackground(getBackgroundColor());
		chart.getPlot().setBackground(getBackgroundColor());
		setBackground(McResourceManager.getInstance().getColor(getBackgroundMcColor().asRGB()));
	}

	/**
	 * Builds one palette entry per style from its own background color, falling back to the widget
	 * style's background; styles with neither are skipped. Only the first entry becomes the dial
	 * fill: styles [red, none, blue] with a grey widget background give [red, grey, blue] and a
	 * fill from the decorated red. With no entries the fill is unchanged.
	 */
	private void applySeriesPalette(MiWidgetStylePalette stylePalette) {
		final Dial dial = this.dialSeries.getDial();
		final MiList<MiWidgetStyle> styles = stylePalette.getStyles();
		final McChartPalette palette = new McChartPalette();
		for (int styleIndex = 0; styleIndex < styles.size(); styleIndex++) {
			final MiWidgetStyle style = styles.get(styleIndex);
			if (style.getBackgroundColor().isDefined()) {
				palette.add(decorateColor(style.getBackgroundColor().get()));
			}
			else if (this.widgetStyle.getBackgroundColor().isDefined()) {
				palette.add(decorateColor(this.widgetStyle.getBackgroundColor().get()));
			}
		}
		if (!palette.getEntries().isEmpty()) {
			dial.setFill((Fill)palette.getEntries().get(0));
		}

	}

}
