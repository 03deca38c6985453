/*
 * Paints the grid's empty row-header area, and only when it is given a Grid whose parent is a
 * McTableWidget. It fills a top-to-bottom gradient from white to a label colour. With a modern
 * theme that colour is also white, which gives a flat white fill. Otherwise the colour comes from
 * the table style for a non-editable state that follows the pane's active flag, and bottom and
 * right border lines are added.
 */
package com.zalralix.widgets.ui.table.renderers;

import com.zalralix.ui.resources.McResourceManager;
import com.zalralix.widgets.ui.table.McCellState;
import com.zalralix.widgets.ui.table.McTableWidget;
import com.zalralix.widgets.util.McStyleManager;
import com.zalralix.widgets.util.McTableStyle;

import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.internal.DefaultEmptyRowHeaderRenderer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

public class McEmptyRowHeaderRenderer extends DefaultEmptyRowHeaderRenderer {

	@Override
	public void paint(GC gc, Object value) {

		// Any other value paints nothing; the cast below throws ClassCastException when the grid's
		// parent is not a McTableWidget.
		if(value instanceof Grid) {
			Grid grid = (Grid)value;
			// The grid's parent is the table widget
			McTableWidget table = (McTableWidget)grid.getParent();

			Rectangle bounds = this.getBounds();
			Display display = this.getDisplay();

			McCellState rowHeaderState = new McCellState();
			rowHeaderState.setActivePaneState(table.getTableViewer().isActive());
			rowHeaderState.setEditableState(false);

			boolean modernTheme = McStyleManager.getInstance().getCurrentTheme().isModern();

			gc.setForeground(display.getSystemColor(SWT.COLOR_WHITE));
			Color labelColor;
			if(modernTheme) {
				labelColor = display.getSystemColor(SWT.COLOR_WHITE);
			} else {
				RGB labelColorRgb = McTableStyle.getInstance(display).getLabelColor(rowHeaderState);
				labelColor = McResourceManager.getInstance().getColor(labelColorRgb);
			}
			gc.setBackground(labelColor);
			// With vertical set to true the gradient runs from the white foreground at the top to
			// the background at the bottom. Width minus one leaves the last pixel column for the
			// vertical border.
			gc.fillGradientRectangle(bounds.x, bounds.y, bounds.width - 1, bounds.height, true);

			if(!modernTheme) {
				RGB labelHBorderColor = McTableStyle.getInstance(display).getLabelBorderColor(SWT.HORIZONTAL, rowHeaderState);
				gc.setForeground(McResourceManager.getInstance().getColor(labelHBorderColor));
				// The bottom border stops at width minus two, one pixel short of the right border
				// drawn next.
				gc.drawLine(bounds.x, bounds.y + bounds.height - 1, bounds.x + bounds.width - 2, bounds.y + bounds.height - 1);

				RGB labelVBorderColor = McTableStyle.getInstance(display).getLabelBorderColor(SWT.VERTICAL, rowHeaderState);
				gc.setForeground(McResourceManager.getInstance().getColor(labelVBorderColor));
				gc.drawLine(bounds.x + bounds.width - 1, bounds.y, bounds.x + bounds.width - 1, bounds.y + bounds.height);
			}
		}
	}
}
