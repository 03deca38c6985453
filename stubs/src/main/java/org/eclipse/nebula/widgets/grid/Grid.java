// Stand-in for Nebula Grid: a custom-drawn table/tree canvas with columns, a header, a row header,
// items laid out in rows, row scrolling, hover tracking and mouse selection events.
package org.eclipse.nebula.widgets.grid;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ScrollBar;

public class Grid extends Canvas {

	/** Half width of the header zone around a column's right edge that starts a resize. */
	private static final int RESIZE_ZONE = 3;

	/** Row rectangles of the rows on screen, taken when it is created. */
	public class RowBoundsCalculator {
		private final Map<GridItem, Integer> rowY = new IdentityHashMap<GridItem, Integer>();
		private final int width;

		RowBoundsCalculator(int rowGap) {
			ensureLayout();
			Rectangle area = getClientArea();
			width = area.width;
			int y = getHeaderHeight();
			for (int i = Math.max(0, topIndex); i < items.size() && y < area.height; i++) {
				GridItem item = items.get(i);
				if (item.visible) {
					rowY.put(item, y);
					y += item.getHeight() + rowGap;
				}
			}
		}

		/** Null for a row that is not laid out on screen. */
		public Rectangle getBounds(GridItem item) {
			Integer y = rowY.get(item);
			return y == null ? null : new Rectangle(0, y, width, item.getHeight());
		}
	}

	private final boolean multi;
	private final boolean noFocus;
	private IPainter externalPainter;
	private boolean cellSelectionEnabled;
	private boolean headerVisible;
	private boolean rowHeaderVisible;
	private boolean linesVisible;
	private boolean wordWrapHeader;
	private boolean unrestrictedColumnResize;
	private int itemHeight;
	private boolean itemHeightSet;
	private int rowHeaderWidth = 30;
	private int headerHeight;
	private boolean headerDirty = true;
	private boolean computingHeader;
	private GC sizingGC;
	private boolean redrawAllowed = true;

	private IRenderer rowHeaderRenderer = new org.eclipse.nebula.widgets.grid.internal.DefaultRowHeaderRenderer();
	private IRenderer emptyRowHeaderRenderer = new org.eclipse.nebula.widgets.grid.internal.DefaultEmptyRowHeaderRenderer();
	private IRenderer emptyColumnHeaderRenderer = new org.eclipse.nebula.widgets.grid.internal.DefaultEmptyColumnHeaderRenderer();
	private IRenderer topLeftRenderer;
	private IRenderer insertMarkRenderer = new GridDefaults.InsertMarkRenderer();
	private IRenderer focusRenderer = new GridDefaults.FocusRenderer();

	private final List<GridColumn> columns = new ArrayList<GridColumn>();
	private final List<GridColumn> displayOrder = new ArrayList<GridColumn>();
	/** Live list of the top-level items. */
	protected List<GridItem> rootItems = new ArrayList<GridItem>();
	/** All items, parents before children. GridItem.flatIndex mirrors the positions. */
	private final List<GridItem> items = new ArrayList<GridItem>();
	private boolean clearing;

	private final List<GridItem> selection = new ArrayList<GridItem>();
	private int lastSelected = -1;
	private GridItem focusItem;
	private GridColumn focusColumn;
	private GridItem hoveringItem;
	private GridItem draggedItem;
	private GridItem dragOverItem;
	private GridItem insertMarkItem;
	private boolean insertMarkBefore;

	private int topIndex;
	private int hOffset;
	private boolean scrollDirty = true;
	private boolean inLayout;
	private boolean frozen;

	private GridColumn resizingColumn;
	private int resizeStartX;
	private int resizeStartWidth;
	private boolean resizeCursor;
	private boolean bodyPressed;

	public Grid(Composite parent, int style) {
		super(parent, style & (SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.NO_FOCUS | SWT.DOUBLE_BUFFERED));
		multi = (style & SWT.MULTI) != 0;
		noFocus = (style & SWT.NO_FOCUS) != 0;
		sizingGC = new GC(this);
		computeDefaultItemHeight();
		for (IRenderer r : new IRenderer[] { rowHeaderRenderer, emptyRowHeaderRenderer, emptyColumnHeaderRenderer, insertMarkRenderer, focusRenderer }) {
			r.setDisplay(getDisplay());
		}
		addListener(SWT.Paint, this::onPaint);
		addListener(SWT.Resize, e -> {
			scrollDirty = true;
			ensureLayout();
			redraw();
		});
		// No MouseDoubleClick listener is added and Enter is not handled, so this stub never sends
		// DefaultSelection, whereas Nebula Grid sends it when a row is double-clicked.
		addListener(SWT.MouseMove, this::onMouseMove);
		addListener(SWT.MouseDown, this::onMouseDown);
		addListener(SWT.MouseUp, this::onMouseUp);
		addListener(SWT.MouseExit, e -> setHoveringItem(null));
		addListener(SWT.MouseVerticalWheel, this::onWheel);
		addListener(SWT.Traverse, this::onTraverse);
		addListener(SWT.KeyDown, this::onKeyDown);
		addListener(SWT.Dispose, e -> onDispose());
		ScrollBar v = getVerticalBar();
		if (v != null) {
			v.addListener(SWT.Selection, e -> {
				topIndex = flatOfOrdinal(v.getSelection());
				redraw();
				refreshHoverStateLater();
			});
		}
		ScrollBar h = getHorizontalBar();
		if (h != null) {
			h.addListener(SWT.Selection, e -> {
				hOffset = h.getSelection();
				redraw();
				refreshHoverStateLater();
			});
		}
	}

	/** After the bar's other listeners ran (a subclass may skip the refresh after a thumb drag). */
	private void refreshHoverStateLater() {
		getDisplay().asyncExec(() -> {
			if (!isDisposed()) {
				refreshHoverState();
			}
		});
	}

	private void onDispose() {
		clearing = true;
		for (GridItem item : new ArrayList<GridItem>(rootItems)) {
			item.dispose();
		}
		items.clear();
		rootItems.clear();
		for (GridColumn column : new ArrayList<GridColumn>(columns)) {
			column.dispose();
		}
		sizingGC.dispose();
	}

	// ---- configuration

	public void setExternalPainter(IPainter painter) {
		this.externalPainter = painter;
		redraw();
	}

	/**
	 * Only a flag in this stub: the grid stores no selected cells and only fires Selection events
	 * (MouseDown, MouseMove while the body is pressed, ALL for the top-left corner) for listeners
	 * to act on, whereas Nebula Grid keeps the cell selection itself and reports it through
	 * getCellSelection.
	 */
	public void setCellSelectionEnabled(boolean enabled) {
		this.cellSelectionEnabled = enabled;
	}

	public void setHeaderVisible(boolean visible) {
		this.headerVisible = visible;
		headerDirty = true;
		layoutChanged();
	}

	public void setRowHeaderVisible(boolean visible) {
		this.rowHeaderVisible = visible;
		layoutChanged();
	}

	public void setLinesVisible(boolean visible) {
		this.linesVisible = visible;
		redraw();
	}

	public void setWordWrapHeader(boolean wrap) {
		this.wordWrapHeader = wrap;
	}

	public boolean isWordWrapHeader() {
		return wordWrapHeader;
	}

	public void setUnrestrictedColumnResize(boolean unrestricted) {
		this.unrestrictedColumnResize = unrestricted;
	}

	public void setItemHeight(int height) {
		this.itemHeight = height;
		this.itemHeightSet = true;
		layoutChanged();
	}

	public int getItemHeight() {
		return itemHeight;
	}

	private void computeDefaultItemHeight() {
		sizingGC.setFont(getFont());
		itemHeight = sizingGC.getFontMetrics().getHeight() + 3;
	}

	@Override
	public void setFont(org.eclipse.swt.graphics.Font font) {
		super.setFont(font);
		if (!itemHeightSet) {
			computeDefaultItemHeight();
		}
		headerDirty = true;
		layoutChanged();
	}

	public void setRowHeaderWidth(int width) {
		this.rowHeaderWidth = width;
		layoutChanged();
	}

	public int getRowHeaderWidth() {
		return rowHeaderWidth;
	}

	public void setItemHeaderWidth(int width) {
		setRowHeaderWidth(width);
	}

	/** The effective row header width: 0 when the row header is hidden. */
	public int getItemHeaderWidth() {
		return rowHeaderVisible ? rowHeaderWidth : 0;
	}

	public int getHeaderHeight() {
		if (!headerVisible) {
			return 0;
		}
		if (headerDirty) {
			recalculateHeader();
		}
		return headerHeight;
	}

	/** Header height = the tallest header renderer size at the column width. */
	public void recalculateHeader() {
		if (computingHeader) {
			return;
		}
		computingHeader = true;
		try {
			int h = 0;
			for (GridColumn column : getVisibleColumns()) {
				sizingGC.setFont(getFont());
				Point size = column.getHeaderRenderer().computeSize(sizingGC, column.getWidth(), SWT.DEFAULT, column);
				if (size != null && size.y > h) {
					h = size.y;
				}
			}
			if (h <= 0) {
				sizingGC.setFont(getFont());
				h = sizingGC.getFontMetrics().getHeight() + 6;
			}
			if (h != headerHeight) {
				headerHeight = h;
				scrollDirty = true;
				redraw();
			}
			headerDirty = false;
		} finally {
			computingHeader = false;
		}
	}

	public GC getSizingGC() {
		return sizingGC;
	}

	/** False suppresses painting and scroll updates during bulk changes. */
	public void setRedrawAllowed(boolean allowed) {
		this.redrawAllowed = allowed;
		if (allowed) {
			scrollDirty = true;
			ensureLayout();
			redraw();
		}
	}

	// ---- renderers

	private IRenderer wire(IRenderer renderer) {
		if (renderer != null) {
			renderer.setDisplay(getDisplay());
		}
		redraw();
		return renderer;
	}

	public void setRowHeaderRenderer(IRenderer renderer) {
		rowHeaderRenderer = wire(renderer);
	}

	public IRenderer getRowHeaderRenderer() {
		return rowHeaderRenderer;
	}

	public void setEmptyRowHeaderRenderer(IRenderer renderer) {
		emptyRowHeaderRenderer = wire(renderer);
	}

	public IRenderer getEmptyRowHeaderRenderer() {
		return emptyRowHeaderRenderer;
	}

	public void setEmptyColumnHeaderRenderer(IRenderer renderer) {
		emptyColumnHeaderRenderer = wire(renderer);
	}

	public void setTopLeftRenderer(IRenderer renderer) {
		topLeftRenderer = wire(renderer);
	}

	/** Without an own top-left renderer the empty row header renderer paints the corner. */
	public IRenderer getTopLeftRenderer() {
		return topLeftRenderer != null ? topLeftRenderer : emptyRowHeaderRenderer;
	}

	public void setInsertMarkRenderer(IRenderer renderer) {
		insertMarkRenderer = wire(renderer);
	}

	public IRenderer getInsertMarkRenderer() {
		return insertMarkRenderer;
	}

	public void setFocusRenderer(IRenderer renderer) {
		focusRenderer = wire(renderer);
	}

	// ---- columns

	void addColumn(GridColumn column) {
		columns.add(column);
		displayOrder.add(column);
		columnChanged(true);
	}

	void columnChanged(boolean header) {
		if (header) {
			headerDirty = true;
		}
		layoutChanged();
	}

	public GridColumn[] getColumns() {
		return columns.toArray(new GridColumn[columns.size()]);
	}

	public GridColumn getColumn(int index) {
		return columns.get(index);
	}

	/** The visible column under p.x, whatever p.y is. */
	public GridColumn getColumn(Point p) {
		if (p.x < getItemHeaderWidth()) {
			return null;
		}
		int x = getStartX();
		for (GridColumn column : displayOrder) {
			if (column.isVisible()) {
				if (p.x >= x && p.x < x + column.getWidth()) {
					return column;
				}
				x += column.getWidth();
			}
		}
		return null;
	}

	public int getColumnCount() {
		return columns.size();
	}

	public int indexOf(GridColumn column) {
		return columns.indexOf(column);
	}

	public int[] getColumnOrder() {
		int[] order = new int[displayOrder.size()];
		for (int i = 0; i < order.length; i++) {
			order[i] = columns.indexOf(displayOrder.get(i));
		}
		return order;
	}

	/** The live display order list; callers reorder columns through it. */
	public List<GridColumn> getDisplayOrderedColumns() {
		return displayOrder;
	}

	public List<GridColumn> getVisibleColumns() {
		List<GridColumn> visible = new ArrayList<GridColumn>();
		for (GridColumn column : displayOrder) {
			if (column.isVisible()) {
				visible.add(column);
			}
		}
		return visible;
	}

	public GridColumn getPreviousVisibleColumn(GridColumn column) {
		GridColumn previous = null;
		for (GridColumn c : displayOrder) {
			if (c == column) {
				return previous;
			}
			if (c.isVisible()) {
				previous = c;
			}
		}
		return null;
	}

	public void removeColumn(GridColumn column) {
		int index = columns.indexOf(column);
		if (index < 0) {
			return;
		}
		columns.remove(index);
		displayOrder.remove(column);
		for (GridItem item : items) {
			item.removeColumnData(index);
		}
		for (int i = index; i < columns.size(); i++) {
			columns.get(i).getCellRenderer().setColumn(i);
		}
		if (focusColumn == column) {
			focusColumn = null;
		}
		columnChanged(true);
	}

	/** x of the column in grid coordinates (where it would be if hidden). */
	int getColumnX(GridColumn column) {
		int x = getStartX();
		for (GridColumn c : displayOrder) {
			if (c == column) {
				break;
			}
			if (c.isVisible()) {
				x += c.getWidth();
			}
		}
		return x;
	}

	public void showColumn(GridColumn column) {
		if (frozen || !column.isVisible()) {
			return;
		}
		ensureLayout();
		int x = getColumnX(column) - getStartX();
		int avail = getClientArea().width - getItemHeaderWidth();
		int old = hOffset;
		if (x < hOffset) {
			hOffset = x;
		} else if (x + column.getWidth() > hOffset + avail) {
			hOffset = Math.min(x, x + column.getWidth() - avail);
		}
		if (old != hOffset) {
			scrollDirty = true;
			ensureLayout();
			redraw();
		}
	}

	public void setFocusColumn(GridColumn column) {
		this.focusColumn = column;
	}

	// ---- items

	void addItem(GridItem item, int index) {
		GridItem parent = item.getParentItem();
		List<GridItem> siblings = parent == null ? rootItems : parent.children;
		int pos;
		if (index < 0 || index >= siblings.size()) {
			index = siblings.size();
			if (parent == null) {
				pos = items.size();
			} else {
				GridItem last = parent;
				while (!last.children.isEmpty()) {
					last = last.children.get(last.children.size() - 1);
				}
				pos = last.flatIndex + 1;
			}
		} else {
			pos = siblings.get(index).flatIndex;
		}
		siblings.add(index, item);
		items.add(pos, item);
		renumber(pos);
		if (pos < topIndex) {
			topIndex++;
		}
		if (rowHeaderRenderer != null) {
			sizingGC.setFont(getFont());
			rowHeaderRenderer.computeSize(sizingGC, SWT.DEFAULT, SWT.DEFAULT, item);
		}
		layoutChanged();
	}

	private void renumber(int from) {
		for (int i = from; i < items.size(); i++) {
			items.get(i).flatIndex = i;
		}
	}

	/** Detaches a disposed item (its children are already gone). */
	void removeItem(GridItem item) {
		if (clearing) {
			return;
		}
		int pos = item.flatIndex;
		if (pos < items.size() && items.get(pos) == item) {
			items.remove(pos);
			renumber(pos);
			if (pos < topIndex) {
				topIndex--;
			}
		}
		rootItems.remove(item);
		forget(item);
		layoutChanged();
	}

	private void forget(GridItem item) {
		selection.remove(item);
		if (focusItem == item) {
			focusItem = null;
		}
		if (hoveringItem == item) {
			hoveringItem = null;
		}
		if (draggedItem == item) {
			draggedItem = null;
		}
		if (dragOverItem == item) {
			dragOverItem = null;
		}
		if (insertMarkItem == item) {
			insertMarkItem = null;
		}
	}

	public GridItem[] getRootItems() {
		return rootItems.toArray(new GridItem[rootItems.size()]);
	}

	public GridItem[] getItems() {
		return items.toArray(new GridItem[items.size()]);
	}

	public GridItem getItem(int index) {
		return items.get(index);
	}

	/** The row under p.y (any x); null in the header band and below the last row. */
	public GridItem getItem(Point p) {
		ensureLayout();
		int y = getHeaderHeight();
		if (p.y < y) {
			return null;
		}
		for (int i = Math.max(0, topIndex); i < items.size(); i++) {
			GridItem item = items.get(i);
			if (item.visible) {
				y += item.getHeight() + 1;
				if (p.y < y) {
					return item;
				}
			}
		}
		return null;
	}

	public int getItemCount() {
		return items.size();
	}

	public int indexOf(GridItem item) {
		int pos = item.flatIndex;
		return pos >= 0 && pos < items.size() && items.get(pos) == item ? pos : -1;
	}

	public void removeAll() {
		clearing = true;
		try {
			for (GridItem item : new ArrayList<GridItem>(rootItems)) {
				item.dispose();
			}
		} finally {
			clearing = false;
		}
		items.clear();
		rootItems.clear();
		selection.clear();
		lastSelected = -1;
		focusItem = hoveringItem = draggedItem = dragOverItem = insertMarkItem = null;
		topIndex = 0;
		layoutChanged();
	}

	public GridItem getNextVisibleItem(GridItem item) {
		for (int i = indexOf(item) + 1; i < items.size(); i++) {
			if (items.get(i).visible) {
				return items.get(i);
			}
		}
		return null;
	}

	public GridItem getPreviousVisibleItem(GridItem item) {
		for (int i = indexOf(item) - 1; i >= 0; i--) {
			if (items.get(i).visible) {
				return items.get(i);
			}
		}
		return null;
	}

	public void showItem(GridItem item) {
		if (frozen || item == null || item.isDisposed() || !item.visible) {
			return;
		}
		ensureLayout();
		int index = indexOf(item);
		if (index < 0) {
			return;
		}
		int newTop = topIndex;
		if (index < topIndex) {
			newTop = index;
		} else {
			int body = getClientArea().height - getHeaderHeight();
			int y = getRowY(item) - getHeaderHeight();
			if (y + item.getHeight() > body) {
				// walk up from the item until the page is full
				int used = item.getHeight() + 1;
				newTop = index;
				for (int i = index - 1; i >= 0; i--) {
					GridItem it = items.get(i);
					if (it.visible) {
						if (used + it.getHeight() + 1 > body + 1) {
							break;
						}
						used += it.getHeight() + 1;
						newTop = i;
					}
				}
			}
		}
		if (newTop != topIndex) {
			setTopIndex(newTop);
		}
	}

	public void redrawItems(GridItem[] toRedraw) {
		int width = getClientArea().width;
		for (GridItem item : toRedraw) {
			if (item != null && !item.isDisposed() && item.visible) {
				int y = getRowY(item);
				redraw(0, y, width, item.getHeight() + 1, false);
			}
		}
	}

	void redrawItem(GridItem item) {
		if (redrawAllowed && !isDisposed()) {
			redraw();
		}
	}

	public void setFocusItem(GridItem item) {
		this.focusItem = item;
	}

	public GridItem getHoveringItem() {
		return hoveringItem;
	}

	// ---- layout and scrolling

	/** Row heights, visibility or columns changed: recompute scroll values lazily and redraw. */
	void layoutChanged() {
		scrollDirty = true;
		if (redrawAllowed && !clearing && !isDisposed()) {
			redraw();
		}
	}

	public void setScrollValuesObsolete() {
		layoutChanged();
	}

	private void ensureLayout() {
		if (!scrollDirty || !redrawAllowed || inLayout || isDisposed()) {
			return;
		}
		inLayout = true;
		try {
			scrollDirty = false;
			topIndex = clampTop(topIndex);
			updateScrollBars();
		} finally {
			inLayout = false;
		}
	}

	private void updateScrollBars() {
		Rectangle area = getClientArea();
		ScrollBar v = getVerticalBar();
		if (v != null) {
			int total = ordinal(items.size());
			int maxOrd = items.isEmpty() ? 0 : ordinal(lastPageTop());
			int thumb = Math.max(1, total - maxOrd);
			v.setValues(ordinal(topIndex), 0, Math.max(1, total), thumb, 1, Math.max(1, thumb - 1));
			v.setEnabled(maxOrd > 0);
		}
		ScrollBar h = getHorizontalBar();
		int total = 0;
		for (GridColumn column : displayOrder) {
			if (column.isVisible()) {
				total += column.getWidth();
			}
		}
		int avail = Math.max(1, area.width - getItemHeaderWidth());
		hOffset = Math.max(0, Math.min(hOffset, total - avail));
		if (h != null) {
			if (total <= avail) {
				h.setValues(0, 0, 1, 1, 1, 1);
				h.setEnabled(false);
			} else {
				h.setValues(hOffset, 0, total, avail, 10, avail);
				h.setEnabled(true);
			}
		}
	}

	/** Count of visible rows before the flat index. */
	private int ordinal(int flat) {
		int n = 0;
		for (int i = 0; i < flat && i < items.size(); i++) {
			if (items.get(i).visible) {
				n++;
			}
		}
		return n;
	}

	private int flatOfOrdinal(int ordinal) {
		int n = 0;
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).visible) {
				if (n == ordinal) {
					return i;
				}
				n++;
			}
		}
		return clampTop(items.size() - 1);
	}

	/** The first row of the last full page. */
	private int lastPageTop() {
		int body = getClientArea().height - getHeaderHeight();
		int used = 0;
		int top = -1;
		for (int i = items.size() - 1; i >= 0; i--) {
			GridItem item = items.get(i);
			if (item.visible) {
				if (top >= 0 && used + item.getHeight() > body) {
					break;
				}
				used += item.getHeight() + 1;
				top = i;
			}
		}
		return Math.max(0, top);
	}

	private int clampTop(int index) {
		if (items.isEmpty()) {
			return 0;
		}
		index = Math.max(0, Math.min(index, items.size() - 1));
		GridItem item = items.get(index);
		while (!item.visible && item.getParentItem() != null) {
			item = item.getParentItem();
		}
		index = item.visible ? item.flatIndex : 0;
		return Math.min(index, lastPageTop());
	}

	/** y of the row's top edge for the current scroll state; MIN_VALUE for a hidden row. */
	int getRowY(GridItem item) {
		ensureLayout();
		int index = indexOf(item);
		if (index < 0 || !item.visible) {
			return Integer.MIN_VALUE;
		}
		int y = getHeaderHeight();
		int top = Math.max(0, Math.min(topIndex, items.size() - 1));
		if (index >= top) {
			for (int i = top; i < index; i++) {
				if (items.get(i).visible) {
					y += items.get(i).getHeight() + 1;
				}
			}
		} else {
			for (int i = index; i < top; i++) {
				if (items.get(i).visible) {
					y -= items.get(i).getHeight() + 1;
				}
			}
		}
		return y;
	}

	public int getTopIndex() {
		ensureLayout();
		return items.isEmpty() ? -1 : topIndex;
	}

	/** Sets the first visible row (clamped); fires no events. */
	public void setTopIndex(int index) {
		ensureLayout();
		int newTop = redrawAllowed ? clampTop(index) : Math.max(0, Math.min(index, items.size() - 1));
		if (newTop != topIndex) {
			topIndex = newTop;
			scrollDirty = true;
			ensureLayout();
			redraw();
		}
	}

	public void restoreTopIndex(int index) {
		setTopIndex(index);
	}

	/** Visible rows from the top index whose top edge is inside the client area. */
	public int getVisibleRowsCount() {
		ensureLayout();
		int height = getClientArea().height;
		int y = getHeaderHeight();
		int count = 0;
		for (int i = Math.max(0, topIndex); i < items.size() && y < height; i++) {
			GridItem item = items.get(i);
			if (item.visible) {
				count++;
				y += item.getHeight() + 1;
			}
		}
		return count;
	}

	public int getStartX() {
		return getItemHeaderWidth() - hOffset;
	}

	public void freezeScroll(boolean freeze) {
		this.frozen = freeze;
	}

	public RowBoundsCalculator getRowBoundsCalculator(int rowGap) {
		return new RowBoundsCalculator(rowGap);
	}

	// ---- row selection

	public void select(int index) {
		if (index < 0 || index >= items.size()) {
			return;
		}
		GridItem item = items.get(index);
		if (!multi) {
			selection.clear();
		}
		if (!selection.contains(item)) {
			selection.add(item);
		}
		lastSelected = index;
		redraw();
	}

	public void deselect(int index) {
		if (index >= 0 && index < items.size() && selection.remove(items.get(index))) {
			redraw();
		}
	}

	public void deselectAll() {
		selection.clear();
		redraw();
	}

	public int getSelectionCount() {
		return selection.size();
	}

	public int getSelectionIndex() {
		int min = -1;
		for (GridItem item : selection) {
			int index = indexOf(item);
			if (min < 0 || index < min) {
				min = index;
			}
		}
		return min;
	}

	public int getLastSelected() {
		return lastSelected >= 0 && lastSelected < items.size() && selection.contains(items.get(lastSelected)) ? lastSelected : -1;
	}

	public GridItem[] getSelection() {
		return selection.toArray(new GridItem[selection.size()]);
	}

	public void showSelection() {
		if (focusItem != null && selection.contains(focusItem)) {
			showItem(focusItem);
		} else if (!selection.isEmpty()) {
			showItem(selection.get(0));
		}
	}

	// ---- drag and drop state

	public void setDraggedItem(GridItem item) {
		this.draggedItem = item;
		redraw();
	}

	public GridItem getDraggedItem() {
		return draggedItem;
	}

	public void setDragOverItem(GridItem item) {
		this.dragOverItem = item;
		redraw();
	}

	public GridItem getDragOverItem() {
		return dragOverItem;
	}

	public void setInsertMark(GridItem item, boolean before) {
		this.insertMarkItem = item;
		this.insertMarkBefore = before;
		redraw();
	}

	public GridItem getInsertMarkItem() {
		return insertMarkItem;
	}

	public boolean isInsertMarkBefore() {
		return insertMarkBefore;
	}

	/** Near the top of the rows or the bottom of the client area. */
	public boolean isInDragScrollArea(Point p) {
		int top = getHeaderHeight();
		int bottom = getClientArea().height;
		return (p.y >= top && p.y < top + itemHeight) || (p.y >= bottom - itemHeight && p.y < bottom);
	}

	// ---- hooks

	/** Recomputes the hovered row from the pointer after content moved under it. */
	public void refreshHoverState() {
		if (isDisposed()) {
			return;
		}
		Point p = toControl(getDisplay().getCursorLocation());
		setHoveringItem(getClientArea().contains(p) ? getItem(p) : null);
	}

	/**
	 * This hook and the tooltip hooks below have empty bodies, so unless a subclass overrides them
	 * no tooltip appears, whereas Nebula Grid itself shows item tooltips and column header
	 * tooltips.
	 */
	public void hideToolTip() {
	}

	/**
	 * Empty, and no header drag is ever started, so columns cannot be reordered by dragging as a
	 * moveable column can in Nebula Grid; here the order changes only through the list from
	 * getDisplayOrderedColumns.
	 */
	protected void handleColumnDrop() {
	}

	/** item == null: the pointer is over the header of column. */
	protected void showToolTip(GridItem item, GridColumn column, Point location) {
	}

	protected void showTooltipForRowHeaderColumnHeader(Point location) {
	}

	protected void updateToolTipText(String text) {
	}

	// ---- painting

	private void onPaint(Event e) {
		if (!redrawAllowed) {
			return;
		}
		ensureLayout();
		GC gc = e.gc;
		Rectangle area = getClientArea();
		gc.setBackground(getBackground());
		gc.fillRectangle(area);
		if (externalPainter != null) {
			externalPainter.paint(new PaintEvent(e), getVisibleRowsCount());
			resetGC(gc);
		} else {
			paintBody(gc, area);
		}
		paintHeader(gc, area);
		if (externalPainter == null && focusRenderer != null && focusItem != null && focusItem.visible && !focusItem.isDisposed()) {
			int y = getRowY(focusItem);
			if (y >= getHeaderHeight() && y < area.height) {
				focusRenderer.setBounds(getItemHeaderWidth(), y, area.width - getItemHeaderWidth(), focusItem.getHeight());
				focusRenderer.paint(gc, focusItem);
				resetGC(gc);
			}
		}
	}

	private void resetGC(GC gc) {
		gc.setClipping((Rectangle)null);
		gc.setAlpha(255);
		gc.setLineWidth(1);
		gc.setLineStyle(SWT.LINE_SOLID);
		gc.setFont(getFont());
		gc.setForeground(getForeground());
		gc.setBackground(getBackground());
	}

	private void paintBody(GC gc, Rectangle area) {
		int rhw = getItemHeaderWidth();
		int y = getHeaderHeight();
		List<GridColumn> visibleColumns = getVisibleColumns();
		Color lineColor = getDisplay().getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW);
		for (int i = Math.max(0, topIndex); i < items.size() && y < area.height; i++) {
			GridItem item = items.get(i);
			if (!item.visible) {
				continue;
			}
			int h = item.getHeight();
			boolean selected = selection.contains(item);
			if (linesVisible) {
				gc.setForeground(lineColor);
				gc.drawLine(0, y + h, area.width, y + h);
			}
			// cells may use the separator pixel below them (e.g. a selection line)
			Rectangle clip = new Rectangle(rhw, y, Math.max(0, area.width - rhw), h + 1);
			int x = getStartX();
			for (GridColumn column : visibleColumns) {
				GridCellRenderer renderer = column.getCellRenderer();
				gc.setClipping(clip);
				renderer.setBounds(x, y, column.getWidth(), h);
				renderer.setSelected(selected);
				renderer.setHover(item == hoveringItem);
				renderer.paint(gc, item);
				resetGC(gc);
				x += column.getWidth();
			}
			if (rowHeaderVisible) {
				rowHeaderRenderer.setBounds(0, y, rhw, h);
				rowHeaderRenderer.setSelected(selected);
				rowHeaderRenderer.paint(gc, item);
				resetGC(gc);
			}
			y += h + 1;
		}
		while (rowHeaderVisible && y < area.height) {
			emptyRowHeaderRenderer.setBounds(0, y, rhw, itemHeight + 1);
			emptyRowHeaderRenderer.paint(gc, this);
			resetGC(gc);
			y += itemHeight + 1;
		}
	}

	private void paintHeader(GC gc, Rectangle area) {
		if (!headerVisible) {
			return;
		}
		int hh = getHeaderHeight();
		List<GridColumn> visibleColumns = getVisibleColumns();
		int x = getStartX();
		for (GridColumn column : visibleColumns) {
			GridHeaderRenderer renderer = column.getHeaderRenderer();
			renderer.setNoVisibleColumns(false);
			renderer.setBounds(x, 0, column.getWidth(), hh);
			renderer.paint(gc, column);
			resetGC(gc);
			x += column.getWidth();
		}
		if (x < area.width) {
			emptyColumnHeaderRenderer.setBounds(x, 0, area.width - x, hh);
			emptyColumnHeaderRenderer.paint(gc, this);
			resetGC(gc);
		}
		if (rowHeaderVisible) {
			IRenderer topLeft = getTopLeftRenderer();
			if (topLeft instanceof GridHeaderRenderer) {
				((GridHeaderRenderer)topLeft).setNoVisibleColumns(visibleColumns.isEmpty());
			}
			topLeft.setBounds(0, 0, getItemHeaderWidth(), hh);
			topLeft.paint(gc, this);
			resetGC(gc);
		}
	}

	// ---- mouse and keys

	private void setHoveringItem(GridItem item) {
		if (item == hoveringItem) {
			return;
		}
		GridItem old = hoveringItem;
		hoveringItem = item;
		redrawItems(new GridItem[] { old, item });
	}

	/** The visible column whose right edge is within the resize zone of a header point. */
	private GridColumn getResizeColumn(Point p) {
		if (!headerVisible || p.y < 0 || p.y >= getHeaderHeight() || p.x < getItemHeaderWidth() - RESIZE_ZONE) {
			return null;
		}
		int x = getStartX();
		for (GridColumn column : displayOrder) {
			if (column.isVisible()) {
				x += column.getWidth();
				if (column.getResizeable() && Math.abs(p.x - x) <= RESIZE_ZONE) {
					return column;
				}
			}
		}
		return null;
	}

	/** Gives the cell renderer under the pointer the bounds of that cell. */
	private void prepareCellRenderer(GridItem item, GridColumn column) {
		if (item != null && column != null) {
			column.getCellRenderer().setBounds(item.getBounds(indexOf(column)));
		}
	}

	private void onMouseMove(Event e) {
		if (resizingColumn != null) {
			resizingColumn.setWidth(Math.max(1, resizeStartWidth + e.x - resizeStartX));
			return;
		}
		Point p = new Point(e.x, e.y);
		GridItem item = getItem(p);
		GridColumn column = getColumn(p);
		setHoveringItem(item);
		boolean inResizeZone = getResizeColumn(p) != null;
		if (inResizeZone != resizeCursor) {
			resizeCursor = inResizeZone;
			setCursor(inResizeZone ? getDisplay().getSystemCursor(SWT.CURSOR_SIZEWE) : null);
		}
		int hh = getHeaderHeight();
		if (item != null && column != null) {
			GridCellRenderer renderer = column.getCellRenderer();
			prepareCellRenderer(item, column);
			renderer.notify(e, item);
			if (renderer.isShowTooltip(item)) {
				showToolTip(item, column, p);
			} else {
				hideToolTip();
			}
		} else if (e.y >= 0 && e.y < hh && column != null) {
			GridHeaderRenderer renderer = column.getHeaderRenderer();
			renderer.setBounds(column.getBounds());
			renderer.notify(e, column);
			showToolTip(null, column, p);
		} else if (e.y >= 0 && e.y < hh && rowHeaderVisible && e.x >= 0 && e.x < getItemHeaderWidth()) {
			showTooltipForRowHeaderColumnHeader(p);
		} else {
			hideToolTip();
		}
		if (cellSelectionEnabled && bodyPressed && (e.stateMask & SWT.BUTTON1) != 0) {
			fireSelection(e, SWT.MouseMove, item);
		}
	}

	/** Scrolls by rows through the vertical bar, so the bar's listeners see the change. */
	private void onWheel(Event e) {
		ScrollBar v = getVerticalBar();
		if (!e.doit || v == null || !v.getEnabled() || e.count == 0) {
			return;
		}
		e.doit = false;
		int old = v.getSelection();
		v.setSelection(Math.max(0, Math.min(old - e.count, v.getMaximum() - v.getThumb())));
		if (v.getSelection() != old) {
			v.notifyListeners(SWT.Selection, new Event());
		}
	}

	private void onMouseDown(Event e) {
		Point p = new Point(e.x, e.y);
		GridItem item = getItem(p);
		GridColumn column = getColumn(p);
		prepareCellRenderer(item, column);
		if (e.button != 1) {
			return;
		}
		if (!noFocus) {
			forceFocus();
		}
		GridColumn resize = getResizeColumn(p);
		if (resize != null) {
			resizingColumn = resize;
			resizeStartX = e.x;
			resizeStartWidth = resize.getWidth();
			return;
		}
		if (cellSelectionEnabled) {
			boolean inHeader = e.y < getHeaderHeight();
			if (inHeader && rowHeaderVisible && e.x < getItemHeaderWidth()) {
				fireSelection(e, SWT.ALL, null);
			} else if (item != null || column != null) {
				bodyPressed = !inHeader;
				fireSelection(e, SWT.MouseDown, item);
			}
		} else if (item != null) {
			int index = indexOf(item);
			if ((e.stateMask & SWT.MOD2) != 0 && multi && getLastSelected() >= 0) {
				int from = getLastSelected();
				for (int i = Math.min(from, index); i <= Math.max(from, index); i++) {
					if (items.get(i).visible && !selection.contains(items.get(i))) {
						selection.add(items.get(i));
					}
				}
				lastSelected = index;
				redraw();
			} else {
				if ((e.stateMask & SWT.MOD1) == 0 || !multi) {
					selection.clear();
				}
				select(index);
			}
			focusItem = item;
			fireSelection(e, SWT.NONE, item);
		}
	}

	private void onMouseUp(Event e) {
		Point p = new Point(e.x, e.y);
		prepareCellRenderer(getItem(p), getColumn(p));
		if (e.button == 1) {
			resizingColumn = null;
			bodyPressed = false;
		}
	}

	private void fireSelection(Event source, int detail, GridItem item) {
		Event event = new Event();
		event.x = source.x;
		event.y = source.y;
		event.stateMask = source.stateMask;
		event.button = source.button;
		event.item = item;
		event.detail = detail;
		notifyListeners(SWT.Selection, event);
	}

	/**
	 * Arrow traversal is vetoed, but onKeyDown has no arrow cases, so the arrow keys move neither
	 * focus nor selection in this stub, whereas Nebula Grid moves the focused row with them.
	 */
	private void onTraverse(Event e) {
		switch (e.detail) {
			case SWT.TRAVERSE_ARROW_NEXT:
			case SWT.TRAVERSE_ARROW_PREVIOUS:
			case SWT.TRAVERSE_PAGE_NEXT:
			case SWT.TRAVERSE_PAGE_PREVIOUS:
				e.doit = false;
				break;
			default:
				break;
		}
	}

	/** Row mode only: HOME, END and page keys move the single selection. */
	private void onKeyDown(Event e) {
		if (cellSelectionEnabled || items.isEmpty()) {
			return;
		}
		int current = focusItem != null ? indexOf(focusItem) : getSelectionIndex();
		int page = Math.max(1, getVisibleRowsCount() - 1);
		int target;
		switch (e.keyCode) {
			case SWT.HOME:
				target = 0;
				break;
			case SWT.END:
				target = items.size() - 1;
				break;
			case SWT.PAGE_UP:
				target = Math.max(0, current - page);
				break;
			case SWT.PAGE_DOWN:
				target = Math.min(items.size() - 1, Math.max(0, current) + page);
				break;
			default:
				return;
		}
		while (target > 0 && !items.get(target).visible) {
			target--;
		}
		selection.clear();
		select(target);
		focusItem = items.get(target);
		showItem(focusItem);
	}
}
