/*
 * Draws a date picker button in a table cell, but only for an editable cell in the current row.
 * The button takes its background from the cell state and shows a hover look while the mouse is
 * over it.
 */
package com.zalralix.widgets.ui.table.renderers;

import com.zalralix.ui.resources.McResourceManager;
import com.zalralix.widgets.ui.McControlRenderer;
import com.zalralix.widgets.ui.MeButtonPressedState;
import com.zalralix.widgets.ui.table.McCellState;
import com.zalralix.widgets.ui.table.viewer.McAbstractColumnViewer;
import com.zalralix.widgets.util.McTableStyle;

import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;

public class McDatePickerCellRenderer extends McAbstractPickerCellRenderer {

	public McDatePickerCellRenderer(McAbstractColumnViewer tableViewer) {
		super(tableViewer);
	}

	@Override
	protected void drawPickerButton(GridItem item, Rectangle bounds, GC gc) {
		McCellState cellState = getState();
		if(cellState.isCellEditable() && isCurrentRow(item)) {
			Rectangle buttonBounds = computeButtonBounds(bounds);
			Point mousePosition = getMousePosition();

			// In the current cell the button loses two pixels of height and one of width and moves
			// down one pixel. Example: 16×20 at y 5 becomes 15×18 at y 6.
			if(cellState.isCurrentCell()) {
				buttonBounds.height--;
				buttonBounds.height--;
				buttonBounds.width--;
				buttonBounds.y++;
			}

			RGB background = McTableStyle.getInstance().getCellBackgroundColor(cellState);
			// Hover is tested against the adjusted bounds, and the last argument is the adjusted
			// height plus two.
			McControlRenderer.drawButton(
				gc,
				buttonBounds,
				!cellState.isCellEditable(),
				McResourceManager.getInstance().getColor(background),
				MeButtonPressedState.RELEASED,
				buttonBounds.contains(mousePosition),
				!cellState.isInvalid(),
				buttonBounds.height + 2);
		}
	}
}
