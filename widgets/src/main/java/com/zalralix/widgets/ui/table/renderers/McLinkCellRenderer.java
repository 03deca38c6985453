/*
 * Paints a grid cell whose content is a link, meaning styled text plus an optional icon to the
 * left or right of it, and finds which link is under the mouse. The cell's link model comes from
 * the row record stored in the item's data, looked up by column id; without one, nothing is
 * painted and no link is found. The shared field imageLabelSpacing is set by updateImageSpacing
 * before painting and before hit testing, and the width, position and indent helpers all read it,
 * so it must be refreshed first. Positions are computed in cell-local coordinates and shifted by
 * getBounds() only for painting.
 */
package com.zalralix.widgets.ui.table.renderers;

import com.zalralix.ui.resources.McResourceManager;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;
import com.zalralix.widgets.models.MiLinkWidgetModel;
import com.zalralix.widgets.models.empty.McEmptyTableRecord;
import com.zalralix.widgets.models.table.MiTableWidgetRecord;
import com.zalralix.widgets.ui.link.McGeneralLink;
import com.zalralix.widgets.ui.link.McLink;
import com.zalralix.widgets.ui.table.viewer.McAbstractColumnViewer;
import com.zalralix.widgets.util.McTableStyle;
import com.zalralix.widgets.util.McUtils;

import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.TextLayout;

public class McLinkCellRenderer extends McAbstractCellRenderer {

	/**
	 * One-pixel cell border that is excluded from the image clipping area and from the height used
	 * to centre the icon vertically.
	 */
	private static final int CELL_FRAME_WIDTH = 1;
	private static final int TEXT_TOP_MARGIN = 2;
	private static final int TEXT_BOTTOM_MARGIN = 2;
	private static final int TEXT_LEFT_MARGIN = 2;
	private static final int TEXT_RIGHT_MARGIN = 2;
	/**
	 * The rendered width of this single space in the cell font becomes the gap between icon and
	 * text.
	 */
	private static final String SPACING = " ";

	// cache margin between text and icon
	private int imageLabelSpacing = 0;

	public McLinkCellRenderer(McAbstractColumnViewer viewer) {
		super(viewer);
	}

	@Override
	protected void drawCellContent(GC gc, GridItem item) {
		// The spacing is refreshed first because drawText and drawImage both derive widths and
		// positions from it.
		MiOpt<MiLinkWidgetModel> model = getCellModel(item);
		if(model.isDefined()) {
			updateImageSpacing(item);
			drawText(gc, item, model.get());
			drawImage(gc, item, model.get());
		}
	}

	/**
	 * The gap is 0 when there is no icon or no text. Otherwise it starts at the width of a space
	 * and shrinks by any shortfall in text room. For example, with a 4px space, an available width
	 * of -3 leaves a gap of 1, and -10 clamps it to 0.
	 */
	private void updateImageSpacing(GridItem item) {
		Image image = getImage(item);
		String text = item.getText(getColumn());
		if(image == null || text.isEmpty()) {
			imageLabelSpacing = 0;
			return;
		}

		Font font = tableViewer.getCellFont(item, getColumn());
		imageLabelSpacing = McUtils.getTextSize(font, SPACING).x;
		// This already uses the new gap, because getImageWidth adds imageLabelSpacing.
		int availableWidth = getAvailableTextWidth(item);
		if(availableWidth < 0) {
			imageLabelSpacing = Math.max(0, imageLabelSpacing + availableWidth);
		}
	}

	/**
	 * Returns without painting for empty text or when the icon leaves no horizontal room.
	 * Alignment is left here because the horizontal offset for right or centre alignment is
	 * already in the text location.
	 */
	private void drawText(GC gc, GridItem item, MiLinkWidgetModel model) {
		String text = item.getText(getColumn());
		if(text.isEmpty()) {
			return;
		}

		int availableWidth = getAvailableTextWidth(item);
		if(availableWidth <= 0) {
			return;
		}

		Font font = tableViewer.getCellFont(item, getColumn());
		TextLayout textLayout = tableViewer.getTextLayout(item.getDisplay(), text, availableWidth);
		textLayout.setFont(font);
		modifyTextLayout(textLayout, item);
		textLayout.setAlignment(SWT.LEFT);
		McUtils.setTextStyles(textLayout, model.getLinks(true, false), getLinkUnderCursor(item), getState());
		RGB foreground = McTableStyle.getInstance(getDisplay()).getCellForegroundColor(getState());
		gc.setForeground(McResourceManager.getInstance().getColor(foreground));
		gc.setFont(font);
		// The clip starts at the text origin and spans only the available width and the cell
		// height minus both margins, so long text cannot paint over the icon area or past the
		// cell.
		Rectangle clipping = getTextClipping(item, availableWidth, model);
		gc.setClipping(clipping);
		Point gridTextLocation = getGridTextLocation(item, model);
		textLayout.draw(gc, gridTextLocation.x, gridTextLocation.y);
		// clear the clipping region
		clipping = null;
		gc.setClipping(clipping);
	}

	private Point getGridTextLocation(GridItem item, MiLinkWidgetModel model) {
		Rectangle bounds = getBounds();
		Point cellTextLocation = getCellTextLocation(item, model);
		int x = bounds.x + cellTextLocation.x;
		int y = bounds.y + cellTextLocation.y;
		return new Point(x, y);
	}

	/**
	 * Returns cell-local bounds. With preferred set, it returns the full measured text size.
	 * Otherwise the width is clamped to the range from 0 to the available width: with 50 available
	 * and 80 preferred it is 50, and with -5 available it is 0. Without a model it returns an
	 * empty rectangle.
	 */
	@Override
	public Rectangle getTextBounds(GridItem item, boolean preferred) {
		MiOpt<MiLinkWidgetModel> cellModel = getCellModel(item);
		if(cellModel.isDefined()) {
			Point location = getCellTextLocation(item, cellModel.get());
			Point preferredTextExtent = getPreferredTextExtent(item);
			if(preferred) {
				return new Rectangle(location.x, location.y, preferredTextExtent.x, preferredTextExtent.y);
			}
			int availableTextWidth = getAvailableTextWidth(item);
			int textWidth = Math.min(Math.max(0, availableTextWidth), preferredTextExtent.x);
			return new Rectangle(location.x, location.y, textWidth, preferredTextExtent.y);
		}
		return new Rectangle(0, 0, 0, 0);
	}

	/**
	 * Utility method that returns the top left corner of the text within a cell.
	 */
	private Point getCellTextLocation(GridItem item, MiLinkWidgetModel model) {
		// The x offset adds the left margin, the toggle area and the alignment indent. For a left
		// icon it also adds the icon width plus the gap. For example, 2 + 0 + 10 + (16 + 4) gives
		// 34. The y offset is always the top margin.
		int x = TEXT_LEFT_MARGIN + getToggleAreaWidth(item) + getHorizontalAlignmentIndent(item);
		if(SWT.LEFT == model.getIconPosition()) {
			// icon is on left-hand side of text, so we need to push the text to the side
			x = x + getImageWidth(item);
		}
		int y = TEXT_TOP_MARGIN;
		return new Point(x, TEXT_TOP_MARGIN);
	}

	/**
	 * Measures the whole cell text in the cell font, ignoring any clipping or room limit.
	 */
	private Point getPreferredTextExtent(GridItem item) {
		Font font = tableViewer.getCellFont(item, getColumn());
		String text = item.getText(getColumn());
		Point textExtent = McUtils.getTextSize(font, text);
		return textExtent;
	}

	/**
	 * Returns none when the item is null, its data is null, or the record has no model for this
	 * column. The cast assumes any non-null data is a record of link models.
	 */
	@SuppressWarnings("unchecked")
	private MiOpt<MiLinkWidgetModel> getCellModel(GridItem item) {
		MiOpt<MiLinkWidgetModel> cellModel = McOpt.none();

		if(item != null) {
			MiTableWidgetRecord<MiLinkWidgetModel> record = (MiTableWidgetRecord<MiLinkWidgetModel>)item.getData();
			if(record != null) {
				MiOpt<MiLinkWidgetModel> modelOpt = record.getCellModel(getColumnId());
				if(modelOpt.isDefined()) {
					MiLinkWidgetModel model = modelOpt.get();
					cellModel = McOpt.opt(model);
				}
			}
		}

		return cellModel;
	}

	/**
	 * The image is clipped to the cell inside its frame. For a disabled link, a greyed copy is
	 * created on each paint and disposed right after drawing to release its native handle.
	 */
	private void drawImage(GC gc, GridItem item, MiLinkWidgetModel model) {
		Image image = getImage(item);
		if(image != null) {
			Point location = getGridImageLocation(item, model);
			Rectangle clipping = getImageClipping();
			gc.setClipping(clipping);
			if(!model.isLinkEnabled()) {
				Image disabledImage = new Image(image.getDevice(), image, SWT.IMAGE_DISABLE);
				gc.drawImage(disabledImage, location.x, location.y);
				disabledImage.dispose();
			}
			else {
				gc.drawImage(image, location.x, location.y);
			}

			// Reset the clipping region.
			clipping = null;
			gc.setClipping(clipping);
		}
	}

	private Point getGridImageLocation(GridItem item, MiLinkWidgetModel model) {
		Rectangle bounds = getBounds();
		Point cellImageLocation = getCellImageLocation(item, model);
		int x = bounds.x + cellImageLocation.x;
		int y = bounds.y + cellImageLocation.y;
		return new Point(x, y);
	}

	/**
	 * Returns (0,0) when there is no icon. The y offset centres the icon in the cell height minus
	 * the frame, so a 21px cell with a 16px icon gives (21-1-16)/2 = 2. The x offset starts at 1
	 * plus the toggle area and indent, and a right-hand icon moves past the clamped text width
	 * plus the gap.
	 */
	private Point getCellImageLocation(GridItem item, MiLinkWidgetModel model) {
		int x = 0;
		int y = 0;
		Image image = getImage(item);
		if(image != null) {
			Rectangle cellBounds = getBounds();
			Rectangle imageBounds = image.getBounds();
			y = (cellBounds.height - CELL_FRAME_WIDTH - imageBounds.height) / 2;

			int imagePosition = model.getIconPosition();
			x = 1 + getToggleAreaWidth(item) + getHorizontalAlignmentIndent(item);
			if(SWT.RIGHT == imagePosition) {
				x += getTextBounds(item, false).width + imageLabelSpacing;
			}
		}
		return new Point(x, y);
	}

	/**
	 * The clip is the cell inset by the frame on every side, so a 100x20 cell at (0,0) gives
	 * (1,1,98,18).
	 */
	private Rectangle getImageClipping() {
		Rectangle cellBounds = getBounds();
		int width = cellBounds.width - (CELL_FRAME_WIDTH * 2);
		int height = cellBounds.height - (CELL_FRAME_WIDTH * 2);
		return new Rectangle(cellBounds.x + CELL_FRAME_WIDTH, cellBounds.y + CELL_FRAME_WIDTH, width, height);
	}

	private Rectangle getTextClipping(GridItem item, int availableWidth, MiLinkWidgetModel model) {
		Point textLocation = getGridTextLocation(item, model);
		int height = getBounds().height - TEXT_TOP_MARGIN - TEXT_BOTTOM_MARGIN;
		return new Rectangle(textLocation.x, textLocation.y, availableWidth, height);
	}

	/**
	 * Placeholder rows backed by an empty record show no icon, even if the item has one set.
	 */
	@Override
	protected Image getImage(GridItem item) {
		Image result = null;
		if(!(item.getData() instanceof McEmptyTableRecord)) {
			result = item.getImage(getColumn());
		}
		return result;
	}

	/**
	 * Utility method to calculate the offset to indent the text due to horizontal alignment.
	 */
	private int getHorizontalAlignmentIndent(GridItem item) {
		int indent = 0;
		int cellWidth = getAvailableCellWidth(item);
		int preferredTextWidth = getPreferredTextExtent(item).x;
		int availableTextWidth = getAvailableTextWidth(item);
		int textWidth = Math.min(Math.max(0, availableTextWidth), preferredTextWidth);
		int linkWidth = textWidth + getImageWidth(item);
		int alignment = getCellAlignment();
		if(alignment == SWT.RIGHT) {
			indent = Math.max(0, cellWidth - linkWidth);
		}
		else if(alignment == SWT.CENTER) {
			indent = Math.max(0, (cellWidth - linkWidth) / 2);
		}
		return indent;
	}

	private void modifyTextLayout(TextLayout txtLayout, GridItem item) {
		// The layout shows the text produced by the viewer for this item and row state rather than
		// the raw item text.
		String text = tableViewer.calculateItemText(txtLayout, item, item.getText(getColumn()), false, tableViewer.isCurrentRow(item));
		txtLayout.setText(text);
	}

	/**
	 * Cell width minus the icon and its gap. This can be negative when the icon is wider than the
	 * cell, which both updateImageSpacing and drawText check.
	 */
	private int getAvailableTextWidth(GridItem item) {
		int cellWidth = getAvailableCellWidth(item);
		int imageWidth = getImageWidth(item);
		return cellWidth - imageWidth;
	}

	private int getAvailableCellWidth(GridItem item) {
		int width = 0;
		if(item != null) {
			// Cell width minus the toggle area and both text margins, never below 0, and 0 for a
			// null item.
			width = getBounds().width - getToggleAreaWidth(item) - TEXT_LEFT_MARGIN - TEXT_RIGHT_MARGIN;
		}
		return Math.max(0, width);
	}

	/**
	 * Counts the gap only when an icon is present, so text-only cells give their full width to the
	 * text.
	 */
	private int getImageWidth(GridItem item) {
		int width = 0;
		if(item != null) {
			Image image = getImage(item);
			if(image != null) {
				int gap = imageLabelSpacing;
				width = width + image.getBounds().width + gap;
			}
		}
		return width;
	}

	@Override
	public MiOpt<McLink> getLinkUnderCursor(GridItem item) {
		MiOpt<McLink> currentLink = McOpt.none();

		// do not bother computing if the by-definition answer will be "false"
		if(item != null && isDisplayLink()) {
			MiOpt<MiLinkWidgetModel> model = getCellModel(item);
			if(model.isDefined()) {
				Point mouseCoords = mapToCell(getMousePosition(), item);
				// compute the bounds of the formatted text
				updateImageSpacing(item);
				Rectangle textBounds = getTextBounds(item, false);
				// factor the size and position of the icon
				int imagePosition = model.get().getIconPosition();
				// The gap lies on the icon's side of the text, so the hit area grows leftward for
				// a left icon and only wider for a right icon.
				if(imagePosition == SWT.LEFT) {
					textBounds.x -= imageLabelSpacing;
					textBounds.width += imageLabelSpacing;
				}
				else if(imagePosition == SWT.RIGHT) {
					textBounds.width += imageLabelSpacing;
				}

				boolean overLabel = textBounds.contains(mouseCoords);
				boolean overImage = false;

				Image image = getImage(item);
				if(image != null) {
					Point imageLocation = getCellImageLocation(item, model.get());
					Rectangle imageBounds = getImage(item).getBounds();
					imageBounds = new Rectangle(imageLocation.x, imageLocation.y, imageBounds.width, imageBounds.height);
					overImage = imageBounds.contains(mouseCoords);
				}

				if(overLabel || overImage) {
					// A new link is built from the model and the current cell text on each hit.
					McLink link = new McGeneralLink(model.get(), item.getText(getColumn()));
					currentLink = McOpt.opt(link);
				}
			}
		}

		return currentLink;
	}

	/**
	 * Converts a point in grid coordinates to local cell coordinates.
	 */
	private Point mapToCell(Point point, GridItem item) {
		// Subtracts the origin of this item's bounds in the renderer's column.
		Rectangle itemBounds = item.getBounds(getColumn());
		int x = point.x - itemBounds.x;
		int y = point.y - itemBounds.y;
		return new Point(x, y);
	}

	// OVERRIDES

	@Override
	public boolean isDisplayLink() {
		return true;
	}

	@Override
	public boolean isRendererAction(MouseEvent event) {
		return false;
	}

}
