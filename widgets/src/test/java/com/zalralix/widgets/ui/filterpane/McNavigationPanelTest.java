/*
 * Tests compact mode, where a record picker with Next and Previous buttons replaces the table and
 * the paging bar. The model starts with no filters and all rows, and tests set its flags and
 * current row before building the pane. Mode events must swap the picker and the table back and
 * forth. Stepping past the last or first row must turn the page and land on the right row, and
 * arrow keys may step only where the matching button is enabled.
 */
package com.zalralix.widgets.ui.filterpane;

import static com.zalralix.widgets.McWidgetsTestSupport.find;
import static com.zalralix.widgets.ui.filterpane.McFilterPaneTestSupport.click;
import static com.zalralix.widgets.ui.filterpane.McFilterPaneTestSupport.key;
import static com.zalralix.widgets.ui.filterpane.McFilterPaneTestSupport.open;
import static com.zalralix.widgets.ui.filterpane.McFilterPaneTestSupport.settle;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.widgets.McWidgetFactory;
import com.zalralix.widgets.McWidgetsTestSupport.McShellTest;
import com.zalralix.widgets.models.filterpane.MiFilterPaneWidgetModel;
import com.zalralix.widgets.ui.McPopupPickerWidget;

import org.eclipse.swt.SWT;
import org.junit.jupiter.api.Test;

/**
 * Compact mode: switching modes on the model's events, and the record buttons and arrow keys
 * that step over the page edges.
 */
class McNavigationPanelTest extends McShellTest {

	/**
	 * No filters, so the model keeps every row from its table.
	 */
	private final McFilterPaneTestModel model = new McFilterPaneTestModel(McTypeSafe.createArrayList());

	@Test
	void modeEventsSwapThePickerAndTheTable() {
		final McFilterPaneWidget pane = McWidgetFactory.createFilter(shell, model);
		open(shell);
		// The compact container is built lazily on the first switch to compact mode.
		assertNull(find(pane, McCompactFilterPaneContainer.class), "the picker is built on the first switch");

		model.compacted = true;
		model.fire(MiFilterPaneWidgetModel.FILTER_MODE_CHANGED_TO_COMPACT);
		settle();
		assertTrue(find(pane, McCompactFilterPaneContainer.class).isVisible());
		assertFalse(pane.getTableWidget().get().isVisible());
		assertFalse(pane.getPagingWidget().isVisible());

		model.compacted = false;
		model.fire(MiFilterPaneWidgetModel.FILTER_MODE_CHANGED_TO_FULL_HEIGHT);
		settle();
		assertFalse(find(pane, McCompactFilterPaneContainer.class).isVisible());
		assertTrue(pane.getTableWidget().get().isVisible());
		// Besides being visible, the table must get a real height back after compact mode.
		assertTrue(pane.getTableWidget().get().getSize().y > 0);
		assertTrue(pane.getPagingWidget().isVisible());

		model.fire(MiFilterPaneWidgetModel.FILTER_MODE_CHANGED_TO_COMPACT);
		settle();
		// The switch back reuses the container built earlier.
		assertTrue(find(pane, McCompactFilterPaneContainer.class).isVisible(), "the same picker comes back");
		assertFalse(pane.getTableWidget().get().isVisible());
	}

	@Test
	void stepsPastTheLastOrFirstRowTurnThePage() {
		model.compacted = true;
		// Starting on the last row makes Next cross into the next page.
		model.setCurrentRow(model.getRecordCount() - 1);
		final McFilterPaneWidget pane = McWidgetFactory.createFilter(shell, model);
		open(shell);
		final McNavigationPanel navigation = find(pane, McNavigationPanel.class);

		click(navigation.nextButton);
		// Next from the last row moves the row offset to 5 and asks for the first row of the new
		// page.
		assertEquals(5, model.getRowOffset());
		assertEquals(0, model.pageOffsetRow, "the next page starts at its first row");

		model.setCurrentRow(0);
		// The panel learns about the new current row through this event before Previous is
		// clicked.
		model.fire(MiFilterPaneWidgetModel.CURRENT_CELL_CHANGED);
		click(navigation.prevButton);
		assertEquals(0, model.getRowOffset());
		// Previous from row 0 goes back to offset 0 and lands on row 4, the last row of the
		// previous page.
		assertEquals(4, model.pageOffsetRow, "the previous page ends at its last row");
	}

	@Test
	void arrowKeysStepOnlyWhereTheButtonsAllow() {
		model.compacted = true;
		model.hasNext = false;
		// With neither page available, stepping is confined to the current page.
		model.hasPrevious = false;
		model.setCurrentRow(model.getRecordCount() - 2);
		final McFilterPaneWidget pane = McWidgetFactory.createFilter(shell, model);
		open(shell);
		final McNavigationPanel navigation = find(pane, McNavigationPanel.class);
		find(find(pane, McCompactFilterPaneContainer.class), McPopupPickerWidget.class).setFocus();
		settle();

		key(SWT.ARROW_RIGHT, (char)0);
		assertEquals(model.getRecordCount() - 1, model.getCurrentRow().get().intValue());
		assertFalse(navigation.nextButton.getEnabled(), "last row, no next page");
		// A second Right on the last row changes neither the row nor the offset, because Next is
		// disabled.
		key(SWT.ARROW_RIGHT, (char)0);
		assertEquals(model.getRecordCount() - 1, model.getCurrentRow().get().intValue());
		assertEquals(0, model.getRowOffset());

		key(SWT.ARROW_LEFT, (char)0);
		assertEquals(model.getRecordCount() - 2, model.getCurrentRow().get().intValue());
		// Stepping back from the last row enables Next again.
		assertTrue(navigation.nextButton.getEnabled());
	}
}
