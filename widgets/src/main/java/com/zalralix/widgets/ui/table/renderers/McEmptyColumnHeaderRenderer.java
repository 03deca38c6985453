/*
 * Paints the header strip to the right of a grid's last column so that it matches the column
 * headers. It styles itself from the current theme: a flat white fill in the modern theme, or a
 * white-to-label-colour gradient with a bottom border line otherwise. Colours come from the table
 * style for a header cell state that reflects whether the viewer is active.
 */
package com.zalralix.widgets.ui.table.renderers;

import com.zalralix.ui.resources.McResourceManager;
import com.zalralix.widgets.ui.table.McCellState;
import com.zalralix.widgets.ui.table.McTableWidget;
import com.zalralix.widgets.util.McStyleManager;
import com.zalralix.widgets.util.McTableStyle;

import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.internal.DefaultEmptyColumnHeaderRenderer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

/**
 * Header area right of the last column, painted like the column headers.
 */
public class McEmptyColumnHeaderRenderer extends DefaultEmptyColumnHeaderRenderer {

	@Override
	public void paint(GC gc, Object value) {
		// Any value that is not a Grid leaves the area unpainted.
		if(value instanceof Grid) {
			Grid grid = (Grid)value;
			// The grid's direct parent must be an McTableWidget, or this cast throws
			// ClassCastException.
			McTableWidget table = (McTableWidget)grid.getParent();

			Rectangle bounds = this.getBounds();
			Display display = this.getDisplay();

			// This state is used only to look up the header label and border colours: active as
			// the viewer is, and never editable.
			McCellState headerState = new McCellState();
			headerState.setActivePaneState(table.getTableViewer().isActive());
			headerState.setEditableState(false);

			boolean modernTheme = McStyleManager.getInstance().getCurrentTheme().isModern();

			// Vertical gradient from white to the label colour; flat white in the modern theme.
			gc.setForeground(display.getSystemColor(SWT.COLOR_WHITE));
			if(modernTheme) {
				gc.setBackground(display.getSystemColor(SWT.COLOR_WHITE));
			} else {
				RGB labelColorRgb = McTableStyle.getInstance(display).getLabelColor(headerState);
				gc.setBackground(McResourceManager.getInstance().getColor(labelColorRgb));
			}
			// With vertical set to true, the foreground colour (white) is at the top and the
			// background colour is at the bottom.
			gc.fillGradientRectangle(bounds.x, bounds.y, bounds.width, bounds.height, true);

			if(!modernTheme) {
				RGB borderRgb = McTableStyle.getInstance(display).getLabelBorderColor(SWT.HORIZONTAL, headerState);
				gc.setForeground(McResourceManager.getInstance().getColor(borderRgb));
				// The line runs along the last pixel row inside the bounds, at y + height - 1.
				gc.drawLine(bounds.x, bounds.y + bounds.height - 1, bounds.x + bounds.width, bounds.y + bounds.height - 1);
			}
		}
	}
}
