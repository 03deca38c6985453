/*
 * Exercises the date picker field as a user would, with mouse clicks and keys, and checks both the
 * text the field shows and the value the model holds. The model helper wraps a calendar date in a
 * test model, and show places the field in the shared shell and opens it. The dayCells and cellOf
 * helpers find day cells inside the popup's DateChooser so a test can click a given day. The popup
 * is opened by the button at the right edge or by Alt+Down. The tests expect month/day/year text
 * such as "3/15/2021".
 */
package com.zalralix.widgets.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.junit.jupiter.api.Test;

import com.zalralix.widgets.McWidgetsTestSupport.McFieldTest;
import com.zalralix.widgets.models.internal.McTestDateModel;
import com.zalralix.widgets.ui.datechooser.DateChooser;
import com.zalralix.widgets.values.McDateGuiValue;

/**
 * The date picker with its popup month grid.
 */
class McDatePickerWidgetTest extends McFieldTest {

	/**
	 * Month is the zero-based Calendar constant, so Calendar.MARCH is 2. The flag `closed` goes
	 * last and the other flag is always false here.
	 */
	static McTestDateModel<McDateGuiValue> model(final int year, final int month, final int day, final boolean closed) {
		return new McTestDateModel<>(new McDateGuiValue(new GregorianCalendar(year, month, day)), false, closed);
	}

	/** The day cells of a month grid in grid order, weeks starting on Monday. */
	static List<Control> dayCells(final DateChooser chooser) {
		// Looks one level down only, taking the CellLabel children of each Composite child in
		// child order. Any other controls, such as headers, are skipped.
		final List<Control> cells = new ArrayList<>();
		for(final Control part : chooser.getChildren()) {
			if(part instanceof Composite) {
				for(final Control cell : ((Composite)part).getChildren()) {
					if(cell instanceof DateChooser.CellLabel) {
						cells.add(cell);
					}
				}
			}
		}
		return cells;
	}

	/** The cell of a day of the shown month. */
	static Control cellOf(final DateChooser chooser, final int year, final int month, final int day) {
		final Calendar first = new GregorianCalendar(year, month, 1);
		// Counts the cells in front of day 1, with Monday as column 0. For March 2021, day 1 is a
		// Monday, so (2 - 2 + 7) % 7 = 0 and the 15th is cell 14. Adding 7 keeps a Sunday start
		// non-negative: (1 - 2 + 7) % 7 = 6.
		final int offset = (first.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY + 7) % 7;
		// Only valid for days of the month the chooser currently shows, because the index counts
		// from that month's first cell.
		return dayCells(chooser).get(offset + day - 1);
	}

	private McDatePickerWidget show(final McTestDateModel<?> model) {
		final McDatePickerWidget picker = McDatePickerWidget.createDatePickerCardField(shell, model);
		picker.setLayoutData(new GridData(200, SWT.DEFAULT));
		open();
		return picker;
	}

	private static void clickButton(final McDatePickerWidget picker) {
		// Clicks 5 pixels inside the right edge at half height, where the tests expect the popup
		// button to be.
		McUserInput.click(picker, picker.getSize().x - 5, picker.getSize().y / 2);
	}

	@Test
	void pickingTheFifteenthInThePopupFillsTheField() {
		final McTestDateModel<McDateGuiValue> model = model(2021, Calendar.MARCH, 3, false);
		final McDatePickerWidget picker = show(model);
		assertEquals("3/3/2021", picker.getText());
		clickButton(picker);
		assertTrue(picker.isPopupVisible());
		// 42 cells is six rows of seven days, whatever the month's length.
		assertEquals(42, dayCells(picker.getPopupContent()).size());
		McUserInput.click(cellOf(picker.getPopupContent(), 2021, Calendar.MARCH, 15), 3, 3);
		assertEquals("3/15/2021", picker.getText());
		assertEquals(15, model.getGuiValueAsCalendar().get(Calendar.DAY_OF_MONTH));
		// Gives queued events time to close the popup. Only after that is the popup content
		// expected to be gone.
		McUserInput.pump(100);
		assertFalse(picker.isPopupVisible());
		assertNull(picker.getPopupContent());
	}

	@Test
	void keyboardOpensMovesAndPicksAndEscapeLeavesTheValue() {
		final McTestDateModel<McDateGuiValue> model = model(2021, Calendar.MARCH, 31, false);
		final McDatePickerWidget picker = show(model);
		picker.setFocus();
		McUserInput.key(picker, (char)0, SWT.ARROW_DOWN, SWT.ALT);
		assertTrue(picker.isPopupVisible());
		// Escape closes the popup without committing, so the field keeps 31 March.
		McUserInput.key(picker, (char)0, SWT.ESC, 0);
		McUserInput.pump(100);
		assertFalse(picker.isPopupVisible());
		assertEquals("3/31/2021", picker.getText());

		McUserInput.key(picker, (char)0, SWT.ARROW_DOWN, SWT.ALT);
		// Right arrow from 31 March crosses into April, and Enter commits the focused day as
		// "4/1/2021".
		McUserInput.key(picker.getPopupContent(), (char)0, SWT.ARROW_RIGHT, 0);
		McUserInput.key(picker.getPopupContent(), '\r', SWT.CR, 0);
		assertEquals("4/1/2021", picker.getText());
		McUserInput.pump(100);
		assertFalse(picker.isPopupVisible());
	}

	@Test
	void thePopupOpensOnTheTypedDate() {
		final McTestDateModel<McDateGuiValue> model = model(2021, Calendar.MARCH, 3, false);
		final McDatePickerWidget picker = show(model);
		picker.setFocus();
		McUserInput.pump(50);
		// The typed date has not been committed by focus loss, yet the popup is expected to open
		// on it rather than on the model's 3 March.
		McUserInput.type(picker, "7/4/2022");
		McUserInput.key(picker, (char)0, SWT.ARROW_DOWN, SWT.ALT);
		final Calendar focused = Calendar.getInstance();
		focused.setTime(picker.getPopupContent().getFocusedDate());
		assertEquals(2022, focused.get(Calendar.YEAR));
		assertEquals(Calendar.JULY, focused.get(Calendar.MONTH));
		assertEquals(4, focused.get(Calendar.DAY_OF_MONTH));
		// Space also commits the focused day.
		McUserInput.key(picker.getPopupContent(), ' ', SWT.SPACE, 0);
		assertEquals("7/4/2022", picker.getText());
	}

	@Test
	void closedPickerHasNoButtonToOpenThePopup() {
		final McDatePickerWidget picker = show(model(2021, Calendar.MARCH, 3, true));
		clickButton(picker);
		McUserInput.key(picker, (char)0, SWT.ARROW_DOWN, SWT.ALT);
		assertFalse(picker.isPopupVisible());
		// On a closed field, neither the click nor the key creates a popup object at all.
		assertNull(picker.getPopup());
	}
}
