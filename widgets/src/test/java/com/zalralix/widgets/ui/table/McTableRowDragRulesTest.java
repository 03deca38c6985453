/*
 * Checks the conditions under which a row drag is refused, on the sorting model. rowHeader builds
 * a point at x 10, offset from the top of a row's first cell. McTableUser.postDrag moves the real
 * pointer through the display in ten steps, because a row move goes through the platform's drag
 * and drop. Both tests expect the String column to keep the model's row order.
 */
package com.zalralix.widgets.ui.table;

import static com.zalralix.widgets.ui.table.McTableUser.texts;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zalralix.widgets.McWidgetsTestSupport.McShellTest;
import com.zalralix.widgets.models.internal.McTestModelsFactory;
import com.zalralix.widgets.models.internal.table.McTestGuiTableModel;

import java.util.Arrays;
import java.util.List;

import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * A row moves only when dragged by its row header from a table that is not waiting.
 */
class McTableRowDragRulesTest extends McShellTest {

	private static final List<String> ROW_ORDER = Arrays.asList("Winter", "Summer", "Autumn", "Spring");

	private McTestGuiTableModel model;
	private Grid grid;

	@BeforeEach
	void open() {
		model = (McTestGuiTableModel)McTestModelsFactory.getInstance().getTableModelForSorting(false);
		grid = McTableUser.show(shell, model);
	}

	/**
	 * x is fixed at 10, the x that the row drag in McTableWidgetJobsTest also starts from; dy is
	 * measured from the top of the row's cell 0.
	 */
	private Point rowHeader(final int row, final int dy) {
		final Rectangle r = grid.getItem(row).getBounds(0);
		return new Point(10, r.y + dy);
	}

	@Test
	void aDragFromACellInsteadOfTheRowHeaderMovesNoRow() {
		final Point from = rowHeader(2, 20);
		// Moves the start 20 pixels into cell 0 of row 2, away from x 10, while the target is
		// still row 0.
		from.x = grid.getItem(2).getBounds(0).x + 20;
		McTableUser.postDrag(grid, from, new Point(from.x, rowHeader(0, 10).y));
		assertEquals(ROW_ORDER, texts(grid, "String"));
	}

	@Test
	void aWaitingTableRefusesARowDrag() {
		// The waiting flag alone must refuse a drag that would otherwise start from the same point
		// as a working one.
		model.setWaiting(true);
		McTableUser.postDrag(grid, rowHeader(2, 20), rowHeader(0, 10));
		assertEquals(ROW_ORDER, texts(grid, "String"));
	}
}
