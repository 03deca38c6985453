/*
 * Base renderer for the cells of a Nebula grid column. paint fills the background, draws the
 * borders, lets a subclass draw the content and then draws the tree toggle, and it does this only
 * while a cell state is set. Colors come from the table style for that state unless a background
 * or vertical border override was set. The owning column viewer supplies the grid, the current row
 * and cell, and the table model, which decides whether links show. In tree mode setTree creates a
 * ToggleRenderer, and sizing, hit tests and painting all share its level-based indent.
 */
package com.zalralix.widgets.ui.table.renderers;

import com.zalralix.ui.resources.McResourceManager;
import com.zalralix.ui.style.MeTextJustification;
import com.zalralix.ui.table.MiTableCell;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiOpt;
import com.zalralix.widgets.models.table.MiTableWidgetColumnModel;
import com.zalralix.widgets.models.table.MiTableWidgetModel;
import com.zalralix.widgets.ui.link.McLink;
import com.zalralix.widgets.ui.table.McCellState;
import com.zalralix.widgets.ui.table.McGrid;
import com.zalralix.widgets.ui.table.viewer.McAbstractColumnViewer;
import com.zalralix.widgets.util.McKeyConstants;
import com.zalralix.widgets.util.McTableStyle;

import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridCellRenderer;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.nebula.widgets.grid.internal.ToggleRenderer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;

@SuppressWarnings("serial")
public abstract class McAbstractCellRenderer extends GridCellRenderer {
	/**
	 * Created only by setTree(true); every use of it is guarded by isTree().
	 */
	private ToggleRenderer toggleRenderer;
	/**
	 * Read from the grid column's data on first use by getColumnId and cached afterwards.
	 */
	private MiIdentifier columnId;
	final McAbstractColumnViewer tableViewer;
	/**
	 * Set for each cell before painting. While it is null, paint draws nothing and notify returns
	 * false.
	 */
	private McCellState state;
	/**
	 * Background and vertical border overrides; null means the table style color for the current
	 * state is used.
	 */
	private RGB background = null;
	private RGB vBorder = null;
	/**
	 * notify sets this to "link" or empty, while drawToggleIcon shows its hover look only for
	 * "toggle".
	 */
	private String hoverDetail = "";
	private boolean isDisplayLink = false;

	public McAbstractCellRenderer(McAbstractColumnViewer tableViewer) {
		this.tableViewer = tableViewer;
	}

	boolean isCurrentRow(GridItem item) {
		return tableViewer.isCurrentRow(item);
	}

	Point getMousePosition() {
		McGrid grid = tableViewer.getGrid();
		// Maps the cursor from display coordinates into the grid's coordinates.
		return getDisplay().map(null, grid, grid.getDisplay().getCursorLocation());
	}

	/**
	 * Subclasses return true when the event hits an area they handle themselves; the base class
	 * has no such area.
	 */
	public boolean isRendererAction(MouseEvent event) {
		return false;
	}

	/**
	 * Returns true if the event position lies on the tree toggle icon of the item.
	 */
	public boolean isExpandCollapse(MouseEvent event, GridItem item) {
		boolean isOverToggle = false;
		Point point = new Point(event.x, event.y);
		// In a tree, a missing or disposed item is looked up again at the event point in the grid
		// that sent the event.
		GridItem actualItem = isTree() && (item == null || item.isDisposed()) ? ((Grid)event.getSource()).getItem(point) : item;
		if (isTree() && actualItem != null && actualItem.hasChildren()) {
			int iconIndent = getToggleIconIndent(actualItem);
			// Makes the point relative to the cell so it can be compared with the toggle indent.
			point.x -= getBounds().x;
			point.y -= getBounds().y;
			if (point.x >= iconIndent && point.x < iconIndent + toggleRenderer.getSize().x) {
				// The toggle is centered vertically, so its hit range starts half the spare height
				// below the cell top.
				int yStart = (getBounds().height - toggleRenderer.getBounds().height) / 2;
				isOverToggle = (point.y >= yStart && point.y < yStart + toggleRenderer.getSize().y);
			}
		}
		return isOverToggle;
	}

	/**
	 * Hover handler. It records whether a link lies under the cursor, then redraws only this
	 * item's cell so the hover look updates. The value must be a GridItem.
	 */
	public boolean notify(Event event, Object value) {
		if (getState() == null) {
			return false;
		}
		GridItem item = (GridItem)value;
		hoverDetail = getLinkUnderCursor(item).isDefined() ? "link" : "";
		Rectangle bounds = item.getBounds(getColumn());
		item.getParent().redraw(bounds.x, bounds.y, bounds.width, bounds.height, true);
		return true;
	}

	public String getHoverDetail() {
		return hoverDetail;
	}

	public MiOpt<McLink> getLinkUnderCursor(GridItem item) {
		return McOpt.none();
	}

	public void setDisplayLink(boolean displayLink) {
		this.isDisplayLink = displayLink;
	}

	/**
	 * Links show when display was switched on or when the column counts as closed.
	 */
	protected boolean isDisplayLink() {
		if(!isDisplayLink && !isColumnClosed()) {
			return false;
		}
		return true;
	}

	private boolean isColumnClosed() {
		MiOpt<MiTableWidgetModel> tableModel = tableViewer.getModel();
		if (tableModel.isDefined()) {
			MiOpt<MiTableWidgetColumnModel> columnModel = tableModel.get().getColumnModel(getColumnId());
			// A missing table model or column model counts as closed, so links show in those
			// cases.
			return (columnModel.isDefined() ? columnModel.get().isClosed() : true);
		} else {
			return true;
		}
	}

	/**
	 * Computes the content size only when no width hint is given; otherwise returns (-1, -1).
	 */
	@Override
	public final Point computeSize(GC gc, int wHint, int hHint, Object value) {
		Point size = new Point(-1, -1);
		if (wHint == SWT.DEFAULT) {
			size = computeMaxSize((GridItem)value);
		}
		return size;
	}

	/**
	 * Width is the text extent in the grid's sizing GC plus the toggle area and one pixel; height
	 * is the text height. Subclasses widen it.
	 */
	Point computeMaxSize(GridItem item) {
		GC gc = item.getParent().getSizingGC();
		String text = item.getText(getColumn());
		Point size = gc.stringExtent(text);
		size.x += getToggleAreaWidth(item) + 1;
		return size;
	}

	@Override
	public final void paint(GC gc, Object value) {
		if (state != null) {
			// Order matters: borders go over the background, content over both, and the toggle
			// last so nothing covers it.
			drawBackground(gc);
			drawCellBorder(gc);
			drawCellContent(gc, (GridItem)value);
			drawToggleIcon((GridItem)value, gc);
		}
	}

	private void drawBackground(GC gc) {
		if(background != null) {
			gc.setBackground(McResourceManager.getInstance().getColor(background));
		} else {
			RGB cellBackgroundColor = McTableStyle.getInstance(getDisplay()).getCellBackgroundColor(state);
			gc.setBackground(McResourceManager.getInstance().getColor(cellBackgroundColor));
		}
		gc.fillRectangle(getBounds());
	}

	private void drawCellBorder(GC gc) {
		Rectangle bounds = getBounds();
		// The rectangle grows one pixel left, up and right and two down so the lines cover the
		// seams with neighbouring cells. Each line is centered on its edge, and the clip keeps it
		// from spilling further out.
		bounds.height += 2;
		bounds.width += 1;
		bounds.x -= 1;
		bounds.y -= 1;
		int halfline = getLineWidth()/2;
		gc.setClipping(bounds);
		gc.setBackground(McResourceManager.getInstance().getColor(getBorderColor(SWT.HORIZONTAL)));
		gc.fillRectangle(bounds.x, bounds.y - halfline, bounds.width, getLineWidth());
		gc.fillRectangle(bounds.x, bounds.y + bounds.height - halfline, bounds.width, getLineWidth());
		gc.setBackground(McResourceManager.getInstance().getColor(getBorderColor(SWT.VERTICAL)));
		gc.fillRectangle(bounds.x - halfline, bounds.y, getLineWidth(), bounds.height);
		gc.fillRectangle(bounds.x + bounds.width - halfline, bounds.y, getLineWidth(), bounds.height);
		gc.setClipping((Rectangle)null);
		bounds.height -= 2;
		bounds.width -= 1;
		bounds.x += 1;
		bounds.y += 1;
	}

	/**
	 * The current cell gets 4-pixel borders and other cells 2, so halfline is 2 or 1.
	 */
	private int getLineWidth() {
		int lineWidth = 2;
		if(getState().isCurrentCell()) {
			lineWidth = 4;
		}
		return lineWidth;
	}

	private RGB getBorderColor(int orientation) {
		RGB color = null;
		McCellState cellState = getState();
		// Horizontal lines always use the table style. Vertical lines use the override when it is
		// set. Any other orientation gives null.
		if (orientation == SWT.HORIZONTAL) {
			color = McTableStyle.getInstance(getDisplay()).getCellBorderColor(SWT.HORIZONTAL, cellState);
		} else if (orientation == SWT.VERTICAL) {
			if (vBorder != null) {
				color = vBorder;
			} else {
				color = McTableStyle.getInstance(getDisplay()).getCellBorderColor(SWT.VERTICAL, cellState);
			}
		}
		return color;
	}

	private void drawToggleIcon(GridItem item, GC gc) {
		Rectangle bounds = getBounds();
		MiTableCell currentCell = tableViewer.getCurrentCell();
		// The clip is one pixel narrower, or two pixels for the current cell, so the toggle stays
		// clear of the right border, which is wider there.
		bounds.width -= (tableViewer.isCurrentRow(item) && getColumnId().equalsTS(currentCell.getColumn()) ? 2 : 1);
		gc.setClipping(bounds);
		if (isTree()) {
			// The toggle's state and position are updated for every tree cell, but it is painted
			// only for items that have children.
			toggleRenderer.setExpanded(item.isExpanded());
			toggleRenderer.setHover(getHoverDetail().equals("toggle"));
			toggleRenderer.setLocation(bounds.x + getToggleIconIndent(item), bounds.y + (bounds.height - toggleRenderer.getBounds().height) / 2);
			if (item.hasChildren()) {
				toggleRenderer.paint(gc, null);
			}
		}
		gc.setClipping((Rectangle)null);
	}

	protected abstract void drawCellContent(GC gc, GridItem item);

	MiIdentifier getColumnId() {
		if (columnId == null) {
			columnId = (MiIdentifier)tableViewer.getGrid().getColumn(getColumn()).getData(McKeyConstants.COLUMN_ID_KEY);
		}
		return columnId;
	}

	protected Image getImage(GridItem item) {
		return item.getImage(getColumn());
	}

	@Override
	public final void setTree(boolean tree) {
		super.setTree(tree);
		if (tree) {
			toggleRenderer = new ToggleRenderer();
			toggleRenderer.setDisplay(getDisplay());
		}
	}

	public int getToggleAreaWidth(GridItem item) {
		// Width reserved left of the content: the indent plus the toggle width in a tree, and zero
		// otherwise.
		return isTree() ? getToggleIconIndent(item) + toggleRenderer.getBounds().width : 0;
	}

	private int getToggleIconIndent(GridItem item) {
		// The indent is 3 pixels plus one toggle width per level, and a null or disposed item
		// counts as level 0. Example: at level 2 with a toggle 9 wide, the indent is 3 + 2·9 = 21.
		int itemLevel = item == null || item.isDisposed() ? 0 : item.getLevel();
		return 3 + itemLevel * toggleRenderer.getBounds().width;
	}

	McCellState getState() {
		return state;
	}

	public void setState(McCellState state) {
		this.state = state;
	}

	public void setBackground(RGB background) {
		this.background = background;
	}

	public void setVBorder(RGB vBorder) {
		this.vBorder= vBorder;
	}

	int getCellAlignment() {
		if (state != null) {
			// Uses the cell style's justification converted to an SWT alignment, or else the
			// state's default. With no state it returns SWT.NONE.
			return state.getCellStyle().getJustify().isDefined() ? state.getCellStyle().getJustify().get().convertToSwtAlignment() : state.getDefaultAlignment();
		}
		return SWT.NONE;
	}
}
