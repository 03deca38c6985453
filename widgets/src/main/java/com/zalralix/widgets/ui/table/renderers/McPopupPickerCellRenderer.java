/*
 * Paints the picker button of a value-picker cell, but only for an editable cell in the current
 * row. Before painting, it records in the inherited isButtonHovered field whether the mouse lies
 * over the button. For the current cell, the button is shrunk to fit inside the cell's border
 * before it is drawn with the background colour for the cell's state.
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

public class McPopupPickerCellRenderer extends McValuePickerCellRenderer {

	public McPopupPickerCellRenderer(McAbstractColumnViewer tableViewer) {
		super(tableViewer);
	}

	@Override
	protected void drawPickerButton(GridItem item, Rectangle bounds, GC gc) {
		McCellState cellState = getState();
		if(cellState.isCellEditable() && isCurrentRow(item)) {
			Rectangle buttonBounds = computeButtonBounds(bounds);
			Point mousePosition = getMousePosition();
			// Hover is tested against the bounds before the current-cell border adjustment below.
			isButtonHovered = buttonBounds.contains(mousePosition);

			// adjust for current cell margins
			if(cellState.isCurrentCell()) {
				buttonBounds.height -= 1; // for current cell top/bottom border
				buttonBounds.height -= 1; // adjust button height for 1px shorter cell (top/bottom border)
				buttonBounds.width -= 1; // for current cell right border
				buttonBounds.y += 1; // for current cell top border
			}

			// draw button
			RGB background = McTableStyle.getInstance().getCellBackgroundColor(cellState);
			McControlRenderer.drawButton(gc, buttonBounds, !cellState.isCellEditable(),
					McResourceManager.getInstance().getColor(background),
					MeButtonPressedState.RELEASED, isButtonHovered, !cellState.isInvalid(),
					bounds.height + 2);
		}
	}

}
