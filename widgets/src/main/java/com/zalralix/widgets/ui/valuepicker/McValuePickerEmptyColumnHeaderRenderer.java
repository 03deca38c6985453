/*
 * Paints an empty column header as a vertical gradient from white to the table label colour for a
 * fixed state: active pane, not selected, not editable.
 */
package com.zalralix.widgets.ui.valuepicker;

import com.zalralix.ui.resources.McResourceManager;
import com.zalralix.widgets.ui.table.McCellState;
import com.zalralix.widgets.ui.table.renderers.McEmptyColumnHeaderRenderer;
import com.zalralix.widgets.util.McTableStyle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.RGB;

final class McValuePickerEmptyColumnHeaderRenderer extends McEmptyColumnHeaderRenderer{

	@Override
	public void paint(GC gc,  Object value) {
		McCellState cellState = this.getColumnHeaderState();

		gc.setForeground(this.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		RGB bg = McTableStyle.getInstance(this.getDisplay()).getLabelColor(cellState);

		// The color is obtained from the shared resource manager.
		gc.setBackground(McResourceManager.getInstance().getColor(bg));
		// With the vertical flag set, the gradient runs from the foreground colour at the top to
		// the background colour at the bottom.
		gc.fillGradientRectangle(this.getBounds().x, this.getBounds().y, this.getBounds().width, this.getBounds().height, true);
	}

	/**
	 * Built fresh on each paint, so the colour never depends on any real column's selection.
	 */
	private McCellState getColumnHeaderState(){
		McCellState cellState = new McCellState();
		cellState.setActivePaneState( true );
		cellState.setSelected( false );
		cellState.setEditableState( false );
		return cellState;
	}
}
