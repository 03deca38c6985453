/*
 * Paints a column header that also carries a search row with a picker button. Each paint fills the
 * background, draws the header through the inherited paintHeader, draws a delimiter line that
 * reflects whether the search restriction is valid, draws the search text shortened to the free
 * width, and draws the button at the right edge. The button shows a hover state when the cursor,
 * mapped into the grid's coordinates, lies inside it.
 */
package com.zalralix.widgets.ui.table.renderers;

import com.zalralix.widgets.models.table.MiTableWidgetColumnModel;
import com.zalralix.widgets.ui.McControlRenderer;
import com.zalralix.widgets.ui.MeButtonPressedState;
import com.zalralix.widgets.ui.table.viewer.McAbstractColumnViewer;
import com.zalralix.widgets.util.McUtils;
import com.zalralix.widgets.values.MiRestrictionGuiValue;

import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

public class McColumnHeaderSearchRowPickerRenderer extends McColumnHeaderSearchRowRenderer {

	/**
	 * A non-optional copy of the viewer, needed for its default foreground colour and its grid
	 * when mapping the cursor.
	 */
	private final McAbstractColumnViewer tableViewer;

	public McColumnHeaderSearchRowPickerRenderer(McAbstractColumnViewer tableViewer, MiTableWidgetColumnModel model) {
		super(tableViewer, model);
		this.tableViewer = tableViewer;
	}

	@Override
	public void paint(GC gc, Object value) {

		GridColumn column = (GridColumn) value;
		MiRestrictionGuiValue<?> searchRowRestriction = model.getSearchRowRestriction();

		Color bgColor = getBackgroundColor();
		// Falls back to system white when no background colour is set.
		Color backgroundColor = (bgColor != null) ? bgColor : getDisplay().getSystemColor(SWT.COLOR_WHITE);
		bgColor = null;
		// Draw the background
		gc.setBackground(backgroundColor);
		gc.fillRectangle(getBounds().x, getBounds().y, getBounds().width, getBounds().height);

		paintHeader(gc, getHeaderHeight(), getTopAlignmentY(), column);

		// Draw the search editor boxes
		int x = 3;

		// Draw the delimiter line
		int delY = getBounds().y + getHeaderHeight() - 2;

		int y = delY + 1 + 1 + 1;

		drawFindFieldDelimiterLine(gc, column, searchRowRestriction.isValid(), delY);

		// Text room after margins, button and one pixel. At width 120 with a 16 px button:
		// 120-2-2-2-16-1 = 97; at zero or less no text is drawn.
		int width = getBounds().width - LEFT_MARGIN - LEFT_MARGIN - RIGHT_MARGIN
				- McControlRenderer.getButtonWidth() - 1;

		Color textColor = tableViewer.getDefaultForegroundColor();

		// Draw the search text
		if (width > 0) {
			drawFindFieldStringValue(gc, textColor, x, y, McUtils.getShortString(gc, getFullSearchText(), width));

		}

		// Draw button
		drawButton(gc, getBounds(), model.getSearchRowEditorModel().isClosed(), searchRowRestriction.isValid(),
				backgroundColor);
	}

	/**
	 * Always drawn RELEASED; only hover, from the cursor position, changes with the mouse.
	 */
	private void drawButton(GC gc, Rectangle bounds, boolean isClosed, boolean isValid, Color backgroundColor) {
		Rectangle buttonBounds = computeButtonBounds(bounds);

		Point mousePosition = getMousePosition();
		McControlRenderer.drawButton(gc, buttonBounds, isClosed, backgroundColor, MeButtonPressedState.RELEASED,
				buttonBounds.contains(mousePosition), isValid);
		McControlRenderer
				.drawButtonFrame(gc, buttonBounds, isClosed, buttonBounds.contains(mousePosition), false, isValid);
	}

	private Rectangle computeButtonBounds(Rectangle bounds) {
		// One pixel in from the right edge, running from the header height down to two pixels
		// above the bottom.
		int hLocation = bounds.x + bounds.width - McControlRenderer.getButtonWidth() - 1;
		int vLocation = bounds.y + getHeaderHeight();
		int height = bounds.height - getHeaderHeight() - 2;
		return new Rectangle(hLocation, vLocation, McControlRenderer.getButtonWidth(), height);
	}

	private Point getMousePosition() {
		// Display.map with a null source turns the cursor's display coordinates into the grid's
		// coordinate space before the contains test.
		return getDisplay().map(null, tableViewer.getGrid(), tableViewer.getGrid().getDisplay().getCursorLocation());
	}
}
