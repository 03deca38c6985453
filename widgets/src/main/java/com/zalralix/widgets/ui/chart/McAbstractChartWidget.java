/*
 * Base class for chart widgets that hold a chart model and derive their layout metrics from the
 * model's widget style. The font name, height, bold and italic settings are each read from the
 * model's style, falling back to the theme's text-based field style, which is asserted to define
 * them; the chart background color uses the same fallback. getBaseline turns the resolved font
 * into a baseline, the height of an "M", and caches it until any of the three font properties
 * changes. The widget reports itself as its component, with a fixed non-text size of 600 by 200.
 */
package com.zalralix.widgets.ui.chart;

import com.zalralix.ui.attributes.McFontDescriptor;
import com.zalralix.ui.resources.McResourceManager;
import com.zalralix.ui.style.McColor;
import com.zalralix.ui.style.MiWidgetStyle;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McAssert;
import com.zalralix.util.listener.MiListener;
import com.zalralix.widgets.models.chart.MiChartWidgetModel;
import com.zalralix.widgets.ui.McAbstractWidget;
import com.zalralix.widgets.util.McStyleManager;
import com.zalralix.widgets.util.McUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public abstract class McAbstractChartWidget<MODEL extends MiChartWidgetModel> extends McAbstractWidget implements MiListener {

	private final MODEL model;
	private String lastFontName = "";
	/**
	 * A value of -1 can never equal a resolved font style, which is a combination of non-negative
	 * SWT flags, so the first getBaseline call always computes a baseline.
	 */
	private int lastFontHeight = -1;
	private int lastFontStyle = -1;
	private int lastBaseline = 0;

	public McAbstractChartWidget(final Composite parent, final int style, final MODEL model) {
		super(parent, style);
		this.model = model;
		// The subclasses listen to the model; that ends on dispose, as the model may live on.
		addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(final DisposeEvent e) {
				model.removeListener(McAbstractChartWidget.this);
			}
		});
	}

	@Override
	public int getNonTextWidth() {
		return 600;
	}

	@Override
	public int getNonTextHeight() {
		return 200;
	}

	protected MODEL getModel() {
		return this.model;
	}

	@Override
	public Control getComponent() {
		return this;
	}

	@Override
	public int getBaseline() {
		final String fontName = getFontName();
		final int fontHeight = getFontHeight().intValue();
		final int fontStyle = getFontStyle();
		// Recomputes only when the name, height or style differ from the previous call; otherwise
		// the cached value is returned.
		if (!fontName.equals(this.lastFontName) || fontHeight != this.lastFontHeight || fontStyle != this.lastFontStyle) {
			this.lastFontName = fontName;
			this.lastFontHeight = fontHeight;
			this.lastFontStyle = fontStyle;
			// The last* fields are updated first because computeBaseLine reads them instead of
			// taking arguments.
			this.lastBaseline = computeBaseLine();
		}

		return this.lastBaseline;
	}

	private int computeBaseLine() {
		final Font font = McResourceManager.getInstance().getFont(new McFontDescriptor(this.lastFontName, this.lastFontHeight, this.lastFontStyle));
		// The baseline is taken as the height of the letter M measured in the resolved font.
		return McUtils.getTextSize(font, "M").y;

	}

	private String getFontName() {
		final MiOpt<String> fontName = this.model.getWidgetStyle().getFontName();
		final MiOpt<String> defaultFontName = getDefaultStyle().getFontName();
		McAssert.assertDefined(defaultFontName, "Font name undefined for default style.");
		return fontName.getElse(defaultFontName.get());
	}

	private Integer getFontHeight() {
		final MiOpt<Integer> fontHeight = this.model.getWidgetStyle().getFontHeight();
		final MiOpt<Integer> defaultFontHeight = getDefaultStyle().getFontHeight();
		McAssert.assertDefined(defaultFontHeight, "Font height undefined for default style.");
		return fontHeight.getElse(defaultFontHeight.get());
	}

	private int getFontStyle() {
		// Starts from 0, SWT's normal style, and ORs in the bold and italic flags, so the result
		// is normal, BOLD, ITALIC or both.
		int fontStyle = 0;
		if (isBold()) {
			fontStyle |= SWT.BOLD;
		}
		if (isItalic()) {
			fontStyle |= SWT.ITALIC;
		}
		return fontStyle;
	}

	private boolean isBold() {
		final MiOpt<Boolean> bold = this.model.getWidgetStyle().isBold();
		final MiOpt<Boolean> defaultBold = getDefaultStyle().isBold();
		McAssert.assertDefined(defaultBold, "Font style (bold) undefined for default style.");
		return bold.getElse(defaultBold.get());
	}

	private boolean isItalic() {
		final MiOpt<Boolean> italic = this.model.getWidgetStyle().isItalic();
		final MiOpt<Boolean> defaultItalic = getDefaultStyle().isItalic();
		McAssert.assertDefined(defaultItalic, "Font style (italic) undefined for default style.");
		return italic.getElse(defaultItalic.get());
	}

	/**
	 * Gets the chart background color from the model's style, falling back to the
	 * background color of the default style.
	 */
	protected Color getChartBackgroundColor() {
		final MiOpt<McColor> backgroundColor = this.model.getWidgetStyle().getBackgroundColor();
		final MiOpt<McColor> defaultBackgroundColor = getDefaultStyle().getBackgroundColor();
		McAssert.assertDefined(defaultBackgroundColor, "Background color undefined for default style.");
		final McColor resolvedColor = backgroundColor.getElse(defaultBackgroundColor.get());
		// The resolved color is turned into an SWT Color through the shared resource manager,
		// keyed by its RGB value.
		return McResourceManager.getInstance().getColor(resolvedColor.asRGB());
	}

	/**
	 * The fallbacks come from the theme's text-based field style, not from the chart style that
	 * McAbstractChart uses.
	 */
	private MiWidgetStyle getDefaultStyle() {
		return McStyleManager.getInstance().getTheme().getTextBasedFieldStyle();
	}

}
