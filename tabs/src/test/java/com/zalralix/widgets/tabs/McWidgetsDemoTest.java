/*
 * Opens the demo on the default display and checks what it built: the tab titles and the widget
 * class each page holds, the multi-line field's height, the pie's slice count, and that the
 * table's grid takes a Tab traversal. Each test disposes the shell in finally, so a failed check
 * leaves no shell open on the shared display.
 */
package com.zalralix.widgets.tabs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import com.zalralix.widgets.ui.McCalendarWidget;
import com.zalralix.widgets.ui.McDatePickerWidget;
import com.zalralix.widgets.ui.McGroupWidget;
import com.zalralix.widgets.ui.McPopupPickerWidget;
import com.zalralix.widgets.ui.McTextWidget;
import com.zalralix.widgets.ui.McValuePickerWidget;
import com.zalralix.widgets.ui.chart.dial.McDialChartWidget;
import com.zalralix.widgets.ui.chart.pie.McPieChart;
import com.zalralix.widgets.ui.chart.pie.McPieChartWidget;
import com.zalralix.widgets.ui.checkboxViews.McPlainCheckboxView;
import com.zalralix.widgets.ui.filterpane.McFilterPaneWidget;
import com.zalralix.widgets.ui.table.McTableWidget;

class McWidgetsDemoTest {

	/** The start: each tab holds its widget, and the tabs are laid out in the strip. */
	@Test
	void eachTabHoldsItsWidget() {
		// Each title maps to a class that must be among its page's direct children; lookup is by
		// title, not by order.
		final Map<String, Class<?>> expected = new LinkedHashMap<>();
		expected.put("Text", McTextWidget.class);
		expected.put("Label", McTextWidget.class);
		expected.put("Checkbox", McPlainCheckboxView.class);
		expected.put("Date picker", McDatePickerWidget.class);
		expected.put("Calendar", McCalendarWidget.class);
		expected.put("Value picker", McValuePickerWidget.class);
		expected.put("Popup picker", McPopupPickerWidget.class);
		expected.put("Group", McGroupWidget.class);
		expected.put("Table", McTableWidget.class);
		expected.put("Filter", McFilterPaneWidget.class);
		expected.put("Dial chart", McDialChartWidget.class);
		expected.put("Pie chart", McPieChartWidget.class);

		final Shell shell = McWidgetsDemo.open(Display.getDefault());
		try {
			TabsTestSupport.flush();
			final PTabFolder folder = (PTabFolder)shell.getChildren()[0];
			assertEquals(expected.size(), folder.getItemCount());
			for(final PTabItem item : folder.getItems()) {
				// A title missing from expected leaves kind null, so kind::isInstance throws
				// NullPointerException; otherwise the title is the message when a page holds no
				// match.
				final Class<?> kind = expected.get(item.getText());
				assertTrue(Arrays.stream(((Composite)item.getControl()).getChildren()).anyMatch(kind::isInstance), item.getText());
			}
			assertTrue(folder.getItem(0).getTabControl().getSize().x > 0);
		} finally {
			shell.dispose();
		}
	}

	/** The pie has slices, the multi-line field shows several lines, and Tab in the table's grid is answered. */
	@Test
	void thePieHasDataTheMultilineFieldIsTallAndTabInTheTableIsAnswered() {
		final Shell shell = McWidgetsDemo.open(Display.getDefault());
		try {
			TabsTestSupport.flush();
			final PTabFolder folder = (PTabFolder)shell.getChildren()[0];
			final Control[] text = ((Composite)folder.getItem(0).getControl()).getChildren();
			// The page's last child is the multi-line field that open lets grab space; it must be
			// more than three times the first field's height.
			assertTrue(text[text.length - 1].getSize().y > 3 * text[0].getSize().y);

			// The pie page's first child holds the chart as its own first child; the values come
			// back as an array or a list, and open's three addValue calls give 3.
			final McPieChart pie = (McPieChart)((Composite)((Composite)page(folder, "Pie chart")).getChildren()[0]).getChildren()[0];
			final Object slices = pie.getChart().getSeriesDefinitions().get(0).getSeriesDefinitions().get(0).getSeries().get(0).getDataSet().getValues();
			assertEquals(3, slices instanceof Object[] ? ((Object[])slices).length : ((List<?>)slices).size());

			// Nothing is asserted after the event is sent, so this check passes as long as no
			// Traverse listener throws.
			final Control grid = ((McTableWidget)((Composite)page(folder, "Table")).getChildren()[0]).getTableViewer().getGrid();
			final Event tab = new Event();
			tab.detail = SWT.TRAVERSE_TAB_NEXT;
			tab.keyCode = SWT.TAB;
			grid.notifyListeners(SWT.Traverse, tab);
		} finally {
			shell.dispose();
		}
	}

	/**
	 * get throws NoSuchElementException when no tab has the title.
	 */
	private static Control page(final PTabFolder folder, final String title) {
		return Arrays.stream(folder.getItems()).filter(item -> title.equals(item.getText())).findFirst().get().getControl();
	}
}
