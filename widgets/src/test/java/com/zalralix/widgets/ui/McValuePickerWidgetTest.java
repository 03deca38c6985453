/*
 * Drives the value picker with synthetic keys and pointer events. Typing "a" opens the grouped
 * popup; the tests then check arrow and Return selection, the advanced-search footer and its click
 * count, popup placement and group icons, multi-row picking across groups, selection in a later
 * group, and closing on empty text. show() builds each picker 200 pixels wide on the shared shell
 * and adds a second Text as a focus target. It then opens the shell, focuses the picker and pumps
 * the event loop, so every test starts from a visible, focused picker. Models come from the test
 * factory, or are anonymous subclasses that count doAdvancedSearch calls or collect picked
 * records.
 */
package com.zalralix.widgets.ui;

import static com.zalralix.widgets.McWidgetsTestSupport.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.swt.widgets.Event;
import org.junit.jupiter.api.Test;

import com.zalralix.api.data.type.McStringDataType;
import com.zalralix.ui.style.McWidgetStyle;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.widgets.McWidgetsTestSupport.McFieldTest;
import com.zalralix.widgets.models.MiTextWidgetModel;
import com.zalralix.widgets.models.internal.McTestModelsFactory;
import com.zalralix.widgets.models.internal.valuepicker.McTestValuePickerGroupModel;
import com.zalralix.widgets.models.internal.valuepicker.McTestValuePickerModel;
import com.zalralix.widgets.models.table.MiTableWidgetRecord;
import com.zalralix.widgets.ui.valuepicker.McValuePickerPanel;
import com.zalralix.widgets.values.McStringGuiValue;

/**
 * The value picker.
 */
class McValuePickerWidgetTest extends McFieldTest {

	/**
	 * A focus target outside the picker, replaced by every show call; moving focus here lets a
	 * test see what the picker shows after losing focus.
	 */
	private Text other;

	private McValuePickerWidget<McTestValuePickerModel<?, ?>> show(final McTestValuePickerModel<?, ?> model) {
		final McValuePickerWidget<McTestValuePickerModel<?, ?>> picker = McValuePickerWidget.createValuePicker(shell, model, McWidgetStyle.emptyWidgetStyle());
		picker.setLayoutData(new GridData(200, SWT.DEFAULT));
		other = new Text(shell, SWT.BORDER);
		shell.layout();
		shell.open();
		// Focus is set before the 100 ms pump, so focus and layout have settled before the first
		// synthetic key arrives.
		picker.setFocus();
		McUserInput.pump(100);
		return picker;
	}

	/** The field in the popup header that takes the keys while the popup is open. */
	private static McValuePickerWidget<?> popupField(final McValuePickerWidget<?> picker) {
		// While the popup is open, keys go to a picker field in the popup header rather than to
		// the outer picker, so traversals must be sent to this field.
		return find(picker.getPopup(), McValuePickerWidget.class);
	}

	@Test
	void typingOpensTheGroupsAndArrowDownThenEnterPicksTheSecondRow() {
		final McTestValuePickerModel<?, ?> model = (McTestValuePickerModel<?, ?>)McTestModelsFactory.getInstance().getRandomValuePickerModel();
		final McValuePickerWidget<McTestValuePickerModel<?, ?>> picker = show(model);
		McUserInput.type(picker, "a");
		assertTrue(picker.isPopupVisible());
		assertEquals(model.getGroups().size(), picker.getPopupContent().getGroupViewers().size());
		// The popup opens with index 0, the first row overall, selected.
		assertEquals(0, picker.getPopupContent().getSelectionIndex());

		final McValuePickerWidget<?> field = popupField(picker);
		// An arrow-down traverse sent with doit false moves the selection from index 0 to index 1.
		McUserInput.traverse(field, SWT.TRAVERSE_ARROW_NEXT, SWT.ARROW_DOWN, false);
		assertEquals(1, picker.getPopupContent().getSelectionIndex());
		final MiTableWidgetRecord<?> row = picker.getPopupContent().getSelectionRecord();
		final MiIdentifier firstColumn = model.getColumns().iterator().next().getId();
		// The first-column text of the selected row is captured so it can be compared with the
		// model and the picker text after Return.
		final String word = ((MiTextWidgetModel)row.getCellModel(firstColumn).get()).getGuiValue(false, false);
		McUserInput.traverse(field, SWT.TRAVERSE_RETURN, SWT.CR, true);
		// The model's gui value already holds the word right after Return, before any pumping;
		// only the popup closing is checked after the pump.
		assertEquals(word, model.getGuiValue(true, false));
		McUserInput.pump(100);
		assertFalse(picker.isPopupVisible());
		other.setFocus();
		McUserInput.pump(50);
		// The picker's own text is read only after the focus has moved to the other field and the
		// loop has run.
		assertEquals(word, picker.getText());
	}

	@Test
	void advancedSearchFooterIsShownOnlyWhenEnabledAndClickingItSearches() {
		final List<McTestValuePickerGroupModel> groups = List.of(McTestModelsFactory.getInstance().getRandomValuePickerGroupModel(false),
			McTestModelsFactory.getInstance().getRandomValuePickerGroupModel(false));
		// A one-element array lets the anonymous model subclass increment a count that the test
		// method can read.
		final int[] searches = {0};
		// Two random groups feed the popup; the id of the first column of the first group and a
		// trailing true complete the constructor.
		final McTestValuePickerModel<McStringGuiValue, String> withSearch = new McTestValuePickerModel<>(McStringDataType.getServerLimited(),
			McStringGuiValue.createValidGuiValue("", ""), false, false, groups, groups.get(0).getColumns().iterator().next().getId(), true) {
			@Override
			public void doAdvancedSearch(final boolean isSearchRow) {
				searches[0]++;
			}
		};
		final McValuePickerWidget<McTestValuePickerModel<?, ?>> picker = show(withSearch);
		McUserInput.type(picker, "a");
		final McValuePickerFooter footer = find(picker.getPopup(), McValuePickerFooter.class);
		final Event down = new Event();
		down.button = 1;
		// A left MouseDown on the footer's first child must trigger exactly one advanced search
		// and then close the popup.
		footer.getChildren()[0].notifyListeners(SWT.MouseDown, down);
		assertEquals(1, searches[0]);
		McUserInput.pump(100);
		assertFalse(picker.isPopupVisible());

		final McTestValuePickerModel<?, ?> withoutSearch = (McTestValuePickerModel<?, ?>)McTestModelsFactory.getInstance().getRandomValuePickerModel();
		withoutSearch.setAdvancedSearchEnabled(false);
		// This second picker is created directly, not through show, so the shell is laid out and
		// the picker focused by hand before typing.
		final McValuePickerWidget<McTestValuePickerModel<?, ?>> plain = McValuePickerWidget.createValuePicker(shell, withoutSearch, McWidgetStyle.emptyWidgetStyle());
		shell.layout();
		plain.setFocus();
		McUserInput.type(plain, "a");
		assertTrue(plain.isPopupVisible());
		// find returning null means the popup of the picker without advanced search has no footer
		// at all.
		assertEquals(null, find(plain.getPopup(), McValuePickerFooter.class));
	}

	@Test
	void dataArrivingAgainWhileThePopupIsOpenStillSearchesOncePerClick() {
		final List<McTestValuePickerGroupModel> groups = List.of(McTestModelsFactory.getInstance().getRandomValuePickerGroupModel(false));
		final int[] searches = {0};
		final McTestValuePickerModel<McStringGuiValue, String> model = new McTestValuePickerModel<>(McStringDataType.getServerLimited(),
			McStringGuiValue.createValidGuiValue("", ""), false, false, groups, groups.get(0).getColumns().iterator().next().getId(), true) {
			@Override
			public void doAdvancedSearch(final boolean isSearchRow) {
				searches[0]++;
			}
		};
		final McValuePickerWidget<McTestValuePickerModel<?, ?>> picker = show(model);
		McUserInput.type(picker, "a");
		// Group data is requested again while the popup is open; one footer click must still give
		// exactly one search, not one per delivery.
		model.requestGroupData(true);
		final Event down = new Event();
		down.button = 1;
		find(picker.getPopup(), McValuePickerFooter.class).getChildren()[0].notifyListeners(SWT.MouseDown, down);
		assertEquals(1, searches[0]);
	}

	@Test
	void eachGroupShowsItsTitleIcon() {
		final McTestValuePickerModel<?, ?> model = (McTestValuePickerModel<?, ?>)McTestModelsFactory.getInstance().getRandomValuePickerModel();
		final McValuePickerWidget<McTestValuePickerModel<?, ?>> picker = show(model);
		McUserInput.type(picker, "a");
		McUserInput.pump(200);
		// each group is as tall as its own rows, so the popup lies on the screen
		final Rectangle screen = shell.getDisplay().getBounds();
		// Uniting the screen with the popup bounds leaves the screen unchanged only if the popup
		// lies wholly on the screen.
		assertEquals(screen, screen.union(picker.getPopup().getBounds()));
		int icons = 0;
		for(final Control child : picker.getPopupContent().getChildren()) {
			// Each composite child of the popup content is searched for an icon, so the count of
			// icons found equals the count of groups that show one.
			final McIcon icon = child instanceof Composite ? find((Composite)child, McIcon.class) : null;
			if(icon != null) {
				icons++;
				assertNotNull(icon.getImage());
				// The icon's top-left pixel as painted must equal its background colour.
				assertEquals(icon.getBackground().getRGB(), McUserInput.pixel(icon, 0, 0));
			}
		}
		assertEquals(model.getGroups().size(), icons);
	}

	/** The pointer on row `row` of group `group`, as `type` (MouseMove or MouseUp) with the keys `stateMask`. */
	private static void onRow(final McValuePickerPanel panel, final int group, final int row, final int type, final int stateMask) {
		// Events go to the grid of the chosen group, aimed at column 0 of the chosen row.
		final Grid grid = panel.getGroupViewers().get(group).getGrid();
		final Rectangle cell = grid.getItem(row).getBounds(0);
		final Event event = new Event();
		// The point lies 2 pixels inside the cell's left edge at its vertical middle; a cell at
		// (0, 20) with height 18 gives (2, 29).
		event.x = cell.x + 2;
		event.y = cell.y + cell.height / 2;
		// Only MouseUp carries the left button; MouseMove is sent with button 0.
		event.button = type == SWT.MouseUp ? 1 : 0;
		event.stateMask = stateMask;
		grid.notifyListeners(type, event);
	}

	@Test
	void ctrlClickInTheFirstGroupThenShiftClickInTheSecondPicksEveryRowBetweenFromItsOwnGroup() {
		final List<McTestValuePickerGroupModel> groups = List.of(McTestModelsFactory.getInstance().getRandomValuePickerGroupModel(false),
			McTestModelsFactory.getInstance().getRandomValuePickerGroupModel(false));
		// Collects every record passed to pickMultipleValues, in the order received.
		final List<MiTableWidgetRecord> picked = new ArrayList<>();
		final McValuePickerWidget<McTestValuePickerModel<?, ?>> picker = show(new McTestValuePickerModel<>(McStringDataType.getServerLimited(),
			McStringGuiValue.createValidGuiValue("", ""), false, false, groups, groups.get(0).getColumns().iterator().next().getId(), false) {
			@Override
			public void pickMultipleValues(final MiList<MiTableWidgetRecord> pickedRecords) {
				picked.addAll(pickedRecords);
			}
		});
		McUserInput.type(picker, "a");
		final McValuePickerPanel panel = picker.getPopupContent();
		final int firstRows = panel.getGroupViewers().get(0).getGrid().getItemCount();
		final Grid second = panel.getGroupViewers().get(1).getGrid();

		onRow(panel, 1, 0, SWT.MouseMove, SWT.NONE);
		// Hovering the first row of the second group, with and without Ctrl, must not select
		// anything there.
		onRow(panel, 1, 0, SWT.MouseMove, SWT.CTRL);
		assertEquals(0, second.getSelectionCount());
		onRow(panel, 0, 1, SWT.MouseUp, SWT.CTRL);
		// Ctrl-click on row 1 of the first group, then shift-click on row 1 of the second, picks
		// the range between them across the group boundary.
		onRow(panel, 1, 1, SWT.MouseUp, SWT.SHIFT);

		final List<MiTableWidgetRecord> expected = new ArrayList<>();
		// The range runs from row 1 to the last row of the first group, then continues with rows 0
		// and 1 of the second; with 5 first-group rows that gives records 1 to 4, then 0 and 1.
		for(int row = 1; row < firstRows; row++) {
			expected.add(groups.get(0).getRecord(row));
		}
		expected.add(groups.get(1).getRecord(0));
		expected.add(groups.get(1).getRecord(1));
		assertEquals(expected, picked);
	}

	@Test
	void aRowPickedInTheSecondGroupStaysTheSelection() {
		final McTestValuePickerModel<?, ?> model = (McTestValuePickerModel<?, ?>)McTestModelsFactory.getInstance().getRandomValuePickerModel();
		final McValuePickerWidget<McTestValuePickerModel<?, ?>> picker = show(model);
		McUserInput.type(picker, "a");
		final McValuePickerPanel panel = picker.getPopupContent();
		final int firstRows = panel.getGroupViewers().get(0).getGrid().getItemCount();

		onRow(panel, 1, 2, SWT.MouseMove, SWT.NONE);
		onRow(panel, 1, 2, SWT.MouseUp, SWT.NONE);

		// The selection index counts rows across groups, so row 2 of the second group has index
		// firstRows + 2; for example 7 when the first group has 5 rows.
		assertEquals(firstRows + 2, panel.getSelectionIndex());
		assertEquals(model.getGroups().get(1).getRecord(2), panel.getSelectionRecord());
	}

	@Test
	void clearingTheTextClosesThePopup() {
		final McTestValuePickerModel<?, ?> model = (McTestValuePickerModel<?, ?>)McTestModelsFactory.getInstance().getRandomValuePickerModel();
		final McValuePickerWidget<McTestValuePickerModel<?, ?>> picker = show(model);
		McUserInput.type(picker, "a");
		assertTrue(picker.isPopupVisible());
		picker.setText("");
		// Clearing the text closes the popup at once, with no event loop pumping in between.
		assertFalse(picker.isPopupVisible());
	}
}
