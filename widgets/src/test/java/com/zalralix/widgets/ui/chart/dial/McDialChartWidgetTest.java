/*
 * Builds a dial chart inside a fixed-size composite and checks what a host would see. The tests
 * cover the start, value and end labels, the needle value, painted region colours, clamping of the
 * needle, a narrow dial, a palette style without a background, a scale without a start, empty
 * data, and forwarding of clicks and Tab to the model. McDialModel records the calls a click or
 * Tab makes, and its setValue swaps the data and notifies the widget. The helpers collect the
 * texts of visible dial labels, read the needle value from the nested series definition, and scan
 * a snapshot for a colour.
 */
package com.zalralix.widgets.ui.chart.dial;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.birt.chart.model.DialChart;
import org.eclipse.birt.chart.model.data.SeriesDefinition;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.junit.jupiter.api.Test;

import com.zalralix.ui.style.McWidgetStyle;
import com.zalralix.ui.style.MiWidgetStyle;
import com.zalralix.util.McOpt;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.widgets.McWidgetsTestSupport;
import com.zalralix.widgets.McWidgetsTestSupport.McShellTest;
import com.zalralix.widgets.models.chart.McChartData;
import com.zalralix.widgets.models.chart.MiDimension;
import com.zalralix.widgets.models.chart.dial.McEmptyDialWidgetModel;

/**
 * The dial chart built from a dial model, as a host shows it.
 */
class McDialChartWidgetTest extends McShellTest {

	/** The sample dial (0 to 4, value 3), with the calls a click or Tab makes recorded. */
	private static class McDialModel extends McEmptyDialWidgetModel {
		/**
		 * Starts at 3, which the label and needle checks expect.
		 */
		private McChartData value = McChartData.create(3);
		/**
		 * Calls in the order the model received them.
		 */
		private final List<String> calls = new ArrayList<>();

		@Override
		public McChartData getModelValue() {
			return value;
		}

		@Override
		public String getId() {
			return "dial";
		}

		@Override
		public void focusGained() {
			calls.add("focusGained");
		}

		@Override
		public void tabPressed() {
			calls.add("tabPressed");
		}

		void setValue(final McChartData newValue) {
			value = newValue;
			valueChanged(true);
		}
	}

	private McDialChartWidget open(final McDialModel model, final int width) {
		shell.setLayout(new GridLayout());
		final Composite parent = new Composite(shell, SWT.NONE);
		// The test picks the width and the height stays 300; FillLayout makes the widget fill this
		// parent.
		parent.setLayoutData(new GridData(width, 300));
		parent.setLayout(new org.eclipse.swt.layout.FillLayout());
		final McDialChartWidget widget = (McDialChartWidget)McDialChartWidget.create(parent, model);
		shell.open();
		shell.layout(true, true);
		McWidgetsTestSupport.flush();
		return widget;
	}

	private static List<String> visibleLabelTexts(final McDialChartWidget widget) {
		final List<String> texts = new ArrayList<>();
		for(final Control part : widget.getChildren()) {
			if(part instanceof McDialLabel) {
				for(final Control label : ((McDialLabel)part).getChildren()) {
					// A label counts only if it is visible, has a non-zero width and has non-empty
					// text, so hidden or squeezed labels drop out.
					if(label.isVisible() && label.getSize().x > 0 && !((Label)label).getText().isEmpty()) {
						texts.add(((Label)label).getText());
					}
				}
			}
		}
		return texts;
	}

	private static McDialChart dial(final McDialChartWidget widget) {
		return (McDialChart)widget.getChildren()[0];
	}

	private static Object needleValue(final McDialChartWidget widget) {
		final DialChart chart = dial(widget).getChart();
		// The needle series is the first series of the first nested definition under the first
		// top-level series definition.
		final SeriesDefinition values = chart.getSeriesDefinitions().get(0).getSeriesDefinitions().get(0);
		return ((Object[])values.getSeries().get(0).getDataSet().getValues())[0];
	}

	private static boolean showsColour(final Control control, final RGB rgb) {
		final ImageData data = McWidgetsTestSupport.snapshot(control);
		// Only every second pixel in each direction is checked, a quarter of the image.
		for(int x = 0; x < data.width; x += 2) {
			for(int y = 0; y < data.height; y += 2) {
				if(data.palette.getRGB(data.getPixel(x, y)).equals(rgb)) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	void showsTheScaleRegionsAndTheStartValueAndEndLabels() {
		final McDialChartWidget widget = open(new McDialModel(), 500);

		// The labels are, in order, the start, the current value and the end of the scale.
		assertEquals(List.of("0.00", "3.00", "4.00"), visibleLabelTexts(widget));
		assertEquals(3.0, needleValue(widget));
		assertTrue(showsColour(dial(widget), new RGB(91, 143, 34)), "green region painted");
		assertTrue(showsColour(dial(widget), new RGB(204, 0, 0)), "red region painted");
	}

	@Test
	void needleIsClampedIntoTheScaleWhileTheLabelShowsTheRealValue() {
		final McDialModel model = new McDialModel();
		final McDialChartWidget widget = open(model, 500);

		model.setValue(McChartData.create(7));
		// A value of 7 above the end 4 puts the needle at 4, while the value label still reads
		// 7.00; -2 puts the needle at the start 0.
		assertEquals(4.0, needleValue(widget));
		assertEquals(List.of("0.00", "7.00", "4.00"), visibleLabelTexts(widget));

		model.setValue(McChartData.create(-2));
		assertEquals(0.0, needleValue(widget));
	}

	@Test
	void narrowDialShowsOnlyTheValueLabel() {
		final McDialChartWidget widget = open(new McDialModel(), 150);

		// At 150 pixels wide only the value label remains.
		assertEquals(List.of("3.00"), visibleLabelTexts(widget));
	}

	@Test
	void aPaletteStyleWithoutBackgroundIsShownWithTheDefaultFill() {
		final McDialChartWidget widget = open(new McDialModel() {
			@Override
			public MiWidgetStyle getWidgetStyle() {
				// The palette holds one empty style, which has no background.
				return McWidgetStyle.McBuilder.newInstance().setPalette(() -> McTypeSafe.createArrayList(McWidgetStyle.emptyWidgetStyle())).build();
			}
		}, 500);

		assertEquals(3.0, needleValue(widget));
	}

	@Test
	void aScaleWithoutAStartIsShownAndItsNeedleFollowsTheValue() {
		final MiDimension sample = new McEmptyDialWidgetModel().getDimension();
		// The sample scale with its start left undefined.
		final MiDimension noStart = (MiDimension)Proxy.newProxyInstance(MiDimension.class.getClassLoader(), new Class<?>[] {MiDimension.class},
				(proxy, method, args) -> "getStart".equals(method.getName()) ? McOpt.none() : method.invoke(sample, args));
		final McDialModel model = new McDialModel() {
			@Override
			public MiDimension getDimension() {
				return noStart;
			}
		};
		final McDialChartWidget widget = open(model, 500);

		assertEquals(3.0, needleValue(widget));
		// Without a start, the start label disappears and only the value and end labels remain.
		assertEquals(List.of("3.00", "4.00"), visibleLabelTexts(widget));
		model.setValue(McChartData.EMPTY);
		assertEquals(List.of(), visibleLabelTexts(widget));
	}

	@Test
	void emptyDataHidesTheNeedleAndTheLabels() {
		final McDialModel model = new McDialModel();
		final McDialChartWidget widget = open(model, 500);

		model.setValue(McChartData.EMPTY);

		assertEquals(List.of(), visibleLabelTexts(widget));
		assertFalse(dial(widget).getChart().getSeriesDefinitions().get(0).getSeriesDefinitions().get(0).getSeries().get(0).isVisible());
	}

	@Test
	void clickAndTabGoToTheModelAndTheModelMovesTheFocusBorder() {
		final McDialModel model = new McDialModel();
		final McDialChartWidget widget = open(model, 500);

		final Event click = new Event();
		click.button = 1;
		// A left MouseDown on the dial must reach the model as focusGained, and a Tab-next
		// traverse as tabPressed, in that order.
		dial(widget).notifyListeners(SWT.MouseDown, click);
		final Event tab = new Event();
		tab.detail = SWT.TRAVERSE_TAB_NEXT;
		dial(widget).notifyListeners(SWT.Traverse, tab);
		assertEquals(List.of("focusGained", "tabPressed"), model.calls);

		// Focus asked for by the model arrives after a flush, on either the widget or its dial
		// child.
		model.acquireFocus(com.zalralix.widgets.models.MeDirection.NO_DIRECTION);
		McWidgetsTestSupport.flush();
		assertTrue(widget.isFocusControl() || dial(widget).isFocusControl());
	}
}
