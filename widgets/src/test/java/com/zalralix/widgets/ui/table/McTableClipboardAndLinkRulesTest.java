/*
 * Opens the caller table, set up through McTableUser, and checks two table rules. Copying after
 * only clicking a cell leaves the clipboard untouched, and Ctrl pressed while Shift is held does
 * not show the link cursor. Each test gets a new model and grid from open.
 */
package com.zalralix.widgets.ui.table;

import static com.zalralix.widgets.ui.table.McTableUser.column;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.zalralix.widgets.McWidgetsTestSupport.McShellTest;
import com.zalralix.widgets.util.McStyleManager;

import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Copy with nothing selected keeps the clipboard; links show only for Ctrl alone.
 */
class McTableClipboardAndLinkRulesTest extends McShellTest {

	private McCallerTableModel model;
	private Grid grid;

	@BeforeEach
	void open() {
		model = new McCallerTableModel();
		McTableUser.linkFirstString(model, new int[1]);
		grid = McTableUser.show(shell, model);
	}

	@Test
	void copyWithNothingSelectedLeavesTheClipboardAsItWas() {
		final Clipboard clipboard = new Clipboard(grid.getDisplay());
		try {
			clipboard.setContents(new Object[] { "before" }, new Transfer[] { TextTransfer.getInstance() });
			// A single click on the first row's String cell makes a current cell but no range
			// selection.
			final Point winter = McTableUser.center(grid.getItem(0).getBounds(grid.indexOf(column(grid, "String"))));
			McTableUser.click(grid, winter.x, winter.y);
			((McGrid)grid).copy();
			assertEquals("before", clipboard.getContents(TextTransfer.getInstance()));
		} finally {
			// An SWT clipboard holds system resources and must be disposed.
			clipboard.dispose();
		}
	}

	@Test
	void ctrlWithAnotherModifierHeldShowsNoLinkCursor() {
		final Rectangle cell = grid.getItem(0).getBounds(grid.indexOf(column(grid, "String")));
		// A point inside the cell's text, converted to display coordinates for the posted mouse
		// move.
		final Point onText = grid.toDisplay(cell.x + 12, cell.y + 8);
		McTableUser.post(SWT.MouseMove, onText.x, onText.y);
		final Event e = new Event();
		e.keyCode = SWT.CTRL;
		// Shift is held in the state mask alongside the Ctrl press.
		e.stateMask = SWT.SHIFT;
		grid.notifyListeners(SWT.KeyDown, e);
		McTableUser.flush();
		assertNotEquals(McStyleManager.getInstance().getLinkCursor(), grid.getCursor());
	}
}
