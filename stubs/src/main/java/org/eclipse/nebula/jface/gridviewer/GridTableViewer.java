// Stand-in for Nebula Grid: a JFace table viewer over a Grid (one root item per element).
package org.eclipse.nebula.jface.gridviewer;

import org.eclipse.jface.viewers.AbstractTableViewer;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ViewerRow;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Widget;

public class GridTableViewer extends AbstractTableViewer {

	private final Grid grid;

	public GridTableViewer(Composite parent, int style) {
		grid = new Grid(parent, style);
		hookControl(grid);
	}

	public Grid getGrid() {
		return grid;
	}

	@Override
	public Control getControl() {
		return grid;
	}

	@Override
	protected ViewerRow internalCreateNewRowPart(int style, int rowIndex) {
		return new GridViewerRow(new GridItem(grid, style, rowIndex));
	}

	@Override
	protected ViewerRow getViewerRowFromItem(Widget item) {
		return new GridViewerRow((GridItem)item);
	}

	@Override
	protected Item getItemAt(Point point) {
		return grid.getItem(point);
	}

	@Override
	protected int doGetColumnCount() {
		return grid.getColumnCount();
	}

	/**
	 * Returns null, so this viewer offers no cell editing, whereas Nebula's GridTableViewer
	 * creates a GridViewerEditor here.
	 */
	@Override
	protected ColumnViewerEditor createViewerEditor() {
		return null;
	}

	@Override
	protected int doIndexOf(Item item) {
		return grid.indexOf((GridItem)item);
	}

	@Override
	protected int doGetItemCount() {
		return grid.getItemCount();
	}

	@Override
	protected void doSetItemCount(int count) {
		while (grid.getItemCount() > count) {
			grid.getItem(grid.getItemCount() - 1).dispose();
		}
		while (grid.getItemCount() < count) {
			new GridItem(grid, 0);
		}
	}

	@Override
	protected Item[] doGetItems() {
		return grid.getItems();
	}

	@Override
	protected Widget doGetColumn(int index) {
		return grid.getColumn(index);
	}

	@Override
	protected Item doGetItem(int index) {
		return grid.getItem(index);
	}

	@Override
	protected Item[] doGetSelection() {
		return grid.getSelection();
	}

	@Override
	protected int[] doGetSelectionIndices() {
		GridItem[] selected = grid.getSelection();
		int[] indices = new int[selected.length];
		for (int i = 0; i < selected.length; i++) {
			indices[i] = grid.indexOf(selected[i]);
		}
		return indices;
	}

	@Override
	protected void doClearAll() {
		for (GridItem item : grid.getItems()) {
			doResetItem(item);
		}
	}

	@Override
	protected void doClear(int index) {
		doResetItem(grid.getItem(index));
	}

	@Override
	protected void doResetItem(Item item) {
		GridItem gridItem = (GridItem)item;
		for (int i = 0; i < Math.max(1, grid.getColumnCount()); i++) {
			gridItem.setText(i, "");
			gridItem.setImage(i, null);
		}
	}

	@Override
	protected void doRemove(int start, int end) {
		for (int i = end; i >= start; i--) {
			grid.getItem(i).dispose();
		}
	}

	@Override
	protected void doRemove(int[] indices) {
		GridItem[] toRemove = new GridItem[indices.length];
		for (int i = 0; i < indices.length; i++) {
			toRemove[i] = grid.getItem(indices[i]);
		}
		for (GridItem item : toRemove) {
			item.dispose();
		}
	}

	@Override
	protected void doRemoveAll() {
		grid.removeAll();
	}

	@Override
	protected void doShowItem(Item item) {
		grid.showItem((GridItem)item);
	}

	@Override
	protected void doDeselectAll() {
		grid.deselectAll();
	}

	@Override
	protected void doSetSelection(Item[] items) {
		grid.deselectAll();
		for (Item item : items) {
			grid.select(grid.indexOf((GridItem)item));
		}
	}

	@Override
	protected void doSetSelection(int[] indices) {
		grid.deselectAll();
		doSelect(indices);
	}

	@Override
	protected void doShowSelection() {
		grid.showSelection();
	}

	@Override
	protected void doSelect(int[] indices) {
		for (int index : indices) {
			grid.select(index);
		}
	}
}
