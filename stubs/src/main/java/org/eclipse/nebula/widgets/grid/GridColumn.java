// Stand-in for Nebula Grid: a grid column with width, visibility, sort state and its renderers.
package org.eclipse.nebula.widgets.grid;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.TypedListener;

public class GridColumn extends Item {

	private final Grid parent;
	private int width = 10;
	private boolean visible = true;
	private boolean tree;
	private int alignment = SWT.LEFT;
	private int sort = SWT.NONE;
	private boolean moveable;
	private boolean resizeable = true;
	private boolean headerWordWrap;
	private GridCellRenderer cellRenderer;
	private GridHeaderRenderer headerRenderer;

	public GridColumn(Grid parent, int style) {
		super(parent, style);
		this.parent = parent;
		parent.addColumn(this);
		setCellRenderer(new GridDefaults.CellRenderer());
		setHeaderRenderer(new GridDefaults.HeaderRenderer());
	}

	@Override
	protected void checkSubclass() {
	}

	public Grid getParent() {
		return parent;
	}

	@Override
	public void setText(String text) {
		super.setText(text);
		parent.columnChanged(true);
	}

	/**
	 * Unlike Nebula's GridColumn, these accessors call no checkWidget, so they return values from
	 * a disposed column instead of throwing an SWTException.
	 */
	public int getWidth() {
		return width;
	}

	/** Fires SWT.Resize only when the width changes. */
	public void setWidth(int width) {
		if (this.width == width) {
			return;
		}
		this.width = width;
		parent.columnChanged(true);
		notifyListeners(SWT.Resize, new Event());
	}

	public boolean getVisible() {
		return visible;
	}

	public boolean isVisible() {
		return visible;
	}

	/**
	 * Nebula's GridColumn sends SWT.Show or SWT.Hide when visibility changes, but this stub only
	 * flips the flag and fires no event.
	 */
	public void setVisible(boolean visible) {
		if (this.visible != visible) {
			this.visible = visible;
			parent.columnChanged(true);
		}
	}

	/** The header cell in grid coordinates. */
	public Rectangle getBounds() {
		return new Rectangle(parent.getColumnX(this), 0, width, parent.getHeaderHeight());
	}

	public boolean isTree() {
		return tree;
	}

	public void setTree(boolean tree) {
		this.tree = tree;
		cellRenderer.setTree(tree);
		parent.columnChanged(false);
	}

	public int getAlignment() {
		return alignment;
	}

	public void setAlignment(int alignment) {
		this.alignment = alignment;
		cellRenderer.setAlignment(alignment);
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
		parent.columnChanged(false);
	}

	public void setMoveable(boolean moveable) {
		this.moveable = moveable;
	}

	public boolean getResizeable() {
		return resizeable;
	}

	public void setResizeable(boolean resizeable) {
		this.resizeable = resizeable;
	}

	public void setHeaderWordWrap(boolean wrap) {
		this.headerWordWrap = wrap;
		headerRenderer.setWordWrap(wrap);
		parent.columnChanged(true);
	}

	public GridCellRenderer getCellRenderer() {
		return cellRenderer;
	}

	public void setCellRenderer(GridCellRenderer renderer) {
		renderer.setDisplay(getDisplay());
		renderer.setColumn(parent.indexOf(this));
		renderer.setTree(tree);
		renderer.setAlignment(alignment);
		this.cellRenderer = renderer;
		parent.columnChanged(false);
	}

	public GridHeaderRenderer getHeaderRenderer() {
		return headerRenderer;
	}

	public void setHeaderRenderer(GridHeaderRenderer renderer) {
		renderer.setDisplay(getDisplay());
		renderer.setWordWrap(headerWordWrap);
		this.headerRenderer = renderer;
		parent.columnChanged(true);
	}

	public void addControlListener(ControlListener listener) {
		checkWidget();
		TypedListener typed = new TypedListener(listener);
		addListener(SWT.Resize, typed);
		addListener(SWT.Move, typed);
	}

	public void removeControlListener(ControlListener listener) {
		checkWidget();
		removeListener(SWT.Resize, listener);
		removeListener(SWT.Move, listener);
	}

	@Override
	public void dispose() {
		if (!isDisposed() && !parent.isDisposed() && parent.indexOf(this) >= 0) {
			parent.removeColumn(this);
		}
		super.dispose();
	}
}
