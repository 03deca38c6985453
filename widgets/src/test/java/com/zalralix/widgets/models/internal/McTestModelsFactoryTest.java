/*
 * Checks the factory of sample models used for tests and demos. The checks cover its main method,
 * the ranges of its random values, and a fixed table whose values never change. Random tables
 * carry the same column identifiers as the fixed table. A static demo-application flag decides
 * whether activating a link counts the activation or runs the link's action. The flag is changed
 * through reflection and restored at the end, because other tests in the JVM share it.
 */
package com.zalralix.widgets.models.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalralix.util.McKey;
import com.zalralix.util.MiIdentifier;
import com.zalralix.widgets.models.table.MiGuiDefaultTableCellModel;
import com.zalralix.widgets.models.table.MiTableWidgetColumnModel;
import com.zalralix.widgets.models.table.MiTableWidgetModel;
import com.zalralix.widgets.models.table.MiTableWidgetRecord;
import com.zalralix.widgets.values.McStringGuiValue;
import com.zalralix.widgets.values.MiGuiValue;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

/**
 * The sample models and the debug main.
 */
class McTestModelsFactoryTest {

	/**
	 * Each cell value must be valid before it is unwrapped, so an invalid sample fails here
	 * instead of as a cast error.
	 */
	private static Object value(final MiGuiDefaultTableCellModel<?> model) {
		final MiGuiValue<?> value = model.getCellValue();
		assertTrue(value.isValid());
		return value.getValidValue();
	}

	// main builds one value of each kind plus two table models.
	@Test
	void mainBuildsTheSampleModels() {
		// main runs with an empty argument array and must not throw.
		McTestModelsFactory.main(new String[0]);
		final McTestModelsFactory factory = McTestModelsFactory.getInstance();
		assertTrue(factory.getRandomCheckboxModel(false).getCellValue().isValid());
		assertTrue(factory.getRandomComboboxModel(false, false).getCellValue().isValid());
		assertTrue(factory.getRandomCalendarModel(false, false, false, false).getCellValue().isValid());
	}

	@Test
	void randomValuesStayInTheirRanges() {
		final McTestModelsFactory factory = McTestModelsFactory.getInstance();
		// Twenty rounds sample each generator, so a value outside its range is likely to be
		// caught.
		for(int i = 0; i < 20; i++) {
			final String word = (String)value(factory.getRandomStringModel(false, false, false));
			assertFalse(word.isEmpty() || word.contains(" "), word);
			final String phrase = (String)value(factory.getRandomLongStringModel(false, false, false));
			final int words = phrase.split(" ").length;
			// A long string holds 3 to 9 space-separated words.
			assertTrue(words >= 3 && words <= 9, phrase);
			final int integer = (Integer)value(factory.getRandomIntegerModel(true, false, false));
			assertTrue(integer >= 0 && integer < 10000, "" + integer);
			final long amount = (Long)value(factory.getRandomAmountModel(false, true, false));
			// An amount is a multiple of 100 from 0 to 999900; for example, 4500 passes and 4550
			// fails.
			assertTrue(amount >= 0 && amount <= 999900 && amount % 100 == 0, "" + amount);
			final BigDecimal real = (BigDecimal)value(factory.getRandomDoubleModel(false, false, false));
			assertTrue(real.signum() >= 0 && real.compareTo(BigDecimal.valueOf(100)) < 0, "" + real);
			final Calendar date = (Calendar)value(factory.getRandomDateModel(false, false, false));
			assertTrue(date.get(Calendar.YEAR) >= 2000 && date.get(Calendar.YEAR) <= 2009, date.getTime().toString());
			// Dates fall in 2000 to 2009, in February or later, on day 27 or earlier.
			assertTrue(date.get(Calendar.MONTH) >= Calendar.FEBRUARY && date.get(Calendar.DAY_OF_MONTH) <= 27, date.getTime().toString());
			final Calendar time = (Calendar)value(factory.getRandomTimeModel(false, false, false));
			assertTrue(time.get(Calendar.HOUR_OF_DAY) <= 23, time.getTime().toString());
		}
	}

	@Test
	void fixedTableAndRandomTablesShareTheColumnIdentifiers() {
		final McTestModelsFactory factory = McTestModelsFactory.getInstance();
		// The sorting table is fixed, so its column titles and cell values can be compared
		// exactly.
		final MiTableWidgetModel sorting = factory.getTableModelForSorting(false);
		final List<String> titles = new ArrayList<String>();
		for(final MiTableWidgetColumnModel column : sorting.getVisibleColumns()) {
			titles.add(column.getColumnTitle().asString());
			// Each title, used as a key, maps to its column's identifier, and the identifier maps
			// back to the title.
			assertEquals(column.getId(), factory.getIdentifierForKeyString(McKey.key(column.getColumnTitle().asString())));
			assertEquals(column.getColumnTitle().asString(), factory.getKeyStringForIdentifier(column.getId()).asString());
		}
		assertEquals(List.of("String", "Multi-line string", "Integer", "Real", "Amount", "Date", "Time", "Checkbox"), titles);
		final MiIdentifier integerId = factory.getIdentifierForKeyString(McKey.key("Integer"));
		final MiIdentifier stringId = factory.getIdentifierForKeyString(McKey.key("String"));
		final List<Object> integers = new ArrayList<Object>();
		final List<Object> seasons = new ArrayList<Object>();
		// Records come out in row order, giving the fixed integer and season sequences below.
		for(final MiTableWidgetRecord<?> record : sorting.createData()) {
			integers.add(value((MiGuiDefaultTableCellModel<?>)record.getCellModel(integerId).get()));
			seasons.add(value((MiGuiDefaultTableCellModel<?>)record.getCellModel(stringId).get()));
		}
		assertEquals(List.of(34, 452, 847, 12), integers);
		assertEquals(List.of("Winter", "Summer", "Autumn", "Spring"), seasons);

		final MiTableWidgetModel random = factory.getRandomTableModel(true, false, false);
		// A random table has 6 to 12 rows, and every record has a cell for every visible column.
		assertTrue(random.getRowCount() >= 6 && random.getRowCount() <= 12, "" + random.getRowCount());
		for(final MiTableWidgetRecord<?> record : random.createData()) {
			for(final MiTableWidgetColumnModel column : random.getVisibleColumns()) {
				assertTrue(record.hasCellModel(column.getId()), column.getColumnTitle().asString());
			}
		}
		// The N-rows variant yields exactly the requested 5 rows.
		assertEquals(5, factory.getTableModelWithNRows(false, false, false, false, false, 5).getRowCount());
	}

	@Test
	void demoApplicationFlagRunsTheLinkActionInsteadOfCounting() throws Exception {
		final AtomicInteger runs = new AtomicInteger();
		// The final argument is the link action; here it counts its runs.
		final McTestTextModel<MiGuiValue<String>, String> model = new McTestTextModel<MiGuiValue<String>, String>(null,
				McStringGuiValue.createValidGuiValue("link"), false, false, true, runs::incrementAndGet);
		// The private static flag is read and set by reflection, because the public API can only
		// turn it on.
		final Field flag = McTestModelsFactory.class.getDeclaredField("isDemoApplication");
		flag.setAccessible(true);
		final Object before = flag.get(null);
		try {
			flag.set(null, Boolean.FALSE);
			// With the flag off, activating the link adds to the fired count and leaves the action
			// unrun.
			model.linkActivated();
			assertEquals(1, model.getCountOfFiredLink());
			assertEquals(0, runs.get());
			McTestModelsFactory.setDemoApplication();
			assertTrue(McTestModelsFactory.isDemoApplication());
			// With the flag on, the action runs and the fired count stays at 1.
			model.linkActivated();
			assertEquals(1, runs.get());
			assertEquals(1, model.getCountOfFiredLink());
		} finally {
			// The flag can only be set; put back what other tests in this JVM saw.
			flag.set(null, before);
		}
	}
}
