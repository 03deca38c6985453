/*
 * Keeps a bar chart in step with a bar chart model in both directions. The constructor registers
 * the widget as a model listener, fills the composite with the chart and forwards Tab, Shift+Tab
 * and mouse-down on the chart to the model. The model reports back through changed with a map of
 * change ids, which pushes the model value, focus requests and the widget style into the chart.
 * The chart receives the same style bits and model as this composite.
 */
package com.zalralix.widgets.ui.chart.bar;

import com.zalralix.logging.markers.McStandardMarkers;
import com.zalralix.util.listener.McAbstractChangeId;
import com.zalralix.util.listener.MiChange;
import com.zalralix.widgets.MiZalralixWidget;
import com.zalralix.widgets.models.MiBasicWidgetModel;
import com.zalralix.widgets.models.chart.bar.McEmptyBarChartWidgetModel;
import com.zalralix.widgets.models.chart.bar.MiBarChartWidgetModel;
import com.zalralix.widgets.ui.chart.McAbstractChartWidget;
import com.zalralix.widgets.ui.chart.MiChartWidget;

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

/**
 * Chart widget that follows a bar chart model. Model value and focus changes update the chart, and
 * clicks and Tab keys are reported back to the model.
 */
public final class McBarChartWidget extends McAbstractChartWidget<MiBarChartWidgetModel> implements MiChartWidget<MiBarChartWidgetModel> {
	private static final Logger logger = LoggerFactory.getLogger(McBarChartWidget.class);
	private final McBarChart chart;

	public static MiZalralixWidget create(Composite parent, MiBarChartWidgetModel model) {
		return new McBarChartWidget(parent, SWT.NO_BACKGROUND, model);
	}

	public static MiZalralixWidget create(Composite parent) {
		// Same as the two-argument create, but with a new McEmptyBarChartWidgetModel as the model.
		return new McBarChartWidget(parent, SWT.NO_BACKGROUND, new McEmptyBarChartWidgetModel());
	}

	private McBarChartWidget(Composite parent, int style, MiBarChartWidgetModel model) {
		super(parent, style, model);
		model.addListener(this);
		// FillLayout makes the single chart child take the whole client area.
		setLayout(new FillLayout());

		chart = new McBarChart(this, style, model);
		chart.addTraverseListener(new TraverseListener() {
			@Override
			public void keyTraversed(TraverseEvent e) {
				// Only forward and backward Tab are reported; other traversals keep their default
				// handling because doit is left unchanged.
				if (e.detail == SWT.TRAVERSE_TAB_NEXT) {
					getModel().tabPressed();
				} else if (e.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
					getModel().shiftTabPressed();
				}
			}
		});
		chart.addMouseListener(new MouseAdapter() {
			// Any mouse button counts as a click that gives the model focus.
			@Override
			public void mouseDown(MouseEvent e) {
				if (logger.isDebugEnabled(McStandardMarkers.FOCUS)) {
					logger.debug(McStandardMarkers.FOCUS, "User clicked in bar chart {}.", model.getId());
				}
				model.focusGained();
			}
		});
	}

	@Override
	public void changed(Map<McAbstractChangeId<?>, MiChange> changes) {
		// A raw or a converted value change reloads the chart from getModelValue.
		if (changes.containsKey(MiBasicWidgetModel.RAW_VALUE_CHANGED) || changes.containsKey(MiBasicWidgetModel.VALUE_CHANGED)) {
			chart.updateData(getModel().getModelValue());
		}
		if (changes.containsKey(MiBasicWidgetModel.SET_FOCUS_EVENT)
			|| changes.containsKey(MiBasicWidgetModel.SET_FOCUS_ON_TAB_EVENT)
			|| changes.containsKey(MiBasicWidgetModel.SET_FOCUS_ON_SHIFT_TAB_EVENT)) {
			chart.setFocus();
		}
		if (changes.containsKey(MiBasicWidgetModel.UNSET_FOCUS_EVENT)) {
			chart.unsetFocus();
		}
		// The style is reapplied on every notification, whatever keys the map holds, even an empty
		// one.
		chart.updateWidgetStyle(getModel().getWidgetStyle());
	}
}
