/*
 * Paints one cell of a value-picker grid and reports its size and tooltip need. paint builds its
 * own cell state on a white style, so the fill colour depends only on selection. It then draws the
 * item's image centered, single-line text aligned inside the margins, and a left border coloured
 * by whether this is column 0. computeSize adds the margins to the text extent. isShowTooltip
 * calls getTextBounds twice, once for the room inside the margins and once for the full text
 * width, and shows a tooltip when the room is smaller. notify handles no events.
 */
package com.zalralix.widgets.ui.table.renderers;

import com.zalralix.ui.resources.McResourceManager;
import com.zalralix.ui.style.McColor;
import com.zalralix.ui.style.McWidgetStyle;
import com.zalralix.widgets.ui.table.McCellState;
import com.zalralix.widgets.ui.table.style.MiTableStyle;
import com.zalralix.widgets.util.McStyleManager;
import com.zalralix.widgets.util.McUtils;
import com.zalralix.widgets.util.MiValuePickerGridStyle;

import org.eclipse.nebula.widgets.grid.GridCellRenderer;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;

public class McValuePickerGridCellRenderer extends GridCellRenderer {

	/**
	 * The left and right margins give 8 px of horizontal padding in total, used alike by paint,
	 * computeSize and getTextBounds, so the three agree on the text room.
	 */
	private static final int LEFT_MARGIN = 4;
	private static final int RIGHT_MARGIN = 4;
	private static final int TOP_MARGIN = 0;
	private static final int TEXT_TOP_MARGIN = 1;
	private static final int TEXT_BOTTOM_MARGIN = 2;
	private static final int BOTTOM_MARGIN = 0;

	@Override
	public void paint(final GC gc, final Object value) {
		final GridItem item = (GridItem) value;
		final MiTableStyle tableStyle = McStyleManager.getInstance().getTableStyle();
		final MiValuePickerGridStyle style = McStyleManager.getInstance().getValuePickerGridStyle();
		// A fresh state is built on each paint instead of being taken from the grid, with the pane
		// marked active, so hover, current-row and editability never affect this fill.
		final McCellState cellState = new McCellState();
		cellState.setActivePaneState(true);
		final McWidgetStyle.McBuilder vpCellStyleBuilder = McWidgetStyle.McBuilder.newInstance().backgroundColor(McColor.color(McColor.MeColorName.WHITE));
		cellState.setCellStyle(vpCellStyleBuilder.build());

		final Rectangle bounds = getBounds();
		gc.setFont(item.getFont(getColumn()));

		// draw line below if row is selected
		if (isSelected()) {
			// The flag stays set for the background step below, so a selected cell is filled with
			// the selected colour too; this line at y+height lies just past the filled rows.
			cellState.setSelected(true);
			final RGB cellBackgroundColor = tableStyle.getCellBackgroundColor(cellState);
			gc.setForeground(McResourceManager.getInstance().getColor(cellBackgroundColor));
			gc.drawLine(bounds.x, bounds.y + bounds.height, bounds.x + bounds.width, bounds.y + bounds.height);
		}

		// draw background
		final RGB cellBackgroundColor = tableStyle.getCellBackgroundColor(cellState);
		// The item's foreground is set for the text, and the fill colour stays as the GC
		// background.
		gc.setForeground(item.getForeground(getColumn()));
		gc.setBackground(McResourceManager.getInstance().getColor(cellBackgroundColor));
		gc.fillRectangle(bounds.x, bounds.y, bounds.width, bounds.height);

		// draw image
		drawImage(gc, item);

		// draw text
		if (!isWordWrap()) {
			// Text x is relative to the cell and the room is the width minus both margins: in a
			// 100 px cell the room is 92, so 60 px text starts at 36 when right-aligned and at 20
			// when centered.
			int x = McValuePickerGridCellRenderer.LEFT_MARGIN;
			final int width = getBounds().width - x - McValuePickerGridCellRenderer.RIGHT_MARGIN;
			final String text = McUtils.getShortString(gc, item.getText(getColumn()), width);
			if (getAlignment() == SWT.RIGHT) {
				final int len = gc.stringExtent(text).x;
				// When the text returned by getShortString is not narrower than the room, it stays
				// at the left margin whatever the alignment.
				if (len < width) {
					x += width - len;
				}
			} else if (getAlignment() == SWT.CENTER) {
				final int len = gc.stringExtent(text).x;
				if (len < width) {
					x += (width - len) / 2;
				}
			}

			// The text is drawn 1 px below the cell top, and the transparent flag lets the fill
			// show behind it.
			gc.drawString(text, bounds.x + x, bounds.y + McValuePickerGridCellRenderer.TEXT_TOP_MARGIN + McValuePickerGridCellRenderer.TOP_MARGIN, true);
		}

		// draw cell border
		if (getColumn() != 0) {
			gc.setForeground(style.getStrokeColor());
			gc.drawLine(bounds.x, bounds.y, bounds.x, bounds.y + bounds.height); // draw left border
		} else {
			gc.setForeground(style.getLeftHeaderStrokeColor());
			gc.drawLine(bounds.x, bounds.y, bounds.x, bounds.y + bounds.height); // draw left border
		}
	}

	private void drawImage(final GC gc, final GridItem item) {
		final Image image = item.getImage(getColumn());
		// An image wider than the cell is skipped rather than clipped; a null image draws nothing.
		if (image != null && image.getBounds().width <= getBounds().width) {
			final Point location = getImageLocation(image);
			gc.drawImage(image, location.x, location.y);
		}
	}

	private Point getImageLocation(final Image image) {
		final Rectangle bounds = getBounds();
		// center the image in the cell
		int checkBoxTopBorderShift = 1;
		// x takes 1 px off before halving and y adds 1 px: a 20x18 cell at the origin with a 13x13
		// image gives (3, 3).
		final int x = bounds.x + (getBounds().width - image.getBounds().width - checkBoxTopBorderShift) / 2;
		final int y = bounds.y + checkBoxTopBorderShift + (bounds.height - image.getBounds().height) / 2;
		return new Point(x, y);
	}

	public boolean notify(final Event e, final Object value) {
		return false;
	}

	/**
	 * The hints are ignored. With 50 px text and 15 px font height the result is 4+50+4=58 by
	 * 1+15+2+0=18; with word wrap it is 4 by 0.
	 */
	public Point computeSize(final GC gc, final int wHint, final int hHint, final Object value) {
		final GridItem item = (GridItem) value;
		gc.setFont(item.getFont(getColumn()));
		int x = 0;

		// add space for margin
		x += McValuePickerGridCellRenderer.LEFT_MARGIN;

		int y = 0;
		int textHeight = 0;

		// add space for text
		if (!isWordWrap()) {
			x += gc.textExtent(item.getText(getColumn())).x;
			x += McValuePickerGridCellRenderer.RIGHT_MARGIN;

			textHeight += McValuePickerGridCellRenderer.TEXT_TOP_MARGIN;
			textHeight += gc.getFontMetrics().getHeight();
			textHeight += McValuePickerGridCellRenderer.TEXT_BOTTOM_MARGIN;
			textHeight += McValuePickerGridCellRenderer.TOP_MARGIN;
		}

		y = Math.max(y, textHeight);

		return new Point(x, y);
	}

	@Override
	public Rectangle getTextBounds(final GridItem item, final boolean preferred) {

		// x and y are offsets inside the cell that match the left margin and the text top margin
		// used by paint.
		final Rectangle bounds = new Rectangle(McValuePickerGridCellRenderer.LEFT_MARGIN, 1, 0, 0);

		// Each call makes a temporary GC on the grid to measure with and disposes it before
		// returning.
		final GC gc = new GC(item.getParent());
		gc.setFont(item.getFont(getColumn()));
		final Point size = gc.stringExtent(item.getText(getColumn()));
		bounds.height = size.y;
		if (preferred) {
			// The preferred width is the text extent, and isShowTooltip compares
			// against it.
			bounds.width = size.x;
		} else {
			bounds.width = this.getBounds().width - McValuePickerGridCellRenderer.LEFT_MARGIN - McValuePickerGridCellRenderer.RIGHT_MARGIN;
		}
		gc.dispose();

		return bounds;
	}

	@Override
	public boolean isShowTooltip(final GridItem item) {
		final Rectangle cellBounds = getBounds();
		if (cellBounds.width > getSize().x) {
			cellBounds.width = getSize().x - cellBounds.x;
		}

		// Both heights come from the same text extent, so the width decides. In a 100 px cell the
		// room is 92: 93 px text (preferred 93) gets a tooltip, while 92 px text (preferred 92)
		// does not.
		final Rectangle textBounds = getTextBounds(item, false);
		final Rectangle preferredTextBounds = getTextBounds(item, true);
		if (textBounds.width < preferredTextBounds.width || textBounds.height < preferredTextBounds.height) {
			return true;
		} else {
			return false;
		}
	}

}
