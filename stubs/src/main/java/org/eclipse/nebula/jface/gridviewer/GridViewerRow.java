// Stand-in for Nebula Grid: the JFace ViewerRow view of a GridItem.
package org.eclipse.nebula.jface.gridviewer;

import java.util.LinkedList;

import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.ViewerRow;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Widget;

public class GridViewerRow extends ViewerRow {

	private GridItem item;

	public GridViewerRow(GridItem item) {
		this.item = item;
	}

	public void setItem(GridItem item) {
		this.item = item;
	}

	public void setChecked(int column, boolean checked) {
		item.setChecked(column, checked);
	}

	@Override
	public Rectangle getBounds(int columnIndex) {
		return item.getBounds(columnIndex);
	}

	@Override
	public Rectangle getBounds() {
		Rectangle first = item.getBounds(0);
		return new Rectangle(0, first.y, item.getParent().getClientArea().width, item.getHeight());
	}

	@Override
	public Widget getItem() {
		return item;
	}

	@Override
	public int getColumnCount() {
		return item.getParent().getColumnCount();
	}

	@Override
	public Image getImage(int columnIndex) {
		return item.getImage(columnIndex);
	}

	@Override
	public void setImage(int columnIndex, Image image) {
		item.setImage(columnIndex, image);
	}

	@Override
	public String getText(int columnIndex) {
		return item.getText(columnIndex);
	}

	@Override
	public void setText(int columnIndex, String text) {
		item.setText(columnIndex, text);
	}

	@Override
	public Color getBackground(int columnIndex) {
		return item.getBackground(columnIndex);
	}

	@Override
	public void setBackground(int columnIndex, Color color) {
		item.setBackground(columnIndex, color);
	}

	@Override
	public Color getForeground(int columnIndex) {
		return item.getForeground(columnIndex);
	}

	@Override
	public void setForeground(int columnIndex, Color color) {
		item.setForeground(columnIndex, color);
	}

	@Override
	public Font getFont(int columnIndex) {
		return item.getFont(columnIndex);
	}

	@Override
	public void setFont(int columnIndex, Font font) {
		item.setFont(columnIndex, font);
	}

	@Override
	public Control getControl() {
		return item.getParent();
	}

	/** The previous or next visible row; no column neighbours. */
	@Override
	public ViewerRow getNeighbor(int direction, boolean sameLevel) {
		// Any direction but ABOVE gives the next row here; Nebula's GridViewerRow throws
		// IllegalArgumentException for a direction that is neither ABOVE nor BELOW.
		GridItem other = direction == ViewerRow.ABOVE ? item.getParent().getPreviousVisibleItem(item) : item.getParent().getNextVisibleItem(item);
		return other == null ? null : new GridViewerRow(other);
	}

	@Override
	public TreePath getTreePath() {
		LinkedList<Object> segments = new LinkedList<Object>();
		for (GridItem i = item; i != null; i = i.getParentItem()) {
			segments.addFirst(i.getData());
		}
		return new TreePath(segments.toArray());
	}

	@Override
	public Object clone() {
		return new GridViewerRow(item);
	}

	@Override
	public Object getElement() {
		return item.getData();
	}
}
