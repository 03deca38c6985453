/*
 * Checks the header mouse rules on the sorting model from McTestModelsFactory: which clicks sort,
 * which must not, and where a dragged header lands. header() gives the centre of a column's
 * header, click() sends a press and release, and dragHeader() sends press, DragDetect, move and
 * release straight to the grid before flushing. Results are read as the visible cell texts in row
 * order, or as the titles of the visible columns.
 */
package com.zalralix.widgets.ui.table;

import static com.zalralix.widgets.ui.table.McTableUser.click;
import static com.zalralix.widgets.ui.table.McTableUser.column;
import static com.zalralix.widgets.ui.table.McTableUser.header;
import static com.zalralix.widgets.ui.table.McTableUser.texts;
import static com.zalralix.widgets.ui.table.McTableUser.titles;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zalralix.widgets.McWidgetsTestSupport.McShellTest;
import com.zalralix.widgets.models.internal.McTestModelsFactory;
import com.zalralix.widgets.models.internal.table.McTestGuiTableModel;

import java.util.Arrays;
import java.util.List;

import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * When and how a header click sorts, and where a dragged header lands.
 */
class McTableHeaderMouseRulesTest extends McShellTest {

	/**
	 * Integer cells in the model's own row order, the result expected whenever no sort has
	 * happened.
	 */
	private static final List<String> ROW_ORDER = Arrays.asList("34", "452", "847", "12");

	private McTestGuiTableModel model;
	private Grid grid;

	@BeforeEach
	void open() {
		model = (McTestGuiTableModel)McTestModelsFactory.getInstance().getTableModelForSorting(false);
		grid = McTableUser.show(shell, model);
	}

	@Test
	void aWaitingModelIgnoresHeaderClicks() {
		// A click while the model is waiting is dropped, not deferred. After setWaiting(false) a
		// single click gives the ascending order; if both clicks had counted, the order would be
		// descending.
		model.setWaiting(true);
		final Point integer = header(grid, "Integer");
		click(grid, integer.x, integer.y);
		assertEquals(ROW_ORDER, texts(grid, "Integer"));

		model.setWaiting(false);
		click(grid, integer.x, integer.y);
		assertEquals(Arrays.asList("12", "34", "452", "847"), texts(grid, "Integer"));
	}

	@Test
	void amountsAndDatesSortByValueNotByTheirText() {
		Point header = header(grid, "Amount");
		click(grid, header.x, header.y);
		// Numbers in value order. For dates, text order would put "2/26/2007" before "4/12/2005",
		// so the expected list proves the sort is by date value.
		assertEquals(Arrays.asList("0.15", "0.89", "2.23", "2.34"), texts(grid, "Amount"));

		header = header(grid, "Date");
		click(grid, header.x, header.y);
		assertEquals(Arrays.asList("11/23/2000", "4/12/2005", "2/26/2007", "7/15/2007"), texts(grid, "Date"));
	}

	@Test
	void aClickOnAColumnEdgeOrAReleaseAfterAHeaderDragDoesNotSort() {
		final Rectangle integer = column(grid, "Integer").getBounds();
		// Presses two pixels inside either edge of Integer count as edge clicks: the row order
		// stays, and without a drag both neighbouring widths stay at 100.
		click(grid, integer.x + 2, 10);
		click(grid, integer.x + integer.width - 2, 10);
		assertEquals(ROW_ORDER, texts(grid, "Integer"));
		assertEquals(100, column(grid, "Multi-line string").getWidth());
		assertEquals(100, column(grid, "Integer").getWidth());

		final Point middle = header(grid, "Integer");
		// A move of only five pixels still makes a header drag, and its release must not fall
		// through to a sort.
		McTableUser.dragHeader(grid, middle, new Point(middle.x + 5, middle.y));
		assertEquals(ROW_ORDER, texts(grid, "Integer"));
		assertEquals(SWT.NONE, column(grid, "Integer").getSort());
	}

	@Test
	void aHeaderDroppedOnTheLeftOrRightHalfOfAnotherLandsBeforeOrAfterIt() {
		final Rectangle integer = column(grid, "Integer").getBounds();
		// The drop point is 20 pixels inside Integer's right edge, so String goes after Integer:
		// String, Multi-line string, Integer becomes Multi-line string, Integer, String.
		McTableUser.dragHeader(grid, header(grid, "String"), new Point(integer.x + integer.width - 20, 10));
		assertEquals(Arrays.asList("Multi-line string", "Integer", "String", "Real"), titles(grid).subList(0, 4));

		final Rectangle multi = column(grid, "Multi-line string").getBounds();
		// A drop 20 pixels into the first column's left half puts String in front of it, back at
		// index 0.
		McTableUser.dragHeader(grid, header(grid, "String"), new Point(multi.x + 20, 10));
		assertEquals(Arrays.asList("String", "Multi-line string", "Integer", "Real"), titles(grid).subList(0, 4));
	}

	@Test
	void aHeaderDroppedOnTheRightHalfOfItselfStaysWhereItIs() {
		final List<String> before = titles(grid);
		final Rectangle integer = column(grid, "Integer").getBounds();
		// Dropping on its own right half would mean "after itself", which leaves the column order
		// unchanged.
		McTableUser.dragHeader(grid, header(grid, "Integer"), new Point(integer.x + integer.width - 20, 10));
		assertEquals(before, titles(grid));
	}

	@Test
	void aHeaderDroppedOutsideTheColumnsGoesFirstOrLast() {
		final Rectangle last = column(grid, "Checkbox").getBounds();
		// A drop 30 pixels past the right edge of Checkbox lies outside every column and sends
		// String to index 7, the end.
		McTableUser.dragHeader(grid, header(grid, "String"), new Point(last.x + last.width + 30, 10));
		assertEquals("String", titles(grid).get(7));

		McTableUser.dragHeader(grid, header(grid, "Time"), new Point(5, 10));
		assertEquals("Time", titles(grid).get(0));
		// After both moves, grid order and model order must match, so a drag writes the new order
		// back to the model.
		assertEquals(McTableWidgetJobsTest.modelTitles(model), titles(grid));
	}
}
