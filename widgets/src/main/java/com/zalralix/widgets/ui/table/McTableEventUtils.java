/*
 * Classifies SWT mouse and menu events on a Nebula Grid by the region they land in (header,
 * top-left corner, search row, chevron, column edge, row header, cell) and by the button and
 * modifier keys pressed. Most checks first pass isEventInGrid, then cast the event source to Grid
 * and test the event point against column or renderer bounds. Several reach the owning
 * McTableWidget through grid.getParent() to read viewer state such as the optional table model or
 * the chevron bounds. Compound checks such as isEventInRevertToDefaultSortingIcon chain the
 * simpler ones, so overlapping regions are ruled out before model flags are read.
 */
package com.zalralix.widgets.ui.table;

import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;
import com.zalralix.widgets.models.table.MiTableWidgetModel;
import com.zalralix.widgets.ui.link.McLink;
import com.zalralix.widgets.ui.table.renderers.McAbstractCellRenderer;
import com.zalralix.widgets.ui.table.renderers.McColumnHeaderSearchRowRenderer;
import com.zalralix.widgets.ui.table.viewer.McGridTableViewer;

import org.eclipse.nebula.widgets.grid.AbstractRenderer;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuDetectEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.TypedEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Widget;

public final class McTableEventUtils {

	/**
	 * True only for a single click of button 1 with no key from SWT.MODIFIER_MASK held, so a
	 * double click (count 2) or a Ctrl-click fails.
	 */
	public static boolean isEventWithoutModifiers(MouseEvent e) {
		if (
			e.button == 1 &&
				e.count == 1 &&
				(e.stateMask & SWT.MODIFIER_MASK) == 0) {
			return true;
		}
		return false;
	}

	public static boolean isEventInGrid(TypedEvent e) {
		Widget widget = e.widget;
		// A disposed widget is rejected first, so callers that pass this check can cast the source
		// to Grid and query it.
		if (!widget.isDisposed() && widget instanceof Grid) {
			return true;
		}
		return false;
	}

	public static boolean isEventInHeader(MouseEvent e) {
		boolean isInHeader = false;
		if (isEventInGrid(e)) {
			Grid grid = (Grid)e.getSource();
			Point eventPoint = new Point(e.x, e.y);
			GridColumn column = grid.getColumn(eventPoint);

			// With no column under the point, the point may still lie in the top-left corner cell
			// above the row headers, which also counts as header.
			if (column == null) {
				isInHeader = isEventInTopLeft(grid, eventPoint);
			} else {
				// The header renderer's bounds cover only the header part of the column, so a
				// point further down the same column, over a data row, gives false.
				isInHeader = column.getHeaderRenderer().getBounds().contains(eventPoint);
			}
		}
		return isInHeader;
	}

	public static boolean isEventInSearchRowIcon(MouseEvent e) {
		boolean isInIcon = false;
		if (isEventInGrid(e)) {
			Grid grid = (Grid)e.getSource();
			Point eventPoint = new Point(e.x, e.y);
			AbstractRenderer topLeftRenderer = (AbstractRenderer)grid.getTopLeftRenderer();
			Rectangle bounds = topLeftRenderer.getBounds();
			// The grid's parent is cast to McTableWidget to reach the viewer's row header settings
			// and its model.
			McTableWidget table = (McTableWidget)grid.getParent();
			McGridTableViewer viewer = table.getTableViewer();
			Image searchRowImage = viewer.getRowHeaderSettings().getSearchRowIcon();
			// The top-left bounds are narrowed to a strip as tall as the icon: with height 40 and
			// icon height 16, y becomes 24 and height 16, covering y 24 to 39.
			bounds.y = bounds.height - searchRowImage.getBounds().height;
			bounds.height = searchRowImage.getBounds().height;
			// The strip counts as the icon only when a model is present and it is a filter table.
			isInIcon = bounds.contains(eventPoint) && viewer.getModel().isDefined() && viewer.getModel().get().isFilter();
		}
		return isInIcon;
	}

	public static boolean isEventInClearSortingIcon(MouseEvent e) {
		// The clear-sorting icon shares the search-row icon's area and is told apart only by the
		// model's dirty search row.
		if (isEventInSearchRowIcon(e)) {
			McGrid grid = (McGrid)e.getSource();
			McTableWidget table = (McTableWidget)grid.getParent();
			MiOpt<MiTableWidgetModel> modelPtr = table.getTableViewer().getModel();
			if (modelPtr.isDefined() && modelPtr.get().isSearchRowDirty()) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	public static boolean isEventInRevertToDefaultSortingIcon(MouseEvent e) {
		// The header test comes first; the next four exclude the search row, the resize edges, the
		// chevron and the search-row icon, so a click there is not taken as a revert, and only
		// then is the model asked.
		if (
			isEventInHeader(e) &&
			!isEventInSearchRow(e) &&
			!isEventOnTheColumnEdge(e) &&
			!isEventInChevron(e) &&
			!isEventInSearchRowIcon(e) &&
			canRevertSorting(e)) {
			return true;
		} else {
			return false;
		}
	}

	private static boolean canRevertSorting(MouseEvent e) {
		Grid grid = (Grid)e.getSource();
		McTableWidget table = (McTableWidget)grid.getParent();
		McGridTableViewer viewer = table.getTableViewer();
		// Without a model, sorting can never be reverted.
		return viewer.getModel().isDefined() ? viewer.getModel().get().canRevertSorting() : false;
	}

	public static boolean isEventOnTheColumnEdge(MouseEvent e) {
		boolean isOnTheEdge = false;
		if (isEventInHeader(e)) {
			Grid grid = (Grid)e.getSource();
			Point eventPoint = new Point(e.x, e.y);
			GridColumn column = grid.getColumn(eventPoint);
			if (column != null) {
				// Index among visible columns only; 0 marks the first visible column, which has no
				// left neighbour.
				int columnIndex = grid.getVisibleColumns().indexOf(column);
				Rectangle columnBounds = column.getHeaderRenderer().getBounds();

				if (columnBounds.contains(eventPoint)) {
					// Leaving little space around the edges for easier dragging events
					Rectangle cuttedBounds = new Rectangle(columnBounds.x, columnBounds.y, columnBounds.width, columnBounds.height);
					// After the first column, 5 pixels are trimmed on the left and 4 on the right:
					// for x 100 and width 80 the inner area is x 105 to 175, so x 100 to 104 and
					// 176 to 179 are edges. The first column loses only the right 4 pixels.
					if (columnIndex > 0) {
						cuttedBounds.x += 5;
						cuttedBounds.width -= 9;
					} else {
						cuttedBounds.width -= 4;
					}
					isOnTheEdge = !cuttedBounds.contains(eventPoint);
				}
			}
		}
		return isOnTheEdge;
	}

	public static boolean isEventInRowHeader(MouseEvent e) {
		boolean inRowHeader = false;
		if (isEventInGrid(e)) {
			Grid grid = (Grid)e.getSource();
			// Needs both an item under the point and an x left of the row header width; a point
			// below the last row gives false.
			inRowHeader = grid.getItem(new Point(e.x, e.y)) != null && grid.getItemHeaderWidth() > e.x;
		}
		return inRowHeader;
	}

	public static MiOpt<GridColumn> getGridColumn(MouseEvent e) {
		if (isEventInGrid(e)) {
			Grid grid = (Grid)e.getSource();
			Point eventPoint = new Point(e.x, e.y);
			GridColumn column = grid.getColumn(eventPoint);
			return McOpt.opt(column);
		} else {
			return McOpt.none();
		}
	}

	public static boolean isEventInSearchRow(TypedEvent e) {
		boolean isInSearchRow = false;
		if (isEventInGrid(e)) {
			Grid grid = (Grid)e.getSource();
			MiOpt<Point> point = McOpt.none();
			// MouseEvent coordinates are already relative to the grid, while MenuDetectEvent
			// coordinates are display coordinates and are mapped into the grid with Display.map.
			// Any other event type leaves the point undefined and yields false.
			if (e instanceof MouseEvent) {
				MouseEvent mouseEvent = (MouseEvent)e;
				point = McOpt.opt(new Point(mouseEvent.x, mouseEvent.y));
			} else if (e instanceof MenuDetectEvent) {
				MenuDetectEvent menuEvent = (MenuDetectEvent)e;
				Point gridPoint = Display.getDefault().map(null, grid, new Point(menuEvent.x, menuEvent.y));
				point = McOpt.opt(gridPoint);
			}
			if (point.isDefined()) {
				isInSearchRow = isPointInSearchRow(grid, point.get());
			}
		}
		return isInSearchRow;
	}

	private static boolean isPointInSearchRow(Grid grid, Point point) {
		boolean isInSearchRow = false;
		GridColumn column = grid.getColumn(point);

		if (column != null && column.getHeaderRenderer() instanceof McColumnHeaderSearchRowRenderer) {
			McColumnHeaderSearchRowRenderer renderer = (McColumnHeaderSearchRowRenderer)column.getHeaderRenderer();
			Rectangle bounds = renderer.getBounds();
			// The search area is the renderer's bounds below its own header height: bounds y 0,
			// height 50 and header height 25 give y 25 to 49.
			Rectangle searchArea = new Rectangle(bounds.x, bounds.y + renderer.getHeaderHeight(), bounds.width, bounds.height - renderer.getHeaderHeight());
			isInSearchRow = searchArea.contains(point);
		} // otherwise the element responsible for this point is not a search row element
		return isInSearchRow;
	}

	private static boolean isEventInTopLeft(Grid grid, Point eventPoint) {
		boolean isInTopLeft = false;
		if (grid != null) {
			AbstractRenderer topLeftRenderer = (AbstractRenderer)grid.getTopLeftRenderer();
			// A grid without a top-left renderer has no top-left area, so the result is false.
			isInTopLeft = topLeftRenderer != null ? topLeftRenderer.getBounds().contains(eventPoint) : false;
		}
		return isInTopLeft;
	}

	public static boolean isEventInChevron(MouseEvent e) {
		boolean isInChevron = false;
		if (isEventInGrid(e)) {
			Grid grid = (Grid)e.getSource();
			McTableWidget table = (McTableWidget)grid.getParent();
			McGridTableViewer viewer = table.getTableViewer();
			// The viewer's chevron bounds are tested against the raw event point with no
			// coordinate conversion.
			isInChevron = viewer.getChevronBounds().contains(new Point(e.x, e.y));
		}
		return isInChevron;
	}

	public static boolean isEventInGridCell(MouseEvent e) {
		boolean isInCell = false;
		if (isEventInGrid(e)) {
			Grid grid = (Grid)e.getSource();
			Point point = new Point(e.x, e.y);
			// A cell needs both a row item and a column under the point, so header area and empty
			// space below the last row give false.
			isInCell = grid.getItem(point) != null && grid.getColumn(point) != null;
		}

		return isInCell;
	}

	public static MiOpt<GridColumn> getColumnOfEdgeEvent(MouseEvent e) {
		Grid grid = (Grid)e.getSource();
		// Points below the header height never count as a column edge.
		if (e.y > grid.getHeaderHeight()) {
			return McOpt.none();
		}
		// Visible columns are walked left to right; each right edge owns a band from edgeX-4 to
		// edgeX+3. For a column at x 0 with width 100, x 96 to 103 returns it, x 95 returns none
		// at once, and x 104 moves on to the next column.
		for (GridColumn col: grid.getVisibleColumns()) {
			Rectangle bounds = col.getBounds();
			int edgeX = bounds.x + bounds.width;
			if (e.x < edgeX - 4) {
				return McOpt.none();
			} else if (e.x < edgeX + 4) {
				return McOpt.opt(col);
			}
		}
		return McOpt.none();
	}

	/**
	 * MOD1 must be held and Shift must not; other modifiers such as Alt are not checked.
	 */
	public static boolean isAddColumnToSelection(MouseEvent e) {
		if (
			e.button == 1 &&
				e.count == 1 &&
				(e.stateMask & SWT.MOD1) != 0 &&
				(e.stateMask & SWT.SHIFT) == 0) {
			return true;
		}
		return false;
	}

	/**
	 * The mirror of isAddColumnToSelection: Shift held, MOD1 not held.
	 */
	public static boolean isAddSeveralColumnsToSelection(MouseEvent e) {
		if (
			e.button == 1 &&
				e.count == 1 &&
				(e.stateMask & SWT.MOD1) == 0 &&
				(e.stateMask & SWT.SHIFT) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * Three source shapes are tried in order: the grid itself, an editor control whose parent is
	 * the grid, and a checkbox editor whose grandparent is the grid; if none match, the result is
	 * none.
	 */
	public static MiOpt<Grid> getGridFromEvent(TypedEvent e) {
		MiOpt<Grid> grid = McOpt.none();
		if (isEventInGrid(e)) {
			grid = McOpt.opt((Grid)e.getSource());
		} else if (isEventInGridEditor(e)) {
			grid = McOpt.opt((Grid)((Control)e.getSource()).getParent());
		} else if (isEventInCheckBoxEditor(e)) {
			grid = McOpt.opt((Grid)((Control)e.getSource()).getParent().getParent());
		}
		return grid;
	}

	private static boolean isEventInCheckBoxEditor(TypedEvent e) {
		boolean isInChechBox = false;
		Composite checkboxView = ((Control)e.getSource()).getParent();
		if (checkboxView != null) {
			isInChechBox = (checkboxView.getParent() instanceof Grid);
		}
		return isInChechBox;
	}

	private static boolean isEventInGridEditor(TypedEvent e) {
		return ((Control)e.getSource()).getParent() instanceof Grid;
	}

	public static boolean isEventOverLink(MouseEvent e, McAbstractCellRenderer renderer) {
		GridItem item = ((Grid)e.getSource()).getItem(new Point(e.x, e.y));
		// On every call this sets the renderer's link-display flag as a side effect: true only
		// when MOD1 is held and MOD2, MOD3 and MOD4 are not.
		renderer.setDisplayLink((e.stateMask & SWT.MOD1) != 0 && (e.stateMask & SWT.MOD2) == 0 && (e.stateMask & SWT.MOD3) == 0 && (e.stateMask & SWT.MOD4) == 0);
		MiOpt<McLink> linkPtr = renderer.getLinkUnderCursor(item);
		// Only an enabled link under the cursor counts; a disabled link gives false.
		if (linkPtr.isDefined() && linkPtr.get().isEnabled()) {
			return true;
		}
		return false;
	}
}
