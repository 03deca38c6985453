/*
 * Combines a dial chart part and a label part in a single-column SWT grid, both driven by one
 * dial-chart model. The widget listens to the model: a value change pushes data into the chart,
 * reapplies the model's widget style and rebuilds the start, end and value labels, while focus
 * events toggle a border painted around the chart area. Resizes also rebuild the labels, and
 * clicks on either part and Tab traversal out of the chart are reported back to the model. The
 * label part is created after the chart is built and styled, and updateLabels reads from both.
 */
package com.zalralix.widgets.ui.chart.dial;

import com.ibm.icu.util.ULocale;
import com.zalralix.logging.markers.McStandardMarkers;
import com.zalralix.ui.attributes.McFontDescriptor;
import com.zalralix.ui.resources.McResourceManager;
import com.zalralix.ui.style.McWidgetStyle;
import com.zalralix.ui.style.MiWidgetStyle;
import com.zalralix.util.MiOpt;
import com.zalralix.util.listener.McAbstractChangeId;
import com.zalralix.util.listener.MiChange;
import com.zalralix.widgets.models.MiBasicWidgetModel;
import com.zalralix.widgets.models.chart.McChartData;
import com.zalralix.widgets.models.chart.MiDimension;
import com.zalralix.widgets.models.chart.dial.MiDialChartWidgetConfiguration;
import com.zalralix.widgets.models.chart.dial.MiDialChartWidgetModel;
import com.zalralix.widgets.ui.McControlRenderer;
import com.zalralix.widgets.ui.chart.McAbstractChartWidget;
import com.zalralix.widgets.util.McStyleManager;

import java.util.Map;

import org.eclipse.birt.chart.model.attribute.NumberFormatSpecifier;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class McDialChartWidget extends McAbstractChartWidget<MiDialChartWidgetModel> implements MiDialChartWidget, PaintListener {

	private static final Logger logger = LoggerFactory.getLogger(McDialChartWidget.class);

	/**
	 * Raw client-area widths below this many pixels switch the label part to limited visibility.
	 */
	private static final int LIMIT_OF_CHART_WIDTH_WITH_FULL_LABELS = 200;

	/**
	 * Theme chart style applied first in applyFontStyle and used as the fallback for font name and
	 * height.
	 */
	private final MiWidgetStyle defaultWidgetStyle = McStyleManager.getInstance().getTheme().getChartStyle();
	private final McDialChart dialPart;
	private final McDialLabel labelPart;
	private final MiDialChartWidgetConfiguration config;
	/**
	 * Holds the result of the last setFocus and is cleared by unsetFocus; paintControl draws the
	 * border only while it is true.
	 */
	private boolean focused = false;

	public static MiDialChartWidget create(Composite parent, MiDialChartWidgetModel model) {
		return new McDialChartWidget(parent, SWT.NONE, model);
	}

	private McDialChartWidget(Composite parent, int style, final MiDialChartWidgetModel model) {
		super(parent, style, model);

		this.config = model.getConfiguration();

		model.addListener(this);

		// Paint chart

		this.dialPart = new McDialChart(this, style | SWT.NO_BACKGROUND, model);
		this.dialPart.setBorderAllowed(false);
		this.dialPart.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				if (logger.isDebugEnabled(McStandardMarkers.FOCUS)) {
					logger.debug(McStandardMarkers.FOCUS, "User clicked in dial chart {}.", model.getId());
				}
				model.focusGained();
			}
		});
		// Loads the model's current value before the first paint, so the needle and series
		// visibility match it from the start.
		this.dialPart.updateData(model.getModelValue());
		// The chart part listens to its own paint events, so its edge-line correction runs each
		// time it paints.
		this.dialPart.addPaintListener(this.dialPart);

		setBackground(getParent().getBackground());

		// Layout
		final GridLayout gridLayout = new GridLayout();
		gridLayout.marginHeight = 1;
		gridLayout.marginWidth = 1;
		gridLayout.verticalSpacing = 0;
		gridLayout.horizontalSpacing = 0;
		setLayout(gridLayout);

		final GridData dialPartGridData = new GridData();
		dialPartGridData.horizontalAlignment = SWT.FILL;
		dialPartGridData.verticalAlignment = SWT.FILL;
		// The chart grabs spare space in both directions while the label below grabs no vertical
		// space, so resizes go to the chart and the label sits at the bottom.
		dialPartGridData.grabExcessVerticalSpace = true;
		dialPartGridData.grabExcessHorizontalSpace = true;
		this.dialPart.setLayoutData(dialPartGridData);

		updateWigdetStyle();

		this.labelPart = new McDialLabel(this, SWT.NONE, model);
		this.labelPart.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				if (logger.isDebugEnabled(McStandardMarkers.FOCUS)) {
					logger.debug(McStandardMarkers.FOCUS, "User clicked in dial chart label area.", model.getId());
				}
				model.focusGained();
			}
		});
		final GridData labelPartGridData = new GridData();
		labelPartGridData.verticalAlignment = SWT.END;
		labelPartGridData.horizontalAlignment = SWT.FILL;
		labelPartGridData.grabExcessVerticalSpace = false;
		this.labelPart.setLayoutData(labelPartGridData);

		installLabelTraverseListener();

		// Label width hints depend on the client area, so each resize recomputes them along with
		// the label texts.
		addControlListener(new ControlAdapter() {

			@Override
			public void controlResized(ControlEvent e) {
				updateLabels(model.getModelValue(), model.getDimension());
			}
		});

		addPaintListener(this);
	}

	/**
	 * Reports 2 pixels less width than the superclass: a 302-pixel-wide area becomes 300. Label
	 * sizing and the focus border use this reduced width.
	 */
	@Override
	public Rectangle getClientArea() {
		final Rectangle rec = super.getClientArea();
		return new Rectangle(rec.x, rec.y, rec.width - 2, rec.height);
	}

	/**
	 * Value changes are skipped once the component is disposed. A map holding both a set-focus
	 * event and the unset-focus event ends unfocused, since unsetFocus runs last.
	 */
	@Override
	public void changed(Map<McAbstractChangeId<?>, MiChange> changes) {
		if (changes.containsKey(MiBasicWidgetModel.VALUE_CHANGED) && !getComponent().isDisposed()) {
			final MiDialChartWidgetModel model = getModel();
			final McChartData charData = model.getModelValue();
			this.dialPart.updateData(charData);
			updateWigdetStyle();
			updateLabels(charData, model.getDimension());
		}

		if (changes.containsKey(MiBasicWidgetModel.SET_FOCUS_EVENT)
				|| changes.containsKey(MiBasicWidgetModel.SET_FOCUS_ON_TAB_EVENT)
				|| changes.containsKey(MiBasicWidgetModel.SET_FOCUS_ON_SHIFT_TAB_EVENT)) {
			setFocus();
		}

		if (changes.containsKey(MiBasicWidgetModel.UNSET_FOCUS_EVENT)) {
			unsetFocus();
		}
	}

	/**
	 * Start, end and value are formatted with the chart's number format in the default locale; an
	 * undefined bound or null value yields an empty string. The narrow-width test uses the
	 * unreduced superclass width, while the width hint is the smaller of height times the ratio
	 * and the reduced width: a 300x120 area with ratio 2 gives min(240, 300) = 240. The label is
	 * hidden when the data is empty.
	 */
	private void updateLabels(McChartData charData, MiDimension dimension) {
		applyFontStyle();

		final NumberFormatSpecifier dimensionNumberFormat = this.dialPart.getFormatSpecifier();
		String startStr = "";
		final MiOpt<Double> start = dimension.getStart();
		if (start.isDefined()) {
			startStr += dimensionNumberFormat.format(start.get(), ULocale.getDefault());
		}
		final MiOpt<Double> end = dimension.getEnd();
		String endStr = "";
		if (end.isDefined()) {
			endStr += dimensionNumberFormat.format(end.get(), ULocale.getDefault());
		}
		final Double modelValue = charData.getValue(0, 0);
		String valueStr = "";
		if (modelValue != null) {
			valueStr += dimensionNumberFormat.format(modelValue, ULocale.getDefault());
		}

		final boolean limitedLabelVisibility = LIMIT_OF_CHART_WIDTH_WITH_FULL_LABELS > super.getClientArea().width;
		this.labelPart.setLimitedVisibility(limitedLabelVisibility);
		this.labelPart.setWidthHint(Math.min(
				(int)(getClientArea().height * this.config.getCoefficientOfWidthToHeightRatio()),
				getClientArea().width));
		this.labelPart.setWidthMax(getClientArea().width);

		this.labelPart.dataChanged(startStr, endStr, valueStr);
		this.labelPart.setBackground(getChartBackgroundColor());
		this.labelPart.setVisible(!charData.isEmpty());
	}

	/**
	 * Applies the theme style first and the model style second, so the model's font and label
	 * style are what remain on the label.
	 */
	private void applyFontStyle() {
		applyFont(this.defaultWidgetStyle);
		applyFont(getModel().getWidgetStyle());
	}

	private void applyFont(MiWidgetStyle style) {
		final McFontDescriptor fontDescriptor = new McFontDescriptor(getWidgetStyleFontName(style),
				getWidgetStyleFontHeight(style), getSwtFontStyle(style));
		final Font font = McResourceManager.getInstance().getFont(fontDescriptor);
		this.labelPart.setFont(font);
		this.labelPart.updateLabelStyle(style);
	}

	/**
	 * Sets a flag only for attributes that are defined and true, so bold italic gives SWT.ITALIC |
	 * SWT.BOLD and an undefined attribute counts as off.
	 */
	private int getSwtFontStyle(MiWidgetStyle style) {
		int fontStyle = SWT.NONE;
		if (style.isItalic().isDefined() && style.isItalic().get()) {
			fontStyle |= SWT.ITALIC;
		}
		if (style.isBold().isDefined() && style.isBold().get()) {
			fontStyle |= SWT.BOLD;
		}
		return fontStyle;
	}

	/**
	 * Falls back from the given style to the theme style, then to the system font name;
	 * getWidgetStyleFontHeight uses the same chain for the height.
	 */
	private String getWidgetStyleFontName(MiWidgetStyle widgetStyle) {
		if (widgetStyle.getFontName().isDefined()) {
			return widgetStyle.getFontName().get();
		}
		else if (this.defaultWidgetStyle.getFontName().isDefined()) {
			return this.defaultWidgetStyle.getFontName().get();
		}
		return McWidgetStyle.SYSTEM_FONT_NAME;
	}

	private int getWidgetStyleFontHeight(MiWidgetStyle widgetStyle) {
		if (widgetStyle.getFontHeight().isDefined()) {
			return widgetStyle.getFontHeight().get();
		}
		else if (this.defaultWidgetStyle.getFontHeight().isDefined()) {
			return this.defaultWidgetStyle.getFontHeight().get();
		}
		return McWidgetStyle.SYSTEM_FONT_HEIGHT;
	}

	private void updateWigdetStyle() {
		final MiWidgetStyle widgetStyle = getModel().getWidgetStyle();
		this.dialPart.updateWidgetStyle(widgetStyle);
	}

	/**
	 * Only Tab and Shift+Tab traversals from the chart part are forwarded to the model; other
	 * traversal details are ignored here.
	 */
	private void installLabelTraverseListener() {
		this.dialPart.addTraverseListener(new TraverseListener() {
			@Override
			public void keyTraversed(TraverseEvent e) {
				if (e.detail == SWT.TRAVERSE_TAB_NEXT) {
					getModel().tabPressed();
				}
				else if (e.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
					getModel().shiftTabPressed();
				}
			}
		});
	}

	@Override
	public void paintControl(PaintEvent e) {
		if (this.focused) {
			// coeff is how much narrower the chart part is than the reduced client area, and it is
			// trimmed from the widget width: a 302-wide widget with a 300 client area and a 296
			// chart gets a 298-wide border.
			final int coeff = getClientArea().width - this.dialPart.getSize().x;
			Point size = new Point(getSize().x - coeff, getSize().y);
			McControlRenderer.drawWidgetBorder(e.gc, size, true, false, true);
		}
	}

	/**
	 * Stores whether the superclass actually took focus and redraws so paintControl adds or
	 * removes the border.
	 */
	@Override
	public boolean setFocus() {
		this.focused = super.setFocus();
		redraw();
		return this.focused;
	}

	/**
	 * Passes the unfocus on to the chart part, then clears the flag and redraws to erase the
	 * border.
	 */
	public void unsetFocus() {
		this.dialPart.unsetFocus();
		this.focused = false;
		redraw();
	}
}
