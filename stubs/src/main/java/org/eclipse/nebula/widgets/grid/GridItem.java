// Stand-in for Nebula Grid: a row of the grid with per-column values and tree links.
package org.eclipse.nebula.widgets.grid;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Item;

public class GridItem extends Item {

	/** Values of one cell. */
	private static final class Cell {
		String text = "";
		Image image;
		Font font;
		Color foreground;
		Color background;
		boolean checked;
		String toolTip;
		int span;
	}

	private final Grid grid;
	private final GridItem parentItem;
	final List<GridItem> children = new ArrayList<GridItem>();
	private final List<Cell> cells = new ArrayList<Cell>();
	private boolean expanded;
	/** False while an ancestor is collapsed. */
	boolean visible = true;
	private int height = -1;
	/** Position in the grid's flattened list; valid while the grid's index cache is. */
	int flatIndex;

	public GridItem(Grid parent, int style) {
		this(parent, style, -1);
	}

	public GridItem(Grid parent, int style, int index) {
		super(parent, style);
		this.grid = parent;
		this.parentItem = null;
		grid.addItem(this, index);
	}

	public GridItem(GridItem parent, int style) {
		this(parent, style, -1);
	}

	public GridItem(GridItem parent, int style, int index) {
		super(parent, style);
		this.grid = parent.grid;
		this.parentItem = parent;
		this.visible = parent.visible && parent.expanded;
		grid.addItem(this, index);
	}

	@Override
	protected void checkSubclass() {
	}

	public Grid getParent() {
		return grid;
	}

	public GridItem getParentItem() {
		return parentItem;
	}

	public GridItem[] getItems() {
		return children.toArray(new GridItem[children.size()]);
	}

	public int getItemCount() {
		return children.size();
	}

	public boolean hasChildren() {
		return !children.isEmpty();
	}

	public int getLevel() {
		return parentItem == null ? 0 : parentItem.getLevel() + 1;
	}

	public boolean isExpanded() {
		return expanded;
	}

	/** Shows or hides the descendants; fires no events. */
	public void setExpanded(boolean expanded) {
		if (this.expanded == expanded) {
			return;
		}
		this.expanded = expanded;
		updateChildVisibility();
		grid.layoutChanged();
	}

	private void updateChildVisibility() {
		for (GridItem child : children) {
			child.visible = visible && expanded;
			child.updateChildVisibility();
		}
	}

	public boolean isVisible() {
		return visible;
	}

	public int getHeight() {
		return height < 0 ? grid.getItemHeight() : height;
	}

	public void setHeight(int height) {
		if (this.height != height) {
			this.height = height;
			grid.layoutChanged();
		}
	}

	/** The cell rectangle in grid coordinates for the current scroll state. */
	public Rectangle getBounds(int columnIndex) {
		int y = grid.getRowY(this);
		if (!visible || y == Integer.MIN_VALUE) {
			return new Rectangle(-1000, -1000, 0, 0);
		}
		GridColumn column = columnIndex >= 0 && columnIndex < grid.getColumnCount() ? grid.getColumn(columnIndex) : null;
		if (column == null) {
			return new Rectangle(grid.getStartX(), y, 0, getHeight());
		}
		return new Rectangle(grid.getColumnX(column), y, column.isVisible() ? column.getWidth() : 0, getHeight());
	}

	private Cell cell(int index) {
		while (cells.size() <= index) {
			cells.add(new Cell());
		}
		return cells.get(index);
	}

	private Cell peek(int index) {
		return index >= 0 && index < cells.size() ? cells.get(index) : null;
	}

	void removeColumnData(int index) {
		if (index < cells.size()) {
			cells.remove(index);
		}
	}

	/**
	 * These accessors call no checkWidget, so unlike Nebula they keep working on a disposed item
	 * instead of throwing an SWTException.
	 */
	public String getText(int index) {
		Cell c = peek(index);
		return c == null ? "" : c.text;
	}

	/**
	 * Nebula rejects a null text with an IllegalArgumentException, but this stub stores null as an
	 * empty string.
	 */
	public void setText(int index, String text) {
		cell(index).text = text == null ? "" : text;
		grid.redrawItem(this);
	}

	public Image getImage(int index) {
		Cell c = peek(index);
		return c == null ? null : c.image;
	}

	public void setImage(int index, Image image) {
		cell(index).image = image;
		grid.redrawItem(this);
	}

	public Font getFont(int index) {
		Cell c = peek(index);
		return c == null || c.font == null ? grid.getFont() : c.font;
	}

	public void setFont(int index, Font font) {
		cell(index).font = font;
		grid.redrawItem(this);
	}

	public Color getForeground(int index) {
		Cell c = peek(index);
		return c == null || c.foreground == null ? grid.getForeground() : c.foreground;
	}

	public void setForeground(int index, Color color) {
		cell(index).foreground = color;
		grid.redrawItem(this);
	}

	public Color getBackground(int index) {
		Cell c = peek(index);
		return c == null || c.background == null ? grid.getBackground() : c.background;
	}

	public void setBackground(int index, Color color) {
		cell(index).background = color;
		grid.redrawItem(this);
	}

	public void setChecked(int index, boolean checked) {
		cell(index).checked = checked;
	}

	public String getToolTipText(int index) {
		Cell c = peek(index);
		return c == null ? null : c.toolTip;
	}

	public void setToolTipText(int index, String text) {
		cell(index).toolTip = text;
	}

	public int getColumnSpan(int index) {
		Cell c = peek(index);
		return c == null ? 0 : c.span;
	}

	public void setColumnSpan(int index, int span) {
		cell(index).span = span;
	}

	@Override
	public void dispose() {
		if (isDisposed()) {
			return;
		}
		for (GridItem child : getItems()) {
			child.dispose();
		}
		if (!grid.isDisposed()) {
			grid.removeItem(this);
		}
		if (parentItem != null) {
			parentItem.children.remove(this);
		}
		super.dispose();
	}
}
