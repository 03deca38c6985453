/*
 * Holds fixed layout numbers for a dial chart: label insets, plot and client area insets, the
 * minimum spacing between values, start and stop angles and a width-to-height coefficient. Each
 * getter returns its constant field, and the plot and client area getters are final, so a subclass
 * can change only the others.
 */
package com.zalralix.widgets.models.chart.dial;

public class McDialChartWidgetConfiguration implements MiDialChartWidgetConfiguration {

	// Value display
	private final int labelLeftInset = 16;
	private final int labelRightInset = 16;

	// Plot
	private final int plotInsetTop = -3;
	private final int plotInsetLeft = -3;
	private final int plotInsetBottom = -3;
	private final int plotInsetRight = 0;

	// Client area
	private final int clientAreaInsetTop = 0;
	private final int clientAreaInsetLeft = 0;
	private final int clientAreaInsetBottom = 0;
	/**
	 * Only the right client area inset is nonzero.
	 */
	private final int clientAreaInsetRight = 4;

	// Other properties
	private final int minSpacingBetweenValues = 40;
	/**
	 * Start 0 and stop 180 give a span of 180, which is a half circle if read as degrees.
	 */
	private final double startAngle = 0;
	private final double stopAngle = 180;
	private final double coefficientOfWidthToHeightRatio = 1.7;

	@Override
	public int getLeftInsetWidthHint() { return this.labelLeftInset; }

	@Override
	public int getRightInsetWidthHint() { return this.labelRightInset; }

	@Override
	public final int getPlotInsetTop() { return this.plotInsetTop; }

	@Override
	public final int getPlotInsetLeft() { return this.plotInsetLeft; }

	@Override
	public final int getPlotInsetBottom() { return this.plotInsetBottom; }

	@Override
	public final int getPlotInsetRight() { return this.plotInsetRight; }

	@Override
	public final int getClientAreaInsetTop() { return this.clientAreaInsetTop; }

	@Override
	public final int getClientAreaInsetLeft() { return this.clientAreaInsetLeft; }

	@Override
	public final int getClientAreaInsetBottom() { return this.clientAreaInsetBottom; }

	@Override
	public final int getClientAreaInsetRight() { return this.clientAreaInsetRight; }

	@Override
	public double getStartAngle() { return this.startAngle; }

	@Override
	public double getStopAngle() { return this.stopAngle; }

	@Override
	public int getMinSpacingBetweenValues() {
		return this.minSpacingBetweenValues;
	}

	@Override
	public double getCoefficientOfWidthToHeightRatio() {
		return this.coefficientOfWidthToHeightRatio;
	}

}
