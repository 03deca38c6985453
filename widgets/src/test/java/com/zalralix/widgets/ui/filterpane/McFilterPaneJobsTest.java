/*
 * Drives a filter pane built by McWidgetFactory.createFilter the way a user would, through real
 * posted clicks and keys from the filterpane test support. Each test configures an
 * McFilterPaneTestModel, builds the pane on the shared shell and opens it, which lays it out,
 * settles and activates it. The test then acts on the pane and checks both the widgets and the
 * model's getters and counters. The paths covered are picking a filter, paging with the page-size
 * picker, the favourites star menu, and stepping through records in compact mode.
 */
package com.zalralix.widgets.ui.filterpane;

import static com.zalralix.widgets.McWidgetsTestSupport.find;
import static com.zalralix.widgets.ui.filterpane.McFilterPaneTestSupport.button;
import static com.zalralix.widgets.ui.filterpane.McFilterPaneTestSupport.click;
import static com.zalralix.widgets.ui.filterpane.McFilterPaneTestSupport.isInView;
import static com.zalralix.widgets.ui.filterpane.McFilterPaneTestSupport.open;
import static com.zalralix.widgets.ui.filterpane.McFilterPaneTestSupport.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalralix.util.McOpt;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.widgets.McWidgetFactory;
import com.zalralix.widgets.McWidgetsTestSupport.McShellTest;
import com.zalralix.widgets.models.MiTextWidgetModel;
import com.zalralix.widgets.models.filterpane.MiFilterPaneWidgetModel;
import com.zalralix.widgets.ui.McPopupPickerWidget;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.jupiter.api.Test;

/**
 * The filter pane as a user operates it, built through McWidgetFactory.createFilter.
 */
class McFilterPaneJobsTest extends McShellTest {

	/** Clicking a filter radio picks it in the model, and the table shows the reloaded rows. */
	@Test
	void clickingAFilterSelectsItAndTheTableFollows() {
		// The model's constructor pre-selects the first filter, "My Projects1", without going
		// through the counting override.
		final McFilterPaneTestModel model = new McFilterPaneTestModel(McFilterPaneTestModel.filters());
		final McFilterPaneWidget pane = McWidgetFactory.createFilter(shell, model);
		open(shell);
		final Button allProjects = button(pane, "All projects1");
		// The click is posted at screen coordinates, so the button must be on screen for the click
		// to land on it.
		assertTrue(isInView(allProjects), "the radio button is laid out in view");

		click(allProjects);

		assertEquals("All projects1", model.getSelectedItem().getTitle().asString());
		assertTrue(allProjects.getSelection());
		assertFalse(button(pane, "My Projects1").getSelection());
		// "All projects1" is filter index 1, and the test model shows index + 1 rows, so the table
		// reloads to 2 rows.
		assertEquals(2, pane.getTableWidget().get().getTableViewer().getGrid().getItemCount());
	}

	/** Picking 25 sets a page size of 25; Next, Next and Previous page by it, and the model's answer enables the bar. */
	@Test
	void pagingBarPagesOnAndPicksThePageSize() {
		// Without filters, the model keeps every row its table produces.
		final McFilterPaneTestModel model = new McFilterPaneTestModel(McTypeSafe.createArrayList());
		// Sets the total that the paging label reports as "of 100".
		model.total = McOpt.opt(100);
		final McFilterPaneWidget pane = McWidgetFactory.createFilter(shell, model);
		open(shell);
		final McPagingWidget paging = pane.getPagingWidget();
		final McPopupPickerWidget pageSize = find(paging, McPopupPickerWidget.class);
		pageSize.setFocus();
		// The picker needs focus for the typed key to reach it. type() waits past the picker's
		// type-ahead delay before the asserts run.
		type('2');
		assertEquals("25", pageSize.getText());
		assertEquals(25, model.getPageSize());

		final ToolBar toolbar = find(paging, ToolBar.class);
		// Each step is {tool item index, expected row offset}. Item 1 is Next and item 0 is
		// Previous, so the offset moves 0→25, then 25→50, then 50→25. The bar stays enabled
		// because hasNext and hasPrevious default to true.
		for(final int[] step : new int[][] {{1, 25}, {1, 50}, {0, 25}}) {
			click(toolbar.getItem(step[0]));
			assertEquals(step[1], model.getRowOffset());
			assertTrue(paging.getEnabled());
		}
		// At offset 25 the label shows rows 26 to 25 + rowCount. For example, with 10 rows it
		// reads "26-35 of 100".
		assertEquals("26-" + (25 + model.getRowCount()) + " of 100", find(paging, Label.class).getText());
	}

	/** The star opens a menu with Add… (enabled) and Manage… (disabled without favourites). */
	@Test
	void favouritesStarOpensAddAndManage() {
		final McFilterPaneTestModel model = new McFilterPaneTestModel(McFilterPaneTestModel.filters());
		final McFilterPaneWidget pane = McWidgetFactory.createFilter(shell, model);
		open(shell);
		// A one-slot array lets the lambda record the menu, because captured locals must be
		// effectively final.
		final Menu[] shown = new Menu[1];
		final Listener menuShown = event -> {
			if(event.widget instanceof Menu) {
				shown[0] = (Menu)event.widget;
			}
		};
		// A display filter sees the SWT.Show of any widget. Removing it in finally keeps it from
		// outliving this click even if the click throws.
		shell.getDisplay().addFilter(SWT.Show, menuShown);
		try {
			click(((ToolBar)pane.getSearchFavoritesButton().get()).getItem(0));
		} finally {
			shell.getDisplay().removeFilter(SWT.Show, menuShown);
		}

		assertNotNull(shown[0], "a menu is shown");
		final MenuItem[] items = shown[0].getItems();
		assertEquals("Add to Search Favorites...", items[0].getText());
		assertEquals("Manage Search Favorites...", items[1].getText());
		assertTrue(items[0].getEnabled());
		// Manage is disabled because the model holds no favourites.
		assertFalse(items[1].getEnabled());
		shown[0].setVisible(false);
		// The Add item is driven by a direct Selection event rather than by posted input, once the
		// menu has been hidden.
		items[0].notifyListeners(SWT.Selection, null);
		assertEquals(1, model.favoritesAdded);
	}

	/** A compacted model gets the record picker; Next shows the following records' values. */
	@Test
	void compactModeStepsThroughRecords() {
		final McFilterPaneTestModel model = new McFilterPaneTestModel(McTypeSafe.createArrayList());
		// Compact mode is switched on before the pane is built, so the pane starts out in compact
		// form.
		model.compacted = true;
		final McFilterPaneWidget pane = McWidgetFactory.createFilter(shell, model);
		open(shell);
		assertFalse(pane.getTableWidget().get().isVisible());
		assertFalse(pane.getPagingWidget().isVisible());
		final McCompactFilterPaneContainer compact = find(pane, McCompactFilterPaneContainer.class);
		assertEquals("Filter:", find(compact, StyledText.class).getText());
		final McPopupPickerWidget picker = find(compact, McPopupPickerWidget.class);
		final ToolItem next = find(compact, McNavigationPanel.class).nextButton;

		// The first Next from no current row shows record 0, and the second shows record 1. The
		// model records the current row when the widget sets the current cell.
		click(next);
		assertEquals(value(model, 0), picker.getText());
		click(next);
		assertEquals(value(model, 1), picker.getText());
		assertEquals(1, model.getCurrentRow().get().intValue());
	}

	/** On a page of one record, Next picks that record. */
	@Test
	void compactModeNextPicksTheOnlyRecordOfAPage() {
		final McFilterPaneTestModel model = new McFilterPaneTestModel(McTypeSafe.createArrayList());
		model.compacted = true;
		// Trims the model to a single record before the pane exists.
		model.showRows(1);
		final McFilterPaneWidget pane = McWidgetFactory.createFilter(shell, model);
		open(shell);
		final McCompactFilterPaneContainer compact = find(pane, McCompactFilterPaneContainer.class);

		// With one record and no current row, Next selects record 0 rather than turning the page.
		click(find(compact, McNavigationPanel.class).nextButton);
		assertEquals(value(model, 0), find(compact, McPopupPickerWidget.class).getText());
		assertEquals(0, model.getCurrentRow().get().intValue());
	}

	private static String value(final MiFilterPaneWidgetModel model, final int row) {
		// Reads the picker column's cell model for the given record and returns its GUI text,
		// which is what the compact picker is expected to display.
		return ((MiTextWidgetModel)model.getRecord(row).getCellModel(model.getPickerColumn().get().getId()).get()).getGuiValue(true, false);
	}
}
