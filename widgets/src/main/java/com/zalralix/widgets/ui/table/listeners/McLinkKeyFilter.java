/*
 * Reacts to a key event by finding the Grid under the mouse pointer and the column at the pointer.
 * When that column's renderer is an McAbstractCellRenderer, it switches the renderer's link
 * display on or off. It then sets the grid cursor to the link cursor when a link lies under the
 * pointer, and to the default cursor otherwise.
 */
package com.zalralix.widgets.ui.table.listeners;

import com.zalralix.util.MiOpt;
import com.zalralix.widgets.ui.link.McLink;
import com.zalralix.widgets.ui.table.renderers.McAbstractCellRenderer;
import com.zalralix.widgets.util.McStyleManager;

import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class McLinkKeyFilter implements Listener {
	@Override
	public void handleEvent(final Event e) {
		final Display display = Display.getCurrent();
		final Point cursorLocation = display.getCursorLocation();
		final Control cursorControl = display.getCursorControl();
		if(cursorControl instanceof Grid) {
			final Grid grid = (Grid)cursorControl;
			if(grid != null) {
				// The cursor location is in display coordinates, so it is mapped into grid
				// coordinates before getColumn and getItem use it.
				final Point point = display.map(null, grid, cursorLocation);
				final GridColumn column = grid.getColumn(point);
				if(column != null && column.getCellRenderer() instanceof McAbstractCellRenderer) {
					final McAbstractCellRenderer renderer = (McAbstractCellRenderer)column.getCellRenderer();
					// The XOR equals MOD1 only when keyCode is MOD1 and stateMask is 0, as on
					// pressing that modifier alone; on its release both carry MOD1 and the XOR is
					// 0, which turns link display off.
					renderer.setDisplayLink((e.stateMask ^ e.keyCode) == SWT.MOD1);
					final MiOpt<McLink> currentLink = renderer.getLinkUnderCursor(grid.getItem(point));
					// A busy cursor is left in place, so key presses never replace it.
					if(!McStyleManager.getInstance().getBusyCursor().equals(grid.getCursor())) {
						if(currentLink.isDefined()) {
							grid.setCursor(McStyleManager.getInstance().getLinkCursor());
						} else {
							grid.setCursor(McStyleManager.getInstance().getDefaultCursor());
						}
					}
				}
			}
		}
	}
}
