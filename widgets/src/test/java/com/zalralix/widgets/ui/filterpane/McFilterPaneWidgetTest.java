/*
 * Checks the filter pane as a whole over McFilterPaneTestModel: a disabled filter panel ignores
 * clicks, the panel can switch to compact mode after all filters are removed, and a disposed pane
 * ignores later model events. Each test instance builds its own model and pane in field
 * initialisers, on the shell that McShellTest provides.
 */
package com.zalralix.widgets.ui.filterpane;

import static com.zalralix.widgets.McWidgetsTestSupport.find;
import static com.zalralix.widgets.ui.filterpane.McFilterPaneTestSupport.button;
import static com.zalralix.widgets.ui.filterpane.McFilterPaneTestSupport.click;
import static com.zalralix.widgets.ui.filterpane.McFilterPaneTestSupport.open;
import static com.zalralix.widgets.ui.filterpane.McFilterPaneTestSupport.settle;
import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalralix.ui.contexts.McContextService;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.widgets.McWidgetFactory;
import com.zalralix.widgets.McWidgetsTestSupport.McShellTest;
import com.zalralix.widgets.models.filterpane.MiFilterPaneWidgetModel;

import org.junit.jupiter.api.Test;

/**
 * The pane as a whole: a disabled filter panel takes no picks, and a disposed pane lets go
 * of the model and of the InFilter context.
 */
class McFilterPaneWidgetTest extends McShellTest {

	/**
	 * The context id that the pane is expected to deactivate when it is disposed.
	 */
	private static final String IN_FILTER = "com.zalralix.ui.contexts.InFilter";

	private final McFilterPaneTestModel model = new McFilterPaneTestModel(McFilterPaneTestModel.filters());
	/**
	 * Runs for every test instance after the superclass has created the shell, so each test gets a
	 * fresh pane.
	 */
	private final McFilterPaneWidget pane = McWidgetFactory.createFilter(shell, model);

	@Test
	void aDisabledFilterPanelTakesNoPicks() {
		open(shell);
		pane.setEnabledFilterPanel(false);
		assertFalse(button(pane, "All projects1").getEnabled(), "each button shows it");
		// The click is still posted, but the selection must stay the constructor's first filter
		// and the selection counter must stay 0.
		click(button(pane, "All projects1"));
		assertEquals("My Projects1", model.getSelectedItem().getTitle().asString());
		assertEquals(0, model.selections);
	}

	@Test
	void theModeSwitchesAfterTheLastFilterHasGone() {
		open(shell);
		model.setFilters(McTypeSafe.createArrayList());
		// The emptied filter list only reaches the pane through this event.
		model.fire(MiFilterPaneWidgetModel.SEARCH_FAVORITES_CHANGED);
		settle();

		// The flag must be set before the event, because the pane asks isCompacted when it handles
		// the switch.
		model.compacted = true;
		model.fire(MiFilterPaneWidgetModel.FILTER_MODE_CHANGED_TO_COMPACT);
		settle();
		assertTrue(find(pane, McCompactFilterPaneContainer.class).isVisible());
	}

	@Test
	void aDisposedPaneLetsGoOfTheModelAndTheFilterContext() {
		open(shell);
		// The context is activated first, so its deactivation by dispose can be observed.
		McContextService.getInstance().activateContext(IN_FILTER);
		pane.dispose();
		assertFalse(McContextService.getInstance().isActive(IN_FILTER));

		// After dispose, selection, restriction, waiting and mode events must not touch the
		// disposed widgets. settle runs any async callbacks inside the check.
		assertDoesNotThrow(() -> {
			model.setSelectedItem(model.getFilters().get(2), false);
			model.fire(MiFilterPaneWidgetModel.RESTRICTION_UPDATED);
			model.setWaiting(true);
			model.fire(MiFilterPaneWidgetModel.FILTER_MODE_CHANGED_TO_COMPACT);
			settle();
		});
	}
}
