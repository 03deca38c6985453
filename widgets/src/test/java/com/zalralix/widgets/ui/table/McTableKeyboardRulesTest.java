/*
 * Checks keyboard rules on the grid: F2 opens an editor on a cell where a click does not, and +
 * and - expand and collapse the current tree row. The key helper fires KeyDown straight at the
 * grid and flushes, so each assertion sees the settled result. Each test builds its own model,
 * because one needs a replaced cell and the other a tree.
 */
package com.zalralix.widgets.ui.table;

import static com.zalralix.widgets.ui.table.McTableUser.click;
import static com.zalralix.widgets.ui.table.McTableUser.column;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalralix.api.data.type.McStringDataType;
import com.zalralix.util.MiIdentifier;
import com.zalralix.widgets.McWidgetsTestSupport.McShellTest;
import com.zalralix.widgets.models.internal.McTestModelsFactory;
import com.zalralix.widgets.models.internal.McTestTextModel;
import com.zalralix.widgets.models.internal.table.McTestDefaultGuiTableRecord;
import com.zalralix.widgets.models.table.MiTableWidgetModel;
import com.zalralix.widgets.values.McStringGuiValue;

import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.junit.jupiter.api.Test;

/**
 * Keys on the grid: F2 edits a closed cell, + and - open and close the current tree row.
 */
class McTableKeyboardRulesTest extends McShellTest {

	/**
	 * Only keyCode and character are set and stateMask stays 0, so no modifier is held. F2 is sent
	 * with character '\0', and + and - with keyCode 0.
	 */
	private static void key(final Control control, final int keyCode, final char character) {
		final Event e = new Event();
		e.keyCode = keyCode;
		e.character = character;
		control.notifyListeners(SWT.KeyDown, e);
		McTableUser.flush();
	}

	@Test
	void aClosedCellGetsNoEditorOnAClickButF2OpensOne() {
		final McCallerTableModel model = new McCallerTableModel();
		// The first visible column is String. Its cell in row 0 is swapped for a text model before
		// the grid is shown, so the grid renders the replaced cell.
		final MiIdentifier string = model.getVisibleColumns().iterator().next().getId();
		((McTestDefaultGuiTableRecord)model.getRecord(0)).getCells().put(string,
				new McTestTextModel<>(McStringDataType.getServerLimited(), McStringGuiValue.createValidGuiValue("Winter"), false, true));
		final Grid grid = McTableUser.show(shell, model);
		final Rectangle winter = grid.getItem(0).getBounds(grid.indexOf(column(grid, "String")));

		// A click 10 pixels inside the replaced cell leaves the editor hidden. F2 on the grid then
		// shows it for the same cell.
		click(grid, winter.x + 10, winter.y + 10);
		final McTableWidget table = (McTableWidget)grid.getParent();
		assertFalse(table.getTableViewer().getEditor().getComponent().isVisible());

		key(grid, SWT.F2, '\0');
		assertTrue(table.getTableViewer().getEditor().getComponent().isVisible());
	}

	@Test
	void plusAndMinusExpandAndCollapseTheCurrentTreeRow() {
		final MiTableWidgetModel model = McTestModelsFactory.getInstance().getRandomTableModel(false, false, true, false);
		final Grid grid = McTableUser.show(shell, model);
		GridItem parent = null;
		for(final GridItem root : grid.getRootItems()) {
			// Picks the first root that has children; the parent == null check stops later roots
			// from replacing it.
			if(root.hasChildren() && parent == null) {
				parent = root;
			}
		}
		final Point cell = McTableUser.center(parent.getBounds(grid.indexOf(column(grid, "Integer"))));
		click(grid, cell.x, cell.y);
		assertFalse(parent.isExpanded());

		// A second + on a row that is already expanded keeps it expanded instead of toggling it.
		key(grid, 0, '+');
		assertTrue(parent.isExpanded());
		key(grid, 0, '+');
		assertTrue(parent.isExpanded());
		key(grid, 0, '-');
		assertFalse(parent.isExpanded());
		// After -, only root rows are visible, so the collapse hid all of that row's children.
		assertEquals(grid.getRootItems().length, McTableUser.texts(grid, "String").size());
	}
}
