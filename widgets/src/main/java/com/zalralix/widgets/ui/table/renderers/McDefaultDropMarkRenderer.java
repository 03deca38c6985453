package com.zalralix.widgets.ui.table.renderers;

import org.eclipse.nebula.widgets.grid.AbstractRenderer;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridCellRenderer;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.nebula.widgets.grid.IRenderer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

/**
 * Draws an default drop mark for a given GridItem (row). The renderer uses the gc alpha attribute
 * to "fade" the item rows. It does so by lowering the alpha for the rows below the
 * dragged item.
 *
 * The renderer will include faded dragged sub items if the current dragged item is expanded.
 */
public class McDefaultDropMarkRenderer extends AbstractRenderer {

	/**
	 * The dragged row is painted at alpha 128. Each of up to two child rows is 42 lower, giving 86
	 * and then 44.
	 */
	private final int DRAGGED_ROW_ALPHA = 128;
	private final int arrowHeight = 8;

	@Override
	public Point computeSize(GC gc, int wHint, int hHint, Object value) {
		GridItem item = (GridItem)value;

		// The height covers the dragged row plus at most its first two children, matching what
		// paint draws.
		int height = item.getHeight();
		if(item.isExpanded()) {
			GridItem[] items = item.getItems();
			for(int i = 0; i < 2; i++) {
				if(i >= items.length)
					break;
				height += items[i].getHeight();
			}
		}

		return new Point(item.getParent().getClientArea().width, height);
	}

	@Override
	public void paint(GC gc, Object value) {
		// Draw the drop indicator
		gc.setBackground(this.getDisplay().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));

		Rectangle bounds = getBounds();
		// Centres the 8-pixel arrow vertically. For example, a height of 20 gives dy 6.
		int dy = (bounds.height - this.arrowHeight) / 2;

		gc.fillPolygon(new int[] { //
			bounds.x + 4, bounds.y + dy + 8, //
				bounds.x + 0, bounds.y + dy + 4, //
				bounds.x + 4, bounds.y + dy + 0, //
				bounds.x + 5, bounds.y + dy + 1, //
				bounds.x + 5, bounds.y + dy + 2, //
				bounds.x + 3, bounds.y + dy + 4, //
				bounds.x + 5, bounds.y + dy + 6, //
				bounds.x + 5, bounds.y + dy + 7 //
		});

		gc.setForeground(this.getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));

		// Outlines the same polygon that was just filled.
		gc.drawPolyline(new int[] { //
			bounds.x + 4, bounds.y + dy + 8, //
				bounds.x + 0, bounds.y + dy + 4, //
				bounds.x + 4, bounds.y + dy + 0, //
				bounds.x + 5, bounds.y + dy + 1, //
				bounds.x + 5, bounds.y + dy + 2, //
				bounds.x + 3, bounds.y + dy + 4, //
				bounds.x + 5, bounds.y + dy + 6, //
				bounds.x + 5, bounds.y + dy + 7 //
		});

		GridItem draggedItem = (GridItem)value;
		// With no dragged item, only the arrow is drawn.
		if(draggedItem == null) {
			return;
		}

		// Draw the item
		int alpha = this.DRAGGED_ROW_ALPHA;
		gc.setAlpha(alpha);
		int y = bounds.y;
		paintItem(gc, draggedItem, y);

		// Draw the first two child items of the dragged item if the parent is expanded
		if(draggedItem.isExpanded()) {
			GridItem[] items = draggedItem.getItems();

			if(items.length > 0) {
				for(int i = 0; i < 2; i++) {
					if(i >= items.length) {
						break;
					}

					alpha -= 42;

					gc.setAlpha(alpha);
					GridItem item = items[i];
					y += item.getHeight();
					paintItem(gc, item, y);
				}
			}
		}
	}

	private void paintItem(GC gc, GridItem item, int y) {

		Grid grid = item.getParent();
		// Rows are painted one pixel taller than the item, and the row header one pixel taller
		// again.
		int height = item.getHeight() + 1;

		// Paint the row header
		int itemHeaderWidth = grid.getItemHeaderWidth();
		IRenderer headerRenderer = grid.getRowHeaderRenderer();
		// The header starts at half its width and the cells at 1.5 times it, so the ghost row is
		// shifted right by half a header. For example, a header 40 wide is drawn at x 20 and the
		// cells start at 60.
		headerRenderer.setBounds(itemHeaderWidth / 2, y, itemHeaderWidth, height + 1);
		headerRenderer.paint(gc, item);

		// Paint the cells
		int x = (int)(itemHeaderWidth * 1.5);
		for(Object columnObject : grid.getVisibleColumns()) {
			GridColumn column = (GridColumn)columnObject;
			GridCellRenderer cellRenderer = column.getCellRenderer();
			int columnWidth = column.getWidth();
			cellRenderer.setBounds(x, y, columnWidth, height);
			// Each cell is clipped to its column, with one spare pixel above and below, so it
			// cannot paint into its neighbours. Clipping is reset after each cell.
			gc.setClipping(x, y - 1, columnWidth, height + 2);
			cellRenderer.paint(gc, item);
			x += columnWidth;
			gc.setClipping((Rectangle)null);
		}
	}
}
