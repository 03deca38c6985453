/*
 * Shows a row of five SWT labels: left inset, start-scale text, current value, end-scale text and
 * right inset, laid out by a RowLayout with no margins or spacing. Callers store the width hint
 * and maximum width first. Text from dataChanged or a font from setFont then makes the class
 * measure the strings, split widthMax among the five labels, update visibility and lay out again.
 * When the current value cannot fit between the scales, or visibility is limited, the current
 * value takes the whole row. A mouse press on any label reports focus to the model.
 */
package com.zalralix.widgets.ui.chart.dial;

import com.zalralix.logging.markers.McStandardMarkers;
import com.zalralix.ui.resources.McResourceManager;
import com.zalralix.ui.style.McColor;
import com.zalralix.ui.style.MiWidgetStyle;
import com.zalralix.widgets.models.chart.dial.MiDialChartWidgetConfiguration;
import com.zalralix.widgets.models.chart.dial.MiDialChartWidgetModel;
import com.zalralix.widgets.util.McStyleManager;
import com.zalralix.widgets.util.McUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class McDialLabel extends Composite {

	private static final Logger logger = LoggerFactory.getLogger(McDialLabel.class);
	private static final String DEFAULT_LABEL_DATA = "0";
	private final MiDialChartWidgetConfiguration config;
	private final Label startScale;
	private final Label currentValue;
	private final Label endScale;
	private final Label rightInset;
	private final Label leftInset;
	private final RowData startScaleData;
	private final RowData currentValueData;
	private final RowData endScaleData;
	private final RowData leftInsetData;
	private final RowData rightInsetData;
	/**
	 * This flag is only read when widths and visibility are recomputed, so changing it has no
	 * effect until the next dataChanged or setFont.
	 */
	private boolean limitedVisibility = false;
	/**
	 * Preferred width for the current-value slot, including the configured minimum spacing between
	 * values.
	 */
	private int widthHint;
	/**
	 * Total pixel width split among the five labels on each recompute.
	 */
	private int widthMax;
	private MiWidgetStyle widgetStyle;
	/**
	 * Fallback style whose foreground colour is used when widgetStyle defines none.
	 */
	private final MiWidgetStyle defaultWidgetStyle = McStyleManager.getInstance().getTheme().getChartStyle();

	McDialLabel(final Composite parent, final int style, final MiDialChartWidgetModel model) {
		super(parent, style);

		this.config = model.getConfiguration();

		final RowLayout rowLayout = new RowLayout();
		rowLayout.marginLeft = 0;
		rowLayout.marginRight = 0;
		rowLayout.spacing = 0;
		rowLayout.center = true;
		rowLayout.justify = true;
		setLayout(rowLayout);

		leftInset = new Label(this, SWT.NONE);
		leftInset.setBackground(parent.getBackground());
		leftInsetData = new RowData();
		leftInset.setLayoutData(leftInsetData);
		addRequestFocusListener(leftInset, model);

		startScale = new Label(this, SWT.NONE);
		startScale.setBackground(parent.getBackground());
		startScale.setAlignment(SWT.LEFT);
		startScaleData = new RowData();
		startScale.setLayoutData(startScaleData);
		startScale.setText(DEFAULT_LABEL_DATA);
		addRequestFocusListener(startScale, model);

		currentValue = new Label(this, SWT.NONE);
		currentValue.setBackground(parent.getBackground());
		currentValue.setAlignment(SWT.CENTER);
		currentValueData = new RowData();
		currentValue.setLayoutData(currentValueData);
		currentValue.setText(DEFAULT_LABEL_DATA);
		addRequestFocusListener(currentValue, model);

		endScale = new Label(this, SWT.NONE);
		endScale.setBackground(parent.getBackground());
		endScale.setAlignment(SWT.RIGHT);
		endScaleData = new RowData();
		endScale.setLayoutData(endScaleData);
		endScale.setText(DEFAULT_LABEL_DATA);
		addRequestFocusListener(endScale, model);

		rightInset = new Label(this, SWT.NONE);
		rightInset.setBackground(parent.getBackground());
		rightInsetData = new RowData();
		rightInset.setLayoutData(rightInsetData);
		addRequestFocusListener(rightInset, model);
	}

	private void addRequestFocusListener(final Label label, final MiDialChartWidgetModel model) {
		label.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseDown(final MouseEvent e) {
				if (logger.isDebugEnabled(McStandardMarkers.FOCUS)) {
					logger.debug(McStandardMarkers.FOCUS, "User clicked in dial chart {}.", model.getId());
				}
				model.focusGained();
			}

		});
	}

	/**
	 * New texts are set before measuring, because the width split uses the rendered size of the
	 * current strings.
	 */
	void dataChanged(final String newStartScale, final String newEndScale, final String newCurrentValue) {
		startScale.setText(newStartScale);
		endScale.setText(newEndScale);
		currentValue.setText(newCurrentValue);
		distributeHorizontalSpace(widthMax);
		manageVisibility();
		layout();
	}

	void setWidthHint(final int widthHint) {
		this.widthHint = widthHint;
	}

	void setWidthMax(final int widthMax) {
		this.widthMax = widthMax;
	}

	/**
	 * Example: 200 pixels, inset hints of 5 each, scale widths 20 and 30 (so 30 for both), current
	 * text 40, widthHint 80, min spacing 10. The value space is 200-10-60=130, so 40 fits. Since
	 * 80+60+10<=200, the value gets 80-10=70 and each inset gets (200-70-10-60)/2=30, which leaves
	 * the 10 spacing pixels to the justified layout.
	 */
	private void distributeHorizontalSpace(final int pixelsToDistribute) {
		final int currentValueRealWidth = McUtils.getTextSize(currentValue.getFont(), currentValue.getText()).x;
		final int startScaleWidth = McUtils.getTextSize(startScale.getFont(), startScale.getText()).x;
		final int endScaleWidth = McUtils.getTextSize(endScale.getFont(), endScale.getText()).x;
		final int maxScaleWidth = Math.max(startScaleWidth, endScaleWidth);
		int toBeDistributed = pixelsToDistribute - config.getLeftInsetWidthHint() - config.getRightInsetWidthHint();
		int currentValueWidth = toBeDistributed - maxScaleWidth * 2;
		// When limited, or when the value text is wider than the space between the two scales, the
		// scales and insets collapse to zero. The value takes the whole width, or its own text
		// width if no positive width has been set.
		if (limitedVisibility || currentValueRealWidth > currentValueWidth) {
			leftInsetData.width = 0;
			startScaleData.width = 0;
			if (pixelsToDistribute > 0) {
				currentValueData.width = pixelsToDistribute;
			} else {
				currentValueData.width = currentValueRealWidth;
			}
			endScaleData.width = 0;
			rightInsetData.width = 0;
		} else {
			int inset = 0;
			// If the hint does not fit, inset stays 0, so each inset falls back to its configured
			// hint and the value keeps the space left over.
			if (widthHint + (maxScaleWidth * 2) + config.getLeftInsetWidthHint() + config.getRightInsetWidthHint() <= pixelsToDistribute) {
				currentValueWidth = (widthHint - config.getMinSpacingBetweenValues() >= currentValueRealWidth) ? widthHint - config
						.getMinSpacingBetweenValues() : currentValueRealWidth;
				inset = (pixelsToDistribute - currentValueWidth - config.getMinSpacingBetweenValues() - (maxScaleWidth * 2)) / 2;
			}
			leftInsetData.width = inset < config.getLeftInsetWidthHint() ? config.getLeftInsetWidthHint() : inset;
			// Both scale labels get the wider of the two widths, so the current value stays
			// centred between them.
			startScaleData.width = maxScaleWidth;
			currentValueData.width = currentValueWidth;
			endScaleData.width = maxScaleWidth;
			rightInsetData.width = inset < config.getRightInsetWidthHint() ? config.getRightInsetWidthHint() : inset;

		}
	}

	@Override
	public void setFont(final Font font) {
		super.setFont(font);
		startScale.setFont(font);
		endScale.setFont(font);
		currentValue.setFont(font);
		// The font change alters text sizes, so the widths are split again with the new metrics.
		distributeHorizontalSpace(widthMax);
		manageVisibility();
		layout();
	}

	private void manageVisibility() {
		// Only the scale labels are shown again here; the insets and the current value keep their
		// present visibility.
		if (limitedVisibility != true) {
			startScale.setVisible(true);
			endScale.setVisible(true);
		} else {
			leftInset.setVisible(false);
			startScale.setVisible(false);
			endScale.setVisible(false);
			rightInset.setVisible(false);
		}
	}

	public void setLimitedVisibility(final boolean limitedVisibility) {
		this.limitedVisibility = limitedVisibility;
	}

	@Override
	public void setBackground(final Color color) {
		super.setBackground(color);
		leftInset.setBackground(color);
		startScale.setBackground(color);
		currentValue.setBackground(color);
		endScale.setBackground(color);
		rightInset.setBackground(color);
	}

	@Override
	public void setVisible(final boolean visible) {
		// The composite itself stays visible, and only its child labels follow the flag.
		super.setVisible(true);
		leftInset.setVisible(visible);
		startScale.setVisible(visible);
		currentValue.setVisible(visible);
		endScale.setVisible(visible);
		rightInset.setVisible(visible);
	}

	void updateLabelStyle(final MiWidgetStyle newWidgetStyle) {
		// The style is stored first because getForegroundColor reads it; the field stays null
		// until this method runs.
		this.widgetStyle = newWidgetStyle;
		startScale.setForeground(getForegroundColor());
		currentValue.setForeground(getForegroundColor());
		endScale.setForeground(getForegroundColor());
	}

	/**
	 * Uses the widget style's foreground, or the theme chart style's foreground when the widget
	 * style has none, and turns it into an SWT colour through the resource manager.
	 */
	private Color getForegroundColor() {
		return McResourceManager.getInstance().getColor(
				widgetStyle.getForegroundColor().getElse(defaultWidgetStyle.getForegroundColor().get()).asRGB());
	}

}
