/*
 * Wraps a McPieChart in a fill-laid composite and keeps it in step with a MiPieChartWidgetModel.
 * The constructor registers the widget as the model's listener, builds the chart, loads the
 * model's current value, and sends mouse clicks and Tab/Shift+Tab traversal back to the model. The
 * model answers through changed(). That method reloads chart data when the value changes, moves
 * chart focus on focus events, and reapplies the model's widget style on every notification.
 */
package com.zalralix.widgets.ui.chart.pie;

import com.zalralix.logging.markers.McStandardMarkers;
import com.zalralix.ui.style.MiWidgetStyle;
import com.zalralix.util.listener.McAbstractChangeId;
import com.zalralix.util.listener.MiChange;
import com.zalralix.widgets.models.MiBasicWidgetModel;
import com.zalralix.widgets.models.chart.McChartData;
import com.zalralix.widgets.models.chart.pie.McEmptyPieChartWidgetModel;
import com.zalralix.widgets.models.chart.pie.MiPieChartWidgetModel;
import com.zalralix.widgets.ui.chart.McAbstractChartWidget;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class McPieChartWidget extends McAbstractChartWidget<MiPieChartWidgetModel> implements MiPieChartWidget {
	private static final Logger logger = LoggerFactory.getLogger(McPieChartWidget.class);
	private final McPieChart chart;

	public static MiPieChartWidget create(Composite parent, MiPieChartWidgetModel model) {
		return new McPieChartWidget(parent, SWT.NO_BACKGROUND, model);
	}

	public static MiPieChartWidget create(Composite parent) {
		// Without a model, an empty pie-chart model is supplied so the chart still has a model to
		// read data and style from.
		return new McPieChartWidget(parent, SWT.NO_BACKGROUND, new McEmptyPieChartWidgetModel());
	}

	private McPieChartWidget(Composite parent, int style, MiPieChartWidgetModel model) {
		super(parent, style, model);
		// After this call the model can reach changed(), which uses the chart field assigned just
		// below.
		model.addListener(this);

		setLayout(new FillLayout());

		chart = new McPieChart(this, style, model);
		installLabelTraverseListener();
		// Loads the current value once here, because changed() reloads data only when a value
		// change is reported.
		chart.updateData(model.getModelValue());
		chart.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseDown(MouseEvent e) {
				if(logger.isDebugEnabled(McStandardMarkers.FOCUS)) {
					logger.debug(McStandardMarkers.FOCUS, "User clicked in pie chart {}.", model.getId());
				}
				// A click only reports focus to the model. The chart itself takes focus when
				// changed() receives one of the set-focus events.
				model.focusGained();
			}
		});

	}

	@SuppressWarnings("unchecked")
	@Override
	public void changed(Map<McAbstractChangeId<?>, MiChange> changes) {
		if (changes.containsKey(MiBasicWidgetModel.RAW_VALUE_CHANGED) || changes.containsKey(MiBasicWidgetModel.VALUE_CHANGED)) {
			MiPieChartWidgetModel model = getModel();
			McChartData value = model.getModelValue();
			chart.updateData(value);
		}

		if (changes.containsKey(MiBasicWidgetModel.SET_FOCUS_EVENT)
			|| changes.containsKey(MiBasicWidgetModel.SET_FOCUS_ON_TAB_EVENT)
			|| changes.containsKey(MiBasicWidgetModel.SET_FOCUS_ON_SHIFT_TAB_EVENT)) {
			chart.setFocus();
		}
		if (changes.containsKey(MiBasicWidgetModel.UNSET_FOCUS_EVENT)) {
			chart.unsetFocus();
		}
		// Runs on every notification, whatever change ids it holds, so a style change needs no
		// dedicated check here.
		updateWigdetStyle();
	}

	private void updateWigdetStyle() {
		MiWidgetStyle widgetStyle = getModel().getWidgetStyle();
		chart.updateWidgetStyle(widgetStyle);
	}

	private void installLabelTraverseListener() {
		chart.addTraverseListener(new TraverseListener() {
			@Override
			public void keyTraversed(TraverseEvent e) {
				// Only Tab and Shift+Tab are forwarded. Other traversal details are left
				// untouched.
				if (e.detail == SWT.TRAVERSE_TAB_NEXT) {
					getModel().tabPressed();
				} else if (e.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
					getModel().shiftTabPressed();
				}
			}
		});
	}
}
