/*
 * Paints a column header as two stacked bands: the inherited header on top and a search row below
 * it that shows the column's search editor text. getSearchFieldSize measures that text in the
 * viewer's default font to size the search row. getHeaderHeight gives the top band whatever height
 * remains, so both bands change when the text changes. paint stores the string it draws, and
 * notify records which band the mouse is over, so getTooltipText can pick its text.
 */
package com.zalralix.widgets.ui.table.renderers;

import com.zalralix.ui.resources.McResourceManager;
import com.zalralix.widgets.models.MiBasicWidgetModel;
import com.zalralix.widgets.models.table.MiTableWidgetColumnModel;
import com.zalralix.widgets.ui.table.McCellState;
import com.zalralix.widgets.ui.table.style.MiTableStyle;
import com.zalralix.widgets.ui.table.viewer.McAbstractColumnViewer;
import com.zalralix.widgets.ui.theme.MiWidgetsTheme;
import com.zalralix.widgets.util.McStyleManager;
import com.zalralix.widgets.util.McTableStyle;

import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;

public class McColumnHeaderSearchRowRenderer extends McColumnHeaderRenderer {

	/**
	 * Static, so all instances of this renderer share one cache for measuring and shortening text.
	 */
	private static final McTextSizeCache textSizeCache = new McTextSizeCache();

	/**
	 * Tags that notify passes to setHoverDetail and that getTooltipText compares to choose a
	 * tooltip.
	 */
	private static final String HOVER_DETAIL_SEARCH_ROW = "search row";
	private static final String HOVER_DETAIL_HEADER = "header";

	/**
	 * Text that paint last drew in the search row; getTooltipText compares it with the full search
	 * text.
	 */
	private String latestResolvedHeaderText = "";

	public McColumnHeaderSearchRowRenderer(McAbstractColumnViewer tableViewer, MiTableWidgetColumnModel model) {
		super(tableViewer, model);
	}

	protected String getFullSearchText() {
		MiBasicWidgetModel editorModel = this.model.getSearchRowEditorModel();
		return editorModel.getGuiValue();
	}

	@Override
	public void setDisplay(Display display) {
		super.setDisplay(display);
		// Also hands the display to the inherited arrow renderer, so both draw on the same
		// display.
		this.arrowRenderer.setDisplay(display);
	}

	@SuppressWarnings("hiding")
	@Override
	public Point computeSize(GC gc, int wHint, int hHint, Object value) {
		// Width is the wider of header and search field; the search field height plus one pixel is
		// stacked below. Example: super (80, 20) and field (50, 19) give (80, 40).
		Point size = super.computeSize(gc, wHint, hHint, value);
		Point searchFieldSize = getSearchFieldSize(gc);
		size.x = Math.max(size.x, searchFieldSize.x);
		size.y += searchFieldSize.y + 1;
		return size;
	}

	@Override
	public void paint(GC gc, Object value) {
		GridColumn column = (GridColumn)value;

		// Fills the whole cell, header band included, with the search row background, or with
		// white when no colour is resolved.
		Color bgColor = getBackgroundColor();
		gc.setBackground(bgColor != null ? bgColor : this.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		gc.fillRectangle(getBounds().x, getBounds().y, getBounds().width, getBounds().height);

		paintHeader(gc, getHeaderHeight(), getTopAlignmentY(), column);

		int x = 3;
		// delY is two pixels above the header band's bottom, and the text top is three pixels
		// below delY. Example: bounds.y 0, height 40 and field height 19 give header height 21,
		// delY 19 and text y 22.
		int delY = (getBounds().y + getHeaderHeight() - 2);
		final int ACTIVE_BORDER_OFFSET = 1;
		final int OFFSET_BELOW_BORDER = 1;
		final int UNTOUCHED_INVALID_BORDER_OFFSET = 1;
		int y = delY + ACTIVE_BORDER_OFFSET + OFFSET_BELOW_BORDER + UNTOUCHED_INVALID_BORDER_OFFSET;

		drawFindFieldDelimiterLine(gc, column, this.model.getSearchRowRestriction().isValid(), delY);

		int width = getTextWidth(3, -1);
		Color textColor = this.tableViewer.get().getDefaultForegroundColor();

		// Keeps the string returned for the available width so the tooltip can tell whether it
		// differs from the full text.
		this.latestResolvedHeaderText = textSizeCache.getShortString(gc, getFullSearchText(), width);
		drawFindFieldStringValue(gc, textColor, x, y, this.latestResolvedHeaderText);
	}

	protected void drawFindFieldStringValue(GC gc, Color drawingColor, int x, int y, String textToDraw) {
		gc.setForeground(drawingColor);
		gc.drawString(textToDraw, getBounds().x + x, y, true);
	}

	protected void drawFindFieldDelimiterLine(GC gc, GridColumn column, boolean isValid, int y) {
		MiWidgetsTheme currentTheme = McStyleManager.getInstance().getCurrentTheme();
		McCellState cellState = new McCellState();
		cellState.setActivePaneState(this.tableViewer.get().isActive());
		cellState.setSelected(this.tableViewer.get().isSelected(column));
		cellState.setEditableState(false);
		// The border colour depends on the active pane and on whether the column is selected, with
		// the cell always treated as not editable.
		RGB cellBorderColor = McTableStyle.getInstance(column.getDisplay()).getCellBorderColor(SWT.VERTICAL, cellState);
		gc.setForeground(McResourceManager.getInstance().getColor(cellBorderColor));
		gc.drawLine(getBounds().x, y, getBounds().x + getBounds().width - 2, y);

		// The same state object is reused with selection cleared, so the right edge always gets
		// the unselected colour.
		cellState.setSelected(false);
		cellBorderColor = McTableStyle.getInstance(column.getDisplay()).getCellBorderColor(SWT.VERTICAL, cellState);
		gc.setForeground(McResourceManager.getInstance().getColor(cellBorderColor));
		int headerHeight = getHeaderHeight();
		gc.drawLine(getBounds().x + getBounds().width - 1, getBounds().y + headerHeight - 1, getBounds().x
				+ getBounds().width - 1, getBounds().y + getBounds().height - 1);

		// An invalid restriction gets a rectangle around the search row in the theme's invalid
		// colour; this call also sets the paint GC's font.
		if(!isValid) {
			gc.setForeground(McResourceManager.getInstance().getColor(currentTheme.getBorderInvalidActiveTop()));
			gc.drawRectangle(getBounds().x, getBounds().y + headerHeight - 1, getBounds().width - 2, getSearchFieldSize(gc).y - 1);
		}
	}

	@Override
	public int getHeaderHeight() {
		// Uses a temporary GC that is disposed at once, and each call allocates a new one.
		// Example: height 40 minus field height 19 gives 21.
		GC gc = new GC(getDisplay());
		int controlHeight = getSearchFieldSize(gc).y;
		gc.dispose();
		return getBounds().height - controlHeight;
	}

	protected Color getBackgroundColor() {
		MiTableStyle tableStyle = McStyleManager.getInstance().getTableStyle();
		RGB rgbColor;
		// A closed search editor gets the table's read-only background, and an open one gets the
		// theme's read-write background.
		if(this.model.getSearchRowEditorModel().isClosed()) {
			rgbColor = tableStyle.getDefaultBackgroundRo();
		} else {
			rgbColor = McStyleManager.getInstance().getCurrentTheme().getBackgroundRw();
		}
		return McResourceManager.getInstance().getColor(rgbColor);
	}

	@SuppressWarnings("hiding")
	protected Point getSearchFieldSize(GC gc) {
		// Sets the viewer's default font on the caller's GC, so later drawing on that GC uses it
		// too.
		gc.setFont(this.tableViewer.get().getDefaultFont());
		Point stringExtent = textSizeCache.getTextSize(gc, getFullSearchText());
		final int HORIZONTAL_PADDING_LEFT = 3;
		final int AGGRESSIVE_OFFSET_RIGHT = 1;
		final int ACTIVE_BORDER_OFFSET = 1;
		// Width is the text width plus six pixels and height is the text height plus four.
		// Example: text of 40×15 gives a field of 46×19.
		int width = HORIZONTAL_PADDING_LEFT + stringExtent.x + ACTIVE_BORDER_OFFSET + AGGRESSIVE_OFFSET_RIGHT;
		final int TEXT_CONTROL_TOP_MARGIN = 3;
		final int TEXT_CONTROL_BOTTOM_MARGIN = 1;
		width += ACTIVE_BORDER_OFFSET; //for the active border element
		int height = TEXT_CONTROL_TOP_MARGIN + stringExtent.y + TEXT_CONTROL_BOTTOM_MARGIN;
		return new Point(width, height);
	}

	/**
	 * Header and search row rectangles split getBounds at the field height. Rectangle.contains
	 * excludes the far edges, so a point lies in at most one of them.
	 */
	private Rectangle getHeaderBounds() {
		GC gc = new GC(getDisplay());
		Rectangle bounds = getBounds();
		Point searchFieldSize = getSearchFieldSize(gc);
		gc.dispose();

		return new Rectangle(bounds.x, bounds.y, bounds.width, bounds.height - searchFieldSize.y);
	}

	private Rectangle getSearchRowBounds() {
		GC gc = new GC(getDisplay());
		Rectangle bounds = getBounds();
		Point searchFieldSize = getSearchFieldSize(gc);
		gc.dispose();

		return new Rectangle(bounds.x, bounds.y + bounds.height - searchFieldSize.y, bounds.width, searchFieldSize.y);
	}

	@SuppressWarnings("hiding")
	@Override
	public boolean notify(Event e, Object value) {
		// Returns true for every mouse move and false for other events; a point outside both bands
		// keeps the earlier hover detail.
		if(e.type == SWT.MouseMove) {
			Point point = new Point(e.x, e.y);
			if(getHeaderBounds().contains(point)) {
				setHoverDetail(HOVER_DETAIL_HEADER);
			}
			if(getSearchRowBounds().contains(point)) {
				setHoverDetail(HOVER_DETAIL_SEARCH_ROW);
			}
			return true;
		}
		return false;
	}

	@Override
	public String getTooltipText() {
		if(HOVER_DETAIL_HEADER.equals(getHoverDetail())) {
			return super.getTooltipText();
		} else if(HOVER_DETAIL_SEARCH_ROW.equals(getHoverDetail())) {
			// Offers the full text only when it differs from the text last painted, such as a
			// shortened string; otherwise there is no tooltip.
			return getFullSearchText().equals(this.latestResolvedHeaderText) ? null : getFullSearchText();
		} else {
			return null;
		}
	}
}
