/*
 * Exercises a filter table built by McCallerTableModel.filter(): clicks on the corner cell above
 * the row headers, and a double-click on a row. The first test sets flags on the caller model
 * directly and reads back its counter of cleared search rows. The second defines two workbench
 * commands whose handlers count their runs, then checks which one the double-click ran. Both
 * commands are undefined in finally so that later tests find no handler left behind.
 */
package com.zalralix.widgets.ui.table;

import static com.zalralix.widgets.ui.table.McTableUser.click;
import static com.zalralix.widgets.ui.table.McTableUser.column;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.zalralix.widgets.McWidgetsTestSupport.McShellTest;

import java.util.Arrays;

import org.eclipse.core.commands.Command;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.swt.graphics.Point;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * In a filter table the corner icon clears a changed search row, and a double-click on a row
 * submits an advanced search instead of selecting the record.
 */
class McTableFilterRulesTest extends McShellTest {

	private McCallerTableModel model;
	private Grid grid;

	@BeforeEach
	void open() {
		model = McCallerTableModel.filter();
		grid = McTableUser.show(shell, model);
	}

	@Test
	void theCornerIconClearsTheSearchRowOnlyWhenItWasChangedAndNeverSorts() {
		// A point near the left edge, just above the bottom of the header, is the corner cell.
		// While the search row is unchanged the click must clear nothing.
		click(grid, 4, grid.getHeaderHeight() - 3);
		assertEquals(0, model.searchRowsCleared);

		model.searchRowDirty = true;
		click(grid, 4, grid.getHeaderHeight() - 3);
		assertEquals(1, model.searchRowsCleared);
		assertFalse(model.isSearchRowDirty());
		// Rows keep the model's order, so the corner click did not sort.
		assertEquals(Arrays.asList("Winter", "Summer", "Autumn", "Spring"), McTableUser.texts(grid, "String"));
	}

	@Test
	void aDoubleClickOnARowSubmitsAnAdvancedSearch() throws Exception {
		// With advancedSearch set, the double-click must run the submit command once and
		// selectrecord never.
		model.advancedSearch = true;
		final int[] selected = new int[1];
		final int[] submitted = new int[1];
		final Command selectRecord = McTableUser.command("com.zalralix.client.command.selectrecord", selected);
		final Command submit = McTableUser.command("com.zalralix.client.command.submitsearchpane", submitted);
		try {
			final Point autumn = McTableUser.center(grid.getItem(2).getBounds(grid.indexOf(column(grid, "Integer"))));
			McTableUser.doubleClick(grid, autumn.x, autumn.y);
			assertEquals(1, submitted[0]);
			assertEquals(0, selected[0]);
		} finally {
			selectRecord.undefine();
			submit.undefine();
		}
	}
}
