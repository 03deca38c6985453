package com.zalralix.widgets.tabs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import com.zalralix.widgets.ui.McCalendarWidget;
import com.zalralix.widgets.ui.McDatePickerWidget;
import com.zalralix.widgets.ui.McGroupWidget;
import com.zalralix.widgets.ui.McPopupPickerWidget;
import com.zalralix.widgets.ui.McTextWidget;
import com.zalralix.widgets.ui.McValuePickerWidget;
import com.zalralix.widgets.ui.chart.dial.McDialChartWidget;
import com.zalralix.widgets.ui.chart.pie.McPieChartWidget;
import com.zalralix.widgets.ui.checkboxViews.McPlainCheckboxView;
import com.zalralix.widgets.ui.filterpane.McFilterPaneWidget;
import com.zalralix.widgets.ui.table.McTableWidget;

class McWidgetsDemoTest {

	/** The start: each tab holds its widget, and the tabs are laid out in the strip. */
	@Test
	void eachTabHoldsItsWidget() {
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
				final Class<?> kind = expected.get(item.getText());
				assertTrue(Arrays.stream(((Composite)item.getControl()).getChildren()).anyMatch(kind::isInstance), item.getText());
			}
			assertTrue(folder.getItem(0).getTabControl().getSize().x > 0);
		} finally {
			shell.dispose();
		}
	}
}
