/*
 * Tests McCalendarWidget created together with its date field. It uses test date models and the
 * cellOf and dayCells helpers from McDatePickerWidgetTest, plus the shell and open() from
 * McFieldTest. Each test builds a calendar on the shell, opens it, then clicks cells or sends keys
 * to the date grid. It checks the field text, the model's calendar value, the cell fonts, tooltips
 * and backgrounds, and the month of the grid's focused date.
 */
package com.zalralix.widgets.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Control;
import org.junit.jupiter.api.Test;

import com.zalralix.ui.attributes.MeSelectionPeriod;
import com.zalralix.ui.style.McWidgetStyle;
import com.zalralix.ui.style.MiWidgetStyle;
import com.zalralix.util.McOpt;
import com.zalralix.util.McText;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.widgets.McWidgetsTestSupport.McFieldTest;
import com.zalralix.widgets.models.internal.McTestDateModel;
import com.zalralix.widgets.util.McStyleManager;
import com.zalralix.widgets.values.McDateGuiValue;
import com.zalralix.widgets.values.MiGuiValue;

/**
 * The month calendar with its date field.
 */
class McCalendarWidgetTest extends McFieldTest {

	/**
	 * The widget is created before open(), so it is laid out when the shell opens.
	 */
	private McCalendarWidget show(final McTestDateModel<?> model) {
		final McCalendarWidget calendar = McCalendarWidget.createCalendarWidgetWithDateField(shell, model);
		open();
		return calendar;
	}

	@Test
	void clickingADayFillsTheFieldAndArrowsThenSpacePickAnother() {
		final McTestDateModel<McDateGuiValue> model = McDatePickerWidgetTest.model(2002, Calendar.FEBRUARY, 13, false);
		final McCalendarWidget calendar = show(model);
		assertEquals("2/13/2002", calendar.getDateText().getText());
		// Clicks 3 pixels into the cell for 20 February. The field shows month/day/year, so it
		// goes from "2/13/2002" to "2/20/2002".
		McUserInput.click(McDatePickerWidgetTest.cellOf(calendar.getDateGrid(), 2002, Calendar.FEBRUARY, 20), 3, 3);
		assertEquals("2/20/2002", calendar.getDateText().getText());
		assertEquals(20, model.getGuiValueAsCalendar().get(Calendar.DAY_OF_MONTH));

		calendar.getDateGrid().setFocus();
		// Arrow keys only move the focus, from 20 down to 27 and then left to 26. The field keeps
		// 2/20 until space picks the focused day.
		McUserInput.key(calendar.getDateGrid(), (char)0, SWT.ARROW_DOWN, 0);
		McUserInput.key(calendar.getDateGrid(), (char)0, SWT.ARROW_LEFT, 0);
		assertEquals("2/20/2002", calendar.getDateText().getText());
		McUserInput.key(calendar.getDateGrid(), ' ', SWT.SPACE, 0);
		assertEquals("2/26/2002", calendar.getDateText().getText());
		// PAGE_DOWN moves the focus from 26 February to 26 March, and Enter picks it.
		McUserInput.key(calendar.getDateGrid(), (char)0, SWT.PAGE_DOWN, 0);
		McUserInput.key(calendar.getDateGrid(), '\r', SWT.CR, 0);
		assertEquals("3/26/2002", calendar.getDateText().getText());
	}

	@Test
	void dayCellsKeepTheStyleAndTooltipTheModelGivesThem() {
		final McTestDateModel<McDateGuiValue> model = new McTestDateModel<>(new McDateGuiValue(new GregorianCalendar(2002, Calendar.FEBRUARY, 13)), false, false) {
			@Override
			public MiText resolveToolTip(final MiGuiValue<Calendar> value) {
				// Only day 14, in any month, gets the tooltip. Only 14 February is made bold,
				// built on top of the parent's style.
				return value.getValidValue().get(Calendar.DAY_OF_MONTH) == 14 ? McText.text("Holiday") : McText.empty();
			}

			@Override
			public MiWidgetStyle resolveWidgetStyle(final MiGuiValue<Calendar> value) {
				final MiWidgetStyle style = super.resolveWidgetStyle(value);
				return value.getValidValue().get(Calendar.DAY_OF_MONTH) == 14 && value.getValidValue().get(Calendar.MONTH) == Calendar.FEBRUARY
					? McWidgetStyle.McBuilder.of(style).setBold(Boolean.TRUE).build() : style;
			}
		};
		final McCalendarWidget calendar = show(model);
		final Control fourteenth = McDatePickerWidgetTest.cellOf(calendar.getDateGrid(), 2002, Calendar.FEBRUARY, 14);
		// Pumping events lets the cell styles and tooltips be applied before they are read.
		McUserInput.pump(50);
		assertEquals("Holiday", fourteenth.getToolTipText());
		assertEquals(SWT.BOLD, fourteenth.getFont().getFontData()[0].getStyle() & SWT.BOLD);
		final Control fifteenth = McDatePickerWidgetTest.cellOf(calendar.getDateGrid(), 2002, Calendar.FEBRUARY, 15);
		assertEquals(0, fifteenth.getFont().getFontData()[0].getStyle() & SWT.BOLD);
		// Picking another day must not reset the 14th's bold font or its tooltip, and the picked
		// 20th shows the empty tooltip.
		McUserInput.click(McDatePickerWidgetTest.cellOf(calendar.getDateGrid(), 2002, Calendar.FEBRUARY, 20), 3, 3);
		McUserInput.pump(50);
		assertEquals(SWT.BOLD, fourteenth.getFont().getFontData()[0].getStyle() & SWT.BOLD);
		assertEquals("Holiday", fourteenth.getToolTipText());
		assertEquals("", McDatePickerWidgetTest.cellOf(calendar.getDateGrid(), 2002, Calendar.FEBRUARY, 20).getToolTipText());
	}

	/**
	 * A model whose selection period is fixed to the given value, starting on the given day of
	 * 2002.
	 */
	private static McTestDateModel<McDateGuiValue> weekModel(final MeSelectionPeriod period, final int month, final int day) {
		return new McTestDateModel<>(new McDateGuiValue(new GregorianCalendar(2002, month, day)), false, false) {
			@Override
			public MiOpt<MeSelectionPeriod> getSelectionPeriod() {
				return McOpt.opt(period);
			}
		};
	}

	/**
	 * A cell counts as marked when its background differs from the theme's plain day cell
	 * background.
	 */
	private static boolean marked(final McCalendarWidget calendar, final int month, final int day) {
		final Control cell = McDatePickerWidgetTest.cellOf(calendar.getDateGrid(), 2002, month, day);
		return !McStyleManager.getInstance().getCalendarStyle().getDateChooserTheme().getDayCellBackground().equals(cell.getBackground());
	}

	@Test
	void weekSelectionMarksTheWholeWeekAndSplitWeekOnlyItsDaysInTheMonth() {
		final McCalendarWidget week = show(weekModel(MeSelectionPeriod.WEEK, Calendar.FEBRUARY, 1));
		McUserInput.click(McDatePickerWidgetTest.cellOf(week.getDateGrid(), 2002, Calendar.FEBRUARY, 13), 3, 3);
		McUserInput.pump(50);
		// 13 February 2002 is a Wednesday, so the selected week runs from Monday the 11th to
		// Sunday the 17th. The 10th and the 18th stay unmarked.
		for(int day = 11; day <= 17; day++) {
			assertTrue(marked(week, Calendar.FEBRUARY, day), "day " + day);
		}
		assertFalse(marked(week, Calendar.FEBRUARY, 10));
		assertFalse(marked(week, Calendar.FEBRUARY, 18));
		assertEquals("2/13/2002", week.getDateText().getText());
		// Disposed so that only the second calendar sits on the shell.
		week.dispose();

		// Friday 1 March 2002: the week runs from Monday 25 February, which the split week leaves out
		final McCalendarWidget split = show(weekModel(MeSelectionPeriod.SPLIT_WEEK, Calendar.MARCH, 1));
		// The March grid starts on Monday 25 February, so cells 0 to 3 are 25 to 28 February, the
		// days the split week leaves unmarked.
		final List<Control> cells = McDatePickerWidgetTest.dayCells(split.getDateGrid());
		McUserInput.click(McDatePickerWidgetTest.cellOf(split.getDateGrid(), 2002, Calendar.MARCH, 1), 3, 3);
		McUserInput.pump(50);
		assertTrue(marked(split, Calendar.MARCH, 1));
		// The split week covers Friday 1 to Sunday 3 March, while Monday the 4th already belongs
		// to the next week.
		assertTrue(marked(split, Calendar.MARCH, 3));
		assertFalse(marked(split, Calendar.MARCH, 4));
		final Color plain = McStyleManager.getInstance().getCalendarStyle().getDateChooserTheme().getDayCellBackground();
		assertEquals(plain, cells.get(0).getBackground(), "25 February");
		assertEquals(plain, cells.get(3).getBackground(), "28 February");
	}

	@Test
	void theHeaderArrowsAndPageKeysShowAnotherMonthWithoutPicking() {
		final McTestDateModel<McDateGuiValue> model = McDatePickerWidgetTest.model(2002, Calendar.FEBRUARY, 13, false);
		final McCalendarWidget calendar = show(model);
		// The header is the grid's first child. A click near its left edge shows the previous
		// month and one near its right edge the next: February becomes January, then February,
		// then March.
		final Control header = calendar.getDateGrid().getChildren()[0];
		McUserInput.click(header, 3, header.getSize().y / 2);
		assertEquals(Calendar.JANUARY, month(calendar));
		McUserInput.click(header, header.getSize().x - 3, header.getSize().y / 2);
		McUserInput.click(header, header.getSize().x - 3, header.getSize().y / 2);
		assertEquals(Calendar.MARCH, month(calendar));
		// Paging back to February changes only the view: the field and the model still hold the
		// 13th.
		McUserInput.key(calendar.getDateGrid(), (char)0, SWT.PAGE_UP, 0);
		assertEquals(Calendar.FEBRUARY, month(calendar));
		assertEquals("2/13/2002", calendar.getDateText().getText());
		assertEquals(13, model.getGuiValueAsCalendar().get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * Reads the month of the grid's focused date through a default Calendar instance.
	 */
	private static int month(final McCalendarWidget calendar) {
		final Calendar focused = Calendar.getInstance();
		focused.setTime(calendar.getDateGrid().getFocusedDate());
		return focused.get(Calendar.MONTH);
	}

	@Test
	void closedCalendarCannotBeChangedUntilOpened() {
		// The last argument here is true, and the model starts closed, so the click below leaves
		// the 13th unchanged until setClosed(false).
		final McTestDateModel<McDateGuiValue> model = McDatePickerWidgetTest.model(2002, Calendar.FEBRUARY, 13, true);
		final McCalendarWidget calendar = show(model);
		McUserInput.click(McDatePickerWidgetTest.cellOf(calendar.getDateGrid(), 2002, Calendar.FEBRUARY, 20), 3, 3);
		assertEquals(13, model.getGuiValueAsCalendar().get(Calendar.DAY_OF_MONTH));
		model.setClosed(false);
		McUserInput.click(McDatePickerWidgetTest.cellOf(calendar.getDateGrid(), 2002, Calendar.FEBRUARY, 20), 3, 3);
		assertEquals(20, model.getGuiValueAsCalendar().get(Calendar.DAY_OF_MONTH));
	}
}
