/*
 * Drives the paging part of a filter pane that the widget factory builds over a test model, by
 * clicking its toolbar items and its Search button and by reading its range label. Each test
 * creates the filter and opens the shell before it looks up child widgets. After each click or
 * model event the tests call settle before asserting. The assertions show that toolbar item 0
 * pages back and item 1 pages forward.
 */
package com.zalralix.widgets.ui.filterpane;

import static com.zalralix.widgets.McWidgetsTestSupport.find;
import static com.zalralix.widgets.ui.filterpane.McFilterPaneTestSupport.click;
import static com.zalralix.widgets.ui.filterpane.McFilterPaneTestSupport.open;
import static com.zalralix.widgets.ui.filterpane.McFilterPaneTestSupport.settle;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalralix.util.McOpt;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.widgets.McWidgetFactory;
import com.zalralix.widgets.McWidgetsTestSupport.McShellTest;
import com.zalralix.widgets.models.filterpane.MiFilterPaneWidgetModel;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.jupiter.api.Test;

/**
 * The paging bar: page offsets kept inside the result, the Search button and the shell's
 * default button, and the range label.
 */
class McPagingWidgetTest extends McShellTest {

	/**
	 * JUnit makes a new instance for each test, so each test starts from a fresh model over an
	 * empty list.
	 */
	private final McFilterPaneTestModel model = new McFilterPaneTestModel(McTypeSafe.createArrayList());

	@Test
	void pagesStayBetweenZeroAndTheKnownTotal() {
		final McPagingWidget paging = McWidgetFactory.createFilter(shell, model).getPagingWidget();
		open(shell);
		final ToolBar toolbar = find(paging, ToolBar.class);

		// From offset 8, item 1 pages forward, and item 0 then pages back from the capped 10 to 5.
		model.setPageOffset(8, 0);
		page(toolbar.getItem(1));
		assertEquals(10, model.getRowOffset(), "8 + 5 is capped at the total of 10");
		page(toolbar.getItem(0));
		assertEquals(5, model.getRowOffset());
		model.setPageOffset(3, 0);
		page(toolbar.getItem(0));
		assertEquals(0, model.getRowOffset(), "3 - 5 stops at 0");

		// Removing the known total lets a forward page run past 10.
		model.total = McOpt.none();
		model.setPageOffset(8, 0);
		page(toolbar.getItem(1));
		assertEquals(13, model.getRowOffset(), "no cap without a total");
	}

	/** Clicks a page button; the model answers that its page is there. */
	private void page(final ToolItem item) {
		click(item);
		settle();
	}

	@Test
	void searchButtonIsTheDefaultOnlyWhileTheRestrictionIsChanged() {
		// A plain button becomes the shell's default first, so the test can see the default handed
		// to Search and then given back.
		final Button ok = new Button(shell, SWT.PUSH);
		shell.setDefaultButton(ok);
		// This is set before the filter is created, so the pane is built with a Search button.
		model.searchButton = true;
		final McPagingWidget paging = McWidgetFactory.createFilter(shell, model).getPagingWidget();
		open(shell);
		final Button search = find(paging, Button.class);
		final ToolBar toolbar = find(paging, ToolBar.class);
		assertFalse(search.getEnabled());
		assertFalse(toolbar.getItem(1).getEnabled(), "paging waits for the first search");

		// Marks the restriction as changed and tells the pane, as an edited field would.
		model.restrictionChanged = true;
		model.fire(MiFilterPaneWidgetModel.RESTRICTION_UPDATED);
		settle();
		assertTrue(search.getEnabled());
		assertSame(search, shell.getDefaultButton());
		assertFalse(toolbar.getItem(1).getEnabled(), "no paging while a search is pending");

		// Clicks the middle of the button.
		click(search, search.getSize().x / 2, search.getSize().y / 2);
		assertEquals(1, model.searches);

		model.restrictionChanged = false;
		model.fire(MiFilterPaneWidgetModel.RESTRICTION_UPDATED);
		settle();
		assertFalse(search.getEnabled());
		assertSame(ok, shell.getDefaultButton(), "the shell's own default comes back");
		assertTrue(toolbar.getItem(1).getEnabled());
	}

	@Test
	void rangeLabelSaysNoRecordsOrManyWithoutATotal() {
		final McPagingWidget paging = McWidgetFactory.createFilter(shell, model).getPagingWidget();
		open(shell);
		final Label range = find(paging, Label.class);

		// With no rows shown, the label reports no records instead of a range.
		model.showRows(0);
		assertEquals("No records", range.getText());

		// Offset 20 with 3 rows shown gives first row 21 and last row 23; without a total the end
		// reads as many.
		model.total = McOpt.none();
		model.setPageOffset(20, 0);
		model.showRows(3);
		assertEquals("21-23 of many", range.getText());
	}
}
