/*
 * Draws a BIRT chart on an SWT canvas by rendering it through the SWT device renderer into an
 * off-screen image, then painting that image scaled to the control. Subclasses supply the chart in
 * configureChart, which the constructor calls once. Each paint reuses the cached image until
 * refresh, which every resize triggers, disposes it; the next paint then rebuilds the chart from a
 * copy and renders it again. Hooks for the plot width hint, image creation, resizing and left
 * offset let subclasses adjust sizing, and static helpers turn styles, colors and gradients into
 * BIRT model objects.
 */
package com.zalralix.widgets.ui.chart;

import com.zalralix.api.gui.MeGuiValueType;
import com.zalralix.ui.style.McColor;
import com.zalralix.ui.style.MeTextJustification;
import com.zalralix.ui.style.MiWidgetStyle;
import com.zalralix.util.MiText;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.widgets.models.chart.MiChartWidgetModel;
import com.zalralix.widgets.ui.McControlRenderer;
import com.zalralix.widgets.util.McStyleManager;
import com.zalralix.widgets.values.McValueConversionUtil;

import org.eclipse.birt.chart.device.IDeviceRenderer;
import org.eclipse.birt.chart.exception.ChartException;
import org.eclipse.birt.chart.factory.GeneratedChartState;
import org.eclipse.birt.chart.factory.Generator;
import org.eclipse.birt.chart.factory.RunTimeContext;
import org.eclipse.birt.chart.model.Chart;
import org.eclipse.birt.chart.model.attribute.Bounds;
import org.eclipse.birt.chart.model.attribute.ColorDefinition;
import org.eclipse.birt.chart.model.attribute.Fill;
import org.eclipse.birt.chart.model.attribute.FontDefinition;
import org.eclipse.birt.chart.model.attribute.Gradient;
import org.eclipse.birt.chart.model.attribute.HorizontalAlignment;
import org.eclipse.birt.chart.model.attribute.NumberFormatSpecifier;
import org.eclipse.birt.chart.model.attribute.impl.BoundsImpl;
import org.eclipse.birt.chart.model.attribute.impl.ColorDefinitionImpl;
import org.eclipse.birt.chart.model.attribute.impl.GradientImpl;
import org.eclipse.birt.chart.script.IExternalContext;
import org.eclipse.birt.chart.style.IStyleProcessor;
import org.eclipse.birt.chart.util.PluginSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class McAbstractChart<CHART extends Chart, MODEL extends MiChartWidgetModel> extends Canvas implements PaintListener {
	private static final Logger logger = LoggerFactory.getLogger(McAbstractChart.class);

	/**
	 * Chart coordinates are in points, 72 per inch; dividing by the display DPI gives the
	 * pixel-to-point scale, e.g. 72 / 96 = 0.75.
	 */
	private static final float POINTS_PER_INCH = 72f;
	/**
	 * Amount added to each RGB component when decorateColor builds the lighter start of a
	 * gradient; the sum is capped at 255.
	 */
	private static final int LIGHTEN_VALUE = 70;
	private static final int GRADIENT_ANGLE = 10;

	private final static int DEFAULT_DECORATE_COLOR_COMPONENT = 0xFF;

	private final MODEL model;
	private final int dpiResolution;
	private final IDeviceRenderer deviceRenderer;

	private final CHART chart;
	private GeneratedChartState generatedChartState;
	private Image cachedImage;
	private boolean focused = false;
	private boolean borderAllowed = true;
	protected final MiWidgetStyle defaultWidgetStyle;
	protected MiWidgetStyle widgetStyle;

	/**
	 * These are passed unchanged to Generator.build and stay null, so the build runs with no
	 * external context, runtime context or style processor.
	 */
	private final IExternalContext externalContext = null;
	private final RunTimeContext runtimeContext = null;
	private final IStyleProcessor externalProcessor = null;

	public McAbstractChart(final Composite parent, final int style, final MODEL model) {
		super(parent, style);
		// The theme's chart style supplies the fallbacks used when the model's own style leaves a
		// color undefined.
		this.defaultWidgetStyle = McStyleManager.getInstance().getTheme().getChartStyle();
		addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent e) {
				// Images hold operating-system resources, so the cached one is released together
				// with the control.
				if (cachedImage != null) {
					cachedImage.dispose();
				}

			}
		});

		addControlListener(new ControlListener() {

			@Override
			public void controlResized(ControlEvent e) {
				// Any size change discards the cached image, so the next paint renders the chart
				// at the new size.
				refresh();

			}

			@Override
			public void controlMoved(ControlEvent e) {}
		});

		// The model and widgetStyle are assigned before configureChart runs below, so subclasses
		// can read them there; subclass instance fields are not yet initialised at that point
		// because this is still the superclass constructor.
		this.model = model;
		this.widgetStyle = model.getWidgetStyle();

		try {
			final PluginSettings ps = PluginSettings.instance();
			// Looks up the SWT device renderer registered with BIRT; its display server supplies
			// the DPI used for all scaling.
			this.deviceRenderer = ps.getDevice("dv.SWT");
			this.dpiResolution = this.deviceRenderer.getDisplayServer().getDpiResolution();
			this.chart = configureChart();
		} catch (Exception e) {
			final String errorMessage = "Unable to initialize chart.";
			if (logger.isErrorEnabled()) {
				logger.error(errorMessage, e);
			}
			// Any failure, including one thrown by configureChart, is logged and rethrown as
			// McError, so construction either yields a chart or fails.
			throw McError.create(errorMessage, e);
		}
	}

	/**
	 * Ratio of points per inch to the DPI resolution of the display server.
	 */
	protected float getScaleValue() {
		return McAbstractChart.POINTS_PER_INCH / this.dpiResolution;
	}

	protected MODEL getModel() {
		return this.model;
	}

	public CHART getChart() {
		return this.chart;
	}

	protected void refresh() {
		// Drops the cached image and schedules a repaint; paintControl then finds a null cache and
		// renders the chart again.
		if (this.cachedImage != null) {
			this.cachedImage.dispose();
		}
		this.cachedImage = null;
		redraw();

	}

	/*
	 * Overrride this method to configure the actual chart.
	 * Use convenience methods to create all visual aspects of chart.
	 */
	protected abstract CHART configureChart();

	private void buildChart() {
		final Rectangle clientArea = getClientArea();
		final double scaleValue = McAbstractChart.POINTS_PER_INCH / this.dpiResolution;
		// The hint hook runs before the copy below, so any change it makes to the chart is part of
		// the generated state.
		setPlotWidthHint(clientArea, scaleValue);
		final Bounds bounds = BoundsImpl.create(0, 0, clientArea.width, clientArea.height);

		try {
			final Generator gr = Generator.instance();
			// Generation works on a copy, leaving the configured chart intact for later rebuilds;
			// the bounds take the client area's width and height as chart units.
			this.generatedChartState = gr.build(this.deviceRenderer.getDisplayServer(), this.chart.copyInstance(), bounds,
					this.externalContext, this.runtimeContext, this.externalProcessor);

		} catch (ChartException ce) {
			final String errorMessage = "Unable to build chart control.";
			if (logger.isErrorEnabled()) {
				logger.error(errorMessage, ce);
			}
			throw McError.create(errorMessage, ce);
		}
	}

	/**
	 * Empty by default; subclasses may override it to size the plot from the client area and
	 * scale.
	 */
	protected void setPlotWidthHint(final Rectangle clientArea, final double scaleValue) {}

	private void drawToCachedImage(final Rectangle size) {
		GC gc = null;

		try {
			if (this.cachedImage != null) {
				this.cachedImage.dispose();
			}
			// The image is enlarged by DPI / 72, e.g. a 400 by 300 area at 96 DPI gives a 533 by
			// 400 pixel image, because 400 × 1.333 truncates to 533.
			final float inverseScaleValue = this.dpiResolution / POINTS_PER_INCH;
			this.cachedImage = createImage(new Rectangle(size.x, size.y, (int) (size.width * inverseScaleValue), (int) (size.height * inverseScaleValue)));
			gc = new GC(this.cachedImage);
			// The renderer draws through this GC, so it must be set before render; the GC is
			// disposed in finally while the image stays cached.
			this.deviceRenderer.setProperty(IDeviceRenderer.GRAPHICS_CONTEXT, gc);
			buildChart();
			final Generator gr = Generator.instance();
			gr.render(this.deviceRenderer, this.generatedChartState);

		} catch (ChartException ce) {
			final String errorMessage = "Unable to build chart control.";
			if (logger.isErrorEnabled()) {
				logger.error(errorMessage, ce);
			}
			throw McError.create(errorMessage, ce);
		} finally {
			if (gc != null) {
				gc.dispose();
			}
		}
	}

	/*
	 * Create the image to draw on to. This method may be overridden to manipulate the size
	 * of the cached image.
	 */
	protected Image createImage(final Rectangle size) {
		// Only the width and height are used; this default ignores the x and y of the rectangle.
		return new Image(Display.getCurrent(), size.width, size.height);
	}

	@Override
	public void paintControl(PaintEvent e) {
		final Composite co = (Composite) e.getSource();
		final Rectangle rect = co.getBounds();
		// The cache is null at first and after each refresh, so the chart is built and rendered
		// only on the first paint after a change.
		if (this.cachedImage == null) {
			drawToCachedImage(rect);
		}
		// Whatever the resize hook returns becomes the cached image for this paint and later ones.
		this.cachedImage = resizeImage(this.cachedImage);

		final float scaleValue = McAbstractChart.POINTS_PER_INCH / this.dpiResolution;

		e.gc.setAdvanced(true);
		e.gc.setInterpolation(SWT.HIGH);
		// Clears the area with the paint GC's current background before the chart image is drawn
		// over it.
		e.gc.fillRectangle(getBounds());

		// Copies the whole cached image and shrinks it by the pixel-to-point scale; in the 96 DPI
		// example, 533 by 400 pixels are drawn as 399 by 300, at the x given by getLeftOffset.
		e.gc.drawImage(this.cachedImage, 0, 0, this.cachedImage.getBounds().width, this.cachedImage.getBounds().height,
				getLeftOffset((int) (this.cachedImage.getBounds().width * scaleValue)), 0, (int) (this.cachedImage.getBounds().width * scaleValue),
				(int) (this.cachedImage.getBounds().height * scaleValue));

		// The border appears only if the last setFocus actually took focus and borders have not
		// been turned off with setBorderAllowed.
		if (this.focused && this.borderAllowed) {
			McControlRenderer.drawWidgetBorder(e.gc, getSize(), true, false, true);
		}
	}

	/**
	 * By default the image sits at the left edge; overrides receive the scaled image width, e.g.
	 * to centre it.
	 */
	protected int getLeftOffset(final int imageWidth) {
		return 0;
	}

	/**
	 * Lets the chart handle different resolutions. The default implementation
	 * returns the cached image unchanged; this method may be overridden with more
	 * sophisticated handling of different resolutions.
	 */
	protected Image resizeImage(Image resizedImage) {
		return resizedImage;
	}

	protected static ColorDefinition color(final McColor color) {
		final RGB rgb = color.asRGB();
		return color(rgb.red, rgb.green, rgb.blue);
	}

	protected static ColorDefinition color(final Color color) {
		return color(color.getRed(), color.getGreen(), color.getBlue());
	}

	protected static ColorDefinition color(final int red, final int green, final int blue) {
		return ColorDefinitionImpl.create(red, green, blue);
	}

	protected static Gradient gradient(final ColorDefinition start, final ColorDefinition end, final double angle) {
		return GradientImpl.create(start, end, angle, false);
	}

	protected static void applyFontStyle(final FontDefinition fontDef, final MiWidgetStyle style, final float scaleValue) {
		if (style.getFontName().isDefined()) {
			fontDef.setName(style.getFontName().get());
		}
		if (style.isItalic().isDefined()) {
			fontDef.setItalic(style.isItalic().get());
		}
		if (style.isBold().isDefined()) {
			fontDef.setBold(style.isBold().get());
		}
		if (style.getFontHeight().isDefined()) {
			// The style's height is divided by the scale, so with a scale of 0.75 a height of 9
			// becomes a font size of 12.
			fontDef.setSize(style.getFontHeight().get() / scaleValue);
		}

		// An undefined justification falls back to LEFT; any value other than LEFT, CENTER or
		// RIGHT makes resolveAlignment throw.
		final MeTextJustification justify = style.getJustify().getElse(MeTextJustification.LEFT);
		fontDef.getAlignment().setHorizontalAlignment(resolveAlignment(justify));
	}

	private static HorizontalAlignment resolveAlignment(final MeTextJustification justify) {
		switch (justify) {
			case LEFT:
				return HorizontalAlignment.LEFT_LITERAL;
			case CENTER:
				return HorizontalAlignment.CENTER_LITERAL;
			case RIGHT:
				return HorizontalAlignment.RIGHT_LITERAL;
			default:
				throw McError.create("Bad chart text alighment");
		}
	}

	protected static MiList<String> convertStringList(final Iterable<MiText> labels) {
		final MiList<String> stringList = McTypeSafe.createArrayList();
		for (final MiText label : labels) {
			stringList.add(label.asString());
		}
		return stringList;
	}

	/*
	 * Fills with a gradient from a lightened version of the color to the color itself.
	 */
	protected static Fill decorateColor(final McColor color) {
		final RGB rgb = color.asRGB();
		// Each component gets 70 added, capped at 255, so (200, 100, 0) becomes (255, 170, 70);
		// the gradient runs from this lighter color to the original at 10 degrees.
		final McColor lightened = McColor.rgb(decorateColorComponent(rgb.red), decorateColorComponent(rgb.green), decorateColorComponent(rgb.blue));
		return gradient(color(lightened), color(color), GRADIENT_ANGLE);
	}

	private static int decorateColorComponent(final int original) {
		return Math.min(original + LIGHTEN_VALUE, DEFAULT_DECORATE_COLOR_COMPONENT);
	}

	/**
	 * Retrieves the background color to use when drawing the chart.
	 */
	protected Fill getBackgroundColor() {
		return color(getBackgroundMcColor());
	}

	protected McColor getBackgroundMcColor() {
		// The model's style is used when it defines a background; otherwise the color comes from
		// the theme's chart style.
		if (this.widgetStyle.getBackgroundColor().isDefined()) {
			return this.widgetStyle.getBackgroundColor().get();
		} else {
			return this.defaultWidgetStyle.getBackgroundColor().get();
		}
	}

	protected ColorDefinition getForegroundColor() {
		// The foreground follows the same rule: the model's style first, then the theme's chart
		// style.
		return color(this.widgetStyle.getForegroundColor().getElse(this.defaultWidgetStyle.getForegroundColor().get()));
	}

	@Override
	public boolean setFocus() {
		// The focused flag mirrors whether focus was actually taken, so a refused request does not
		// show the border.
		this.focused = super.setFocus();
		redraw();
		return this.focused;
	}

	public void unsetFocus() {
		this.focused = false;
		redraw();
	}

	public void setBorderAllowed(final boolean borderAllowed) {
		this.borderAllowed = borderAllowed;
	}

	public NumberFormatSpecifier getFormatSpecifier() {
		// A new specifier is created on each call, using the model's GUI type with STANDARD
		// resolved from the type of the model value.
		return new McChartNumberFormatSpecifier(resolveGuiType());
	}

	private MeGuiValueType resolveGuiType() {
		if (this.model.getGuiType() == MeGuiValueType.STANDARD) {
			return McValueConversionUtil.resolveStandartGuiType(this.model.getModelValue().getType());
		}
		return this.model.getGuiType();
	}
}
