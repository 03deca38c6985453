/*
 * Adds an advanced-search icon at the right end of the search row and draws the search text in the
 * narrower space to its left. computeButtonBounds builds the icon rectangle from the current
 * bounds and header height. drawAdvancedSearchIcon uses the hovered icon when the cursor, mapped
 * into grid coordinates, lies inside that rectangle. isRendererAction tests mouse events against
 * the same rectangle.
 */
package com.zalralix.widgets.ui.table.renderers;

import com.zalralix.ui.resources.MiIcon;
import com.zalralix.widgets.models.table.MiTableWidgetColumnModel;
import com.zalralix.widgets.ui.McControlRenderer;
import com.zalralix.widgets.ui.table.viewer.McAbstractColumnViewer;
import com.zalralix.widgets.util.McStyleManager;
import com.zalralix.widgets.util.McUtils;
import com.zalralix.widgets.values.MiRestrictionGuiValue;

import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

public class McColumnHeaderSearchRowValuePickerRenderer extends McColumnHeaderSearchRowRenderer {

	private static final int SEARCH_ICON_VERTICAL_ALIGNMENT = -1;
	private static final int SEARCH_ICON_HORIZONTAL_ALIGNMENT = -2;

	/**
	 * Direct viewer reference used for the foreground colour, the grid and cursor mapping.
	 */
	private final McAbstractColumnViewer tableViewer;

	@SuppressWarnings("hiding")
	public McColumnHeaderSearchRowValuePickerRenderer(McAbstractColumnViewer tableViewer, MiTableWidgetColumnModel model) {
		super(tableViewer, model);
		this.tableViewer = tableViewer;
	}

	@Override
	public void paint(GC gc, Object value) {
		GridColumn column = (GridColumn)value;
		MiRestrictionGuiValue<?> searchRowRestriction = this.model.getSearchRowRestriction();

		Color bgColor = getBackgroundColor();
		Color backgroundColor = bgColor != null ? bgColor : this.getDisplay().getSystemColor(SWT.COLOR_WHITE);
		bgColor = null;
		gc.setBackground(backgroundColor);
		gc.fillRectangle(getBounds().x, getBounds().y, getBounds().width, getBounds().height);

		paintHeader(gc, getHeaderHeight(), getTopAlignmentY(), column);

		int x = 3;
		int delY = (getBounds().y + getHeaderHeight() - 2);
		final int ACTIVE_BORDER_OFFSET = 1;
		final int OFFSET_BELOW_BORDER = 1;
		final int UNTOUCHED_INVALID_BORDER_OFFSET = 1;
		int y = delY + ACTIVE_BORDER_OFFSET + OFFSET_BELOW_BORDER + UNTOUCHED_INVALID_BORDER_OFFSET;

		drawFindFieldDelimiterLine(gc, column, searchRowRestriction.isValid(), delY);

		final int PADDING_RIGHT = 2;
		final int BUTTON_WIDTH_RIGHT = McControlRenderer.getButtonWidth();
		final int ACTIVE_BORDER_WIDTH = 2;
		final int AGGRESSIVE_OFFSET_RIGHT = 1;
		// The text gets the bounds width less the button width and seven pixels; a 100-pixel
		// column with a 16-pixel button leaves 77. At zero or less no text is drawn.
		int width = getBounds().width - PADDING_RIGHT - ACTIVE_BORDER_WIDTH - 2 * ACTIVE_BORDER_OFFSET
				- BUTTON_WIDTH_RIGHT - AGGRESSIVE_OFFSET_RIGHT;
		Color textColor = this.tableViewer.getDefaultForegroundColor();
		if(width > 0) {
			// Shortens the text with McUtils, not through the shared cache.
			drawFindFieldStringValue(gc, textColor, x, y, McUtils.getShortString(gc, getFullSearchText(), width));
		}

		// Drawn last, so the icon lies over the text and the delimiter.
		drawAdvancedSearchIcon(gc);
	}

	private void drawAdvancedSearchIcon(GC gc) {
		Rectangle bounds = computeButtonBounds(getBounds());
		MiIcon image;
		if(bounds.contains(getMousePosition())) {
			image = McStyleManager.getInstance().getValuePickerAdvancedSearchHoveredIcon();
		} else {
			image = McStyleManager.getInstance().getValuePickerAdvancedSearchIcon();
		}
		gc.drawImage(image.get(), bounds.x, bounds.y);
	}

	/**
	 * The button is as tall as the search row, starts one pixel above it and ends two pixels left
	 * of the right edge. Bounds (0, 0, 100, 40) with header height 21 and button width 16 give
	 * (82, 20, 16, 19).
	 */
	private Rectangle computeButtonBounds(Rectangle bounds) {
		final int width = McControlRenderer.getButtonWidth();
		int height = bounds.height - getHeaderHeight();
		int vLocation = bounds.y + getHeaderHeight() + SEARCH_ICON_VERTICAL_ALIGNMENT;
		int hLocation = bounds.x + bounds.width - width + SEARCH_ICON_HORIZONTAL_ALIGNMENT;
		return new Rectangle(hLocation, vLocation, width, height);
	}

	private Point getMousePosition() {
		// Display.map with a null source converts the cursor from display coordinates into the
		// grid's coordinates.
		return getDisplay().map(null, this.tableViewer.getGrid(), this.tableViewer.getGrid().getDisplay().getCursorLocation());
	}

	public boolean isRendererAction(MouseEvent event) {
		// Uses the event's x and y unchanged, so they must be in the same grid coordinates as
		// getBounds.
		return computeButtonBounds(getBounds()).contains(new Point(event.x, event.y));
	}

}
