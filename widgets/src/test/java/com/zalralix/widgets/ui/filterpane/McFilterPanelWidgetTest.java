/*
 * Exercises the radio-button filter panel of a pane built over the six sample filters. The tests
 * cover overflow into the Others list at a narrow shell, how the button state, the Others radio
 * and the model's selection agree, which keys neither select nor move focus, and how the panel is
 * rebuilt after the filter list changes. Each test uses a fresh model and pane from the field
 * initialisers and acts through posted input, settling after every step.
 */
package com.zalralix.widgets.ui.filterpane;

import static com.zalralix.widgets.McWidgetsTestSupport.find;
import static com.zalralix.widgets.ui.filterpane.McFilterPaneTestSupport.button;
import static com.zalralix.widgets.ui.filterpane.McFilterPaneTestSupport.click;
import static com.zalralix.widgets.ui.filterpane.McFilterPaneTestSupport.isInView;
import static com.zalralix.widgets.ui.filterpane.McFilterPaneTestSupport.key;
import static com.zalralix.widgets.ui.filterpane.McFilterPaneTestSupport.open;
import static com.zalralix.widgets.ui.filterpane.McFilterPaneTestSupport.settle;
import static com.zalralix.widgets.ui.filterpane.McFilterPaneTestSupport.type;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.widgets.McWidgetFactory;
import com.zalralix.widgets.McWidgetsTestSupport.McShellTest;
import com.zalralix.widgets.models.filterpane.MiFilterPaneWidgetModel;
import com.zalralix.widgets.ui.McPopupPickerWidget;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.ToolBar;
import org.junit.jupiter.api.Test;

/**
 * The predefined filter radios: overflow into Others, the selection rules between buttons,
 * Others and the model, the blocked keys, and rebuilding when the filters change.
 */
class McFilterPanelWidgetTest extends McShellTest {

	private final McFilterPaneTestModel model = new McFilterPaneTestModel(McFilterPaneTestModel.filters());
	private final McFilterPaneWidget pane = McWidgetFactory.createFilter(shell, model);

	@Test
	void filtersThatDoNotFitGoIntoOthers() {
		open(shell);
		final McFilterWidgetList others = find(pane, McFilterWidgetList.class);
		// At the shell's opening size, all six buttons are expected to fit, leaving Others hidden.
		assertFalse(others.isVisible(), "all six fit in 800 px");

		// Narrows the shell so that only some of the buttons fit.
		shell.setSize(500, 400);
		settle();

		int shown = 0;
		// Counts the leading buttons that are still visible, in TITLES order, and checks that each
		// one is fully in view.
		while(shown < 6 && button(pane, McFilterPaneTestModel.TITLES[shown]).isVisible()) {
			assertTrue(isInView(button(pane, McFilterPaneTestModel.TITLES[shown])));
			shown++;
		}
		assertTrue(shown > 0 && shown < 6, "some fit, the rest do not: " + shown);
		assertTrue(others.isVisible());
		assertTrue(isInView(others));
		// Others must hold exactly the remaining titles, in order. For example, with 3 shown it
		// holds "Closed projects1", "My Projects2" and "All projects2".
		assertArrayEquals(Arrays.copyOfRange(McFilterPaneTestModel.TITLES, shown, 6), others.getItems());
		for(int i = shown; i < 6; i++) {
			assertFalse(button(pane, McFilterPaneTestModel.TITLES[i]).isVisible());
		}
	}

	@Test
	void aFilterInOthersIsShownThereAndNotOnAButton() {
		// Sized before opening, so the panel is already overflowing when it is first laid out.
		shell.setSize(500, 400);
		open(shell);
		final McFilterWidgetList others = find(pane, McFilterWidgetList.class);
		final McPopupPickerWidget picker = find(others, McPopupPickerWidget.class);
		final Button myProjects = button(pane, "My Projects1");

		// Filter 3 is assumed to be in Others at this width. Selecting it from the model marks
		// Others and shows its title in the picker.
		model.setSelectedItem(model.getFilters().get(3), false);
		settle();
		assertTrue(others.isSelected());
		assertEquals("Closed projects1", picker.getText());
		assertFalse(myProjects.getSelection());

		model.setSelectedItem(model.getFilters().get(0), false);
		settle();
		assertFalse(others.isSelected());
		assertTrue(myProjects.getSelection());
	}

	@Test
	void othersRadioAndTypingPickFromTheDropDown() {
		shell.setSize(500, 400);
		open(shell);
		final McFilterWidgetList others = find(pane, McFilterWidgetList.class);
		final Button othersRadio = button(others, "Others");

		// The Others radio selects whichever item the drop-down currently shows.
		click(othersRadio);
		assertEquals(others.getItems()[0], model.getSelectedItem().getTitle().asString(), "the radio picks the item shown");
		assertTrue(othersRadio.getSelection());

		// Typing into the focused drop-down selects the first title that matches the typed 'c'.
		type('c');
		assertEquals("Closed projects1", model.getSelectedItem().getTitle().asString());
		assertEquals("Closed projects1", find(others, McPopupPickerWidget.class).getText());
	}

	@Test
	void spaceArrowsAndTabNeitherSelectNorMoveFocus() {
		open(shell);
		final Button ready = button(pane, "Ready for invoice1");
		ready.setFocus();
		settle();
		assertFalse(ready.getSelection(), "focus alone does not select");

		for(final int keyCode : new int[] { ' ', SWT.ARROW_RIGHT, SWT.ARROW_LEFT, SWT.ARROW_DOWN, SWT.TAB }) {
			// Space and Tab are posted with their characters, and the arrow keys with no
			// character.
			key(keyCode, keyCode == ' ' ? ' ' : keyCode == SWT.TAB ? '\t' : 0);
			assertSame(ready, shell.getDisplay().getFocusControl(), "key " + keyCode);
			assertFalse(ready.getSelection(), "key " + keyCode);
		}
		assertEquals("My Projects1", model.getSelectedItem().getTitle().asString());
		// None of the keys reached the model's selection.
		assertEquals(0, model.selections);
	}

	@Test
	void aClickReachesTheModelOnceAndOnlyForAnotherFilter() {
		open(shell);
		final Button myProjects = button(pane, "My Projects1");

		// Clicking the filter that is already selected does not call the model.
		click(myProjects);
		assertTrue(myProjects.getSelection(), "clicking the selected filter keeps it");
		assertEquals(0, model.selections);

		click(button(pane, "My Projects2"));
		// The click is handled by both mouse-up and selection, yet the model is told only once.
		assertEquals(1, model.selections, "mouse-up and selection both handle the click");
		assertFalse(myProjects.getSelection());
	}

	@Test
	void thePanelFollowsTheFiltersComingAndGoing() {
		open(shell);
		// An empty filter list leaves the pane without a filters widget.
		model.setFilters(McTypeSafe.createArrayList());
		model.fire(MiFilterPaneWidgetModel.SEARCH_FAVORITES_CHANGED);
		settle();
		assertTrue(pane.getFiltersWidget().isNone());
		assertSame(pane.getPagingWidget(), pane.getSearchFavoritesButton().get().getParent(), "the star moves to the paging bar");

		model.setFilters(McFilterPaneTestModel.filters());
		model.fire(MiFilterPaneWidgetModel.SEARCH_FAVORITES_CHANGED);
		settle();
		assertTrue(isInView(button(pane, "All projects2")));
		assertSame(pane.getFiltersWidget().get().getParent(), pane.getSearchFavoritesButton().get().getParent(), "and back beside the filters");
		// After the star returns, the paging bar must hold only its own tool bar, with no leftover
		// from the star.
		assertEquals(1, Arrays.stream(pane.getPagingWidget().getChildren()).filter(child -> child instanceof ToolBar).count(), "paging keeps only its own tool bar");
	}
}
