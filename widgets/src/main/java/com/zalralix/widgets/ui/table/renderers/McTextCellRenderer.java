/*
 * Paints one text cell of a Nebula Grid table: a primary text, an optional secondary field placed
 * left or right of it, link styling and hit-testing, alignment, and a mandatory marker for empty
 * editable cells. drawCellContent draws the text first and then the marker. drawText calls
 * drawSecondaryField before the primary text and gives the primary text only the width the
 * secondary field left over. getLinkUnderCursor rebuilds the primary text layout and uses
 * mapToCell to move the cursor into layout coordinates, subtracting the same offsets drawText
 * uses. All instances share two static text-size caches, while each renderer resolves its widget
 * type lazily and caches it.
 */
package com.zalralix.widgets.ui.table.renderers;

import com.zalralix.ui.attributes.McFontDescriptor;
import com.zalralix.ui.resources.McResourceManager;
import com.zalralix.ui.style.McColor;
import com.zalralix.ui.style.McWidgetStyle;
import com.zalralix.ui.style.MiWidgetStyle;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.widgets.models.MeGuiWidgetType;
import com.zalralix.widgets.models.MiBasicWidgetModel;
import com.zalralix.widgets.models.MiTextWidgetModel;
import com.zalralix.widgets.models.table.MiTableWidgetColumnModel;
import com.zalralix.widgets.models.table.MiTableWidgetModel;
import com.zalralix.widgets.models.table.MiTableWidgetRecord;
import com.zalralix.widgets.ui.link.McLink;
import com.zalralix.widgets.ui.table.McCellState;
import com.zalralix.widgets.ui.table.viewer.McAbstractColumnViewer;
import com.zalralix.widgets.util.McStyleManager;
import com.zalralix.widgets.util.McTableStyle;
import com.zalralix.widgets.util.McUtils;
import com.zalralix.widgets.util.MiCellEditor;

import java.util.Iterator;

import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.TextLayout;
import org.eclipse.swt.graphics.TextStyle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

public class McTextCellRenderer extends McAbstractCellRenderer {

	/**
	 * Static, so every renderer shares them; textSizeCache also supplies font metrics and
	 * shortened strings, while secondaryFieldSizeCache is read only inside
	 * calculateSecondaryFieldSize.
	 */
	private static final McTextSizeCache textSizeCache = new McTextSizeCache();
	private static final McTextSizeCache secondaryFieldSizeCache = new McTextSizeCache();

	private static final int FOCUS_FRAME_WIDTH = 1;

	/**
	 * Pixel padding between the cell bounds and its text; computeMaxSize, getAvailableTextWidth,
	 * mapToCell and both draw methods all subtract the same values, so changing one moves
	 * hit-testing and painting together.
	 */
	public static final int TOP_MARGIN = 2;
	public static final int BOTTOM_MARGIN = 2;
	public static final int LEFT_MARGIN = 3;
	public static final int RIGHT_MARGIN = 3;

	/**
	 * Null until getWidgetType first runs, then kept for the renderer's lifetime, so a later
	 * change of the column type is not seen.
	 */
	private MeGuiWidgetType widgetType;

	public McTextCellRenderer(McAbstractColumnViewer tableViewer) {
		super(tableViewer);
	}

	/**
	 * Only the width grows, by the 6 px of horizontal margins; the height from the base class is
	 * returned unchanged.
	 */
	@Override
	Point computeMaxSize(GridItem item) {
		Point size = super.computeMaxSize(item);
		size.x = size.x + LEFT_MARGIN + RIGHT_MARGIN;
		return size;
	}

	private boolean isLongText() {
		if(this.getWidgetType() == MeGuiWidgetType.LONG_TEXT_FIELD) {
			return true;
		}
		return false;
	}

	/**
	 * Without a cell model the result is a zero-size rectangle at the text origin. With preferred,
	 * the width is the primary text plus the secondary contribution, and long text takes its
	 * height from the wrapped layout; otherwise the whole free width and the item height minus the
	 * margins are returned.
	 */
	@Override
	public Rectangle getTextBounds(final GridItem item, final boolean preferred) {
		final Rectangle textBounds = new Rectangle(LEFT_MARGIN + this.getToggleAreaWidth(item), TOP_MARGIN, 0, 0);
		final MiOpt<MiTextWidgetModel> cellModelPtr = this.getCellModel(item);
		if(cellModelPtr.isDefined()) {
			// The grid's shared sizing GC is measured with; its font is switched several times
			// below and not restored.
			final GC gc = item.getParent().getSizingGC();
			final Font primaryFieldFont = McResourceManager.getInstance().getFont(
					new McFontDescriptor(item.getFont(this.getColumn())));
			gc.setFont(primaryFieldFont);
			final String text = item.getText(this.getColumn());
			Point primaryFieldSize = textSizeCache.getTextSize(gc, text);
			Point secondaryFieldSize = new Point(0, 0);
			int secondaryFieldActualWidth = 0;
			MiTextWidgetModel cellModel = cellModelPtr.get();
			MiOpt<MiTextWidgetModel> secondaryFieldModel = cellModel.getSecondaryField();
			int availableTextWidth = this.getAvailableTextWidth(item);
			// Long text fields never show a secondary field, matching drawSecondaryField and
			// mapToCell.
			if(secondaryFieldModel.isDefined() && !this.isLongText()) {
				String secondaryFieldValue = secondaryFieldModel.get().getGuiValue(true, false);
				if(!secondaryFieldValue.isEmpty()) {
					MiWidgetStyle secondaryFieldStyle = secondaryFieldModel.get().getWidgetStyle();
					Font secondaryFieldFont = getSecondaryFieldFont(cellModel.getWidgetStyle(), secondaryFieldStyle);
					secondaryFieldActualWidth = this.calculateSecondaryFieldSize(McOpt.opt(gc), secondaryFieldFont, secondaryFieldValue,
							availableTextWidth).x;
					gc.setFont(secondaryFieldFont);
					secondaryFieldSize = textSizeCache.getTextSize(gc, secondaryFieldValue);
					// When the ratio cap applies (also when the capped width equals the natural
					// width), the secondary part is rescaled from the ratio and the primary width
					// is subtracted. Example: ratio 40, capped 80, primary 100 gives (81*100)/40 -
					// 100 = 202 - 100 = 102.
					if(secondaryFieldActualWidth <= secondaryFieldSize.x) {
						final int percentageBase = 100;
						secondaryFieldSize.x = ((secondaryFieldActualWidth + FOCUS_FRAME_WIDTH) * percentageBase)
								/ McStyleManager.getInstance().getSecondaryFieldRatio()
								- primaryFieldSize.x;
					}
					// The spacing between both fields is counted only when the secondary value is
					// non-empty.
					secondaryFieldSize.x += McUtils.getCompoundFieldSpacing(primaryFieldFont);
				}
			}
			if(preferred) {
				textBounds.width = primaryFieldSize.x + secondaryFieldSize.x;
				if(MeGuiWidgetType.LONG_TEXT_FIELD != this.getWidgetType()) {
					textBounds.height = Math.max(primaryFieldSize.y, secondaryFieldSize.y);
				} else {
					// Long text wraps at the available width, so its height comes from the
					// laid-out text rather than one line of font height.
					final Display display = Display.getCurrent ();
					final TextLayout txtLayout = this.tableViewer.getTextLayout(display, text, availableTextWidth);
					textBounds.height = txtLayout.getBounds().height;
				}
			} else {
				textBounds.width = availableTextWidth;
				textBounds.height = item.getHeight() - TOP_MARGIN - BOTTOM_MARGIN;
			}
		}
		return textBounds;
	}

	/**
	 * Example: cell width 100, toggle area 16 gives 100-16-3-3 = 78, and long text also loses the
	 * vertical scrollbar width. A null item starts from 0 but long text still subtracts, so the
	 * result can be negative; callers check for > 0.
	 */
	int getAvailableTextWidth(final GridItem item) {
		int width = 0;
		if(item != null) {
			width = this.getBounds().width - this.getToggleAreaWidth(item) - LEFT_MARGIN - RIGHT_MARGIN;
		}
		if(this.isLongText()) {
			width -= this.tableViewer.getVScrollWidth();
		}
		return width;
	}

	/**
	 * The order decides: an editor overlapping the cell suppresses the tooltip first, long text
	 * never shows one, and a link in an open cell forces one before the base rule is asked.
	 */
	@Override
	public boolean isShowTooltip(final GridItem item) {
		final MiCellEditor<? extends MiBasicWidgetModel> cellEditor = this.tableViewer.getEditor();

		if(cellEditor != null && cellEditor.getComponent() != null
				&& cellEditor.getComponent().getBounds().intersects(this.getBounds())) {
			return false;
		}
		if(this.isLongText()) {
			return false;
		}

		if(this.hasLinkInEditableCell(item)) {
			return true;
		}

		return super.isShowTooltip(item);
	}

	/**
	 * A cell counts only if it has a model with at least one link and the model is not closed.
	 */
	private boolean hasLinkInEditableCell(final GridItem item) {
		final MiOpt<MiTextWidgetModel> cellModel = this.getCellModel(item);
		if(cellModel.isDefined() && !cellModel.get().getLinks(true, false).isEmpty() && !cellModel.get().isClosed()) {
			return true;
		}
		return false;
	}

	/**
	 * Returns none unless the cursor control is a Grid and the row under the cursor is this item.
	 * The primary layout is rebuilt with the same font and shortened text as when painting, and
	 * the first link whose character bounds contain the cursor wins.
	 */
	@Override
	public MiOpt<McLink> getLinkUnderCursor(final GridItem item) {
		MiOpt<McLink> currentLink = McOpt.none();
		final Display display = Display.getCurrent();
		final Control control = display.getCursorControl();
		//only when the item is set, links are displayed and the cursor is over a grid
		if(item != null && this.isDisplayLink() && control instanceof Grid) {
			final Grid grid = (Grid)control;
			final Point cursorLocation = display.getCursorLocation();
			// Maps display-relative cursor coordinates into the grid's own coordinate space, which
			// grid.getItem expects.
			final Point point = display.map(null, grid, cursorLocation);
			final GridItem mouseItem = grid.getItem(point);

			final int availableTextWidth = this.getAvailableTextWidth(item);
			if(mouseItem == item && availableTextWidth > 0) {
				final TextLayout textLayout =
						this.tableViewer.getTextLayout(item.getDisplay(), item.getText(this.getColumn()), availableTextWidth);
				final Font font = this.tableViewer.getCellFont(item, this.getColumn());
				textLayout.setFont(font);
				modifyTextLayout(textLayout, item);
				final String text = textLayout.getText();
				final Point mouseCoords = mapToCell(this.getMousePosition(), item);
				final MiOpt<MiTextWidgetModel> model = this.getCellModel(item);
				if(model.isDefined()) {
					for (final McLink link : model.get().getLinks(true, false)) {
						int start = link.start;
						// TextLayout ranges are inclusive, so start 4 with length 3 gives end 6;
						// calculateItemText may have shortened the text, so with a text of length
						// 5 the end is clamped to 4.
						int end = link.start + link.length - 1;
						if(end > text.length() - 1) {
							end = text.length() - 1;
						}
						if(textLayout.getBounds(start, end).contains(mouseCoords)) {
							currentLink = McOpt.opt(link);
							break;
						}
					}
				}
			}
		}
		return currentLink;
	}

	/**
	 * Example: point x 250, cell x 200, no toggle area, left-aligned secondary indent 40 gives
	 * 250-200-0-3-40 = 7. The y shift of FOCUS_FRAME_WIDTH + 1 equals TOP_MARGIN, the offset
	 * drawText uses for the primary text.
	 */
	private Point mapToCell(final Point point, final GridItem item) {
		final Rectangle itemBounds = item.getBounds(this.getColumn());
		int secondaryFieldIndent = 0;
		if(!this.isLongText()) {
			secondaryFieldIndent = this.calculateSecondaryFieldIndent(item);
		}
		final int x = point.x - itemBounds.x - this.getToggleAreaWidth(item) - LEFT_MARGIN - secondaryFieldIndent;
		final int y = point.y - itemBounds.y - FOCUS_FRAME_WIDTH - 1;
		return new Point(x, y);
	}

	/**
	 * This renderer never claims mouse events as its own actions.
	 */
	@Override
	public boolean isRendererAction(final MouseEvent event) {
		return false;
	}

	/**
	 * The marker is drawn after the text, and drawText draws nothing for empty text, the only case
	 * in which the marker shows.
	 */
	@Override
	protected void drawCellContent(final GC gc, final GridItem item) {
		this.drawText(gc, item);
		this.drawMandatoryMarker(gc, item);
	}

	/**
	 * Example: available width 200, secondary field 60 wide, spacing 8 leaves 200-60-8 = 132 for
	 * the primary text. Nothing is drawn for empty text or when no width is left.
	 */
	protected void drawText(final GC gc, final GridItem item) {
		final McCellState cellState = this.getState();
		final int availableWidth = this.getAvailableTextWidth(item);
		final String text = item.getText(this.getColumn());
		if(!text.isEmpty() && availableWidth > 0) {
			final Font font = this.tableViewer.getCellFont(item, this.getColumn());
			gc.setFont(font);
			{
				final RGB cellForegroundColor = McTableStyle.getInstance(this.getDisplay()).getCellForegroundColor(cellState);
				gc.setForeground(McResourceManager.getInstance().getColor(cellForegroundColor));
				final MiOpt<MiTextWidgetModel> cellModelPtr = this.getCellModel(item);
				if(cellModelPtr.isDefined()) {
					final MiTextWidgetModel cellModel = cellModelPtr.get();
					final boolean hasSecondaryField = cellModel.getSecondaryField().isDefined();
					final int compoundFieldSpacing = hasSecondaryField ? McUtils.getCompoundFieldSpacing(font) : 0;
					final Point secondaryFieldSize =
							this.drawSecondaryField(gc, item, cellModel, cellState, compoundFieldSpacing, availableWidth, cellModel
									.getSecondaryFieldAlignment());
					final int primaryFieldAvailableWidth =
							hasSecondaryField ? availableWidth - secondaryFieldSize.x - compoundFieldSpacing : availableWidth;
					if(primaryFieldAvailableWidth > 0) {
						// Set again because drawSecondaryField may have switched the foreground to
						// the secondary field's colour.
						gc.setForeground(McResourceManager.getInstance().getColor(cellForegroundColor));
						final TextLayout txtLayout = this.tableViewer.getTextLayout(item.getDisplay(), text, primaryFieldAvailableWidth);

						final Rectangle bounds = this.getBounds();
						int textX = bounds.x + LEFT_MARGIN;
						int textY = bounds.y;

						// A left-aligned secondary field takes the start of the cell, so the
						// primary text starts after it and the spacing.
						if(hasSecondaryField && cellModel.getSecondaryFieldAlignment() == SWT.LEFT) {
							textX = textX + secondaryFieldSize.x + compoundFieldSpacing;
						}
						txtLayout.setFont(font);
						// Replaces the layout text with the shortened or adjusted text from
						// calculateItemText; the underline range below is taken from that text,
						// not from the item text.
						modifyTextLayout(txtLayout, item);

						// Link styles go on before the underline; setStyle asks
						// getLinkUnderCursor, so painting depends on the current cursor position
						// for hover styling.
						setStyle(item, txtLayout, cellState);

						if(isPrimaryFieldUnderline(cellModel.getWidgetStyle())) {
							final TextStyle underlineTextStyle = new TextStyle();
							underlineTextStyle.underline = true;
							// The end index is inclusive, so length - 1 underlines up to the last
							// character.
							txtLayout.setStyle(underlineTextStyle, 0, txtLayout.getText().length() - FOCUS_FRAME_WIDTH);
						}

						textX = textX + this.getToggleAreaWidth(item);
						textY = textY + TOP_MARGIN;
						final int alignment = getCellAlignment();
						// Long text keeps wrapping and lets the layout align each line. Otherwise
						// wrapping is switched off and alignment becomes an x offset. Example:
						// width 132, text 52 centred shifts by 40, right-aligned by 80; wider text
						// gets offset 0 and is clipped.
						if(this.isLongText()) {
							txtLayout.setAlignment(alignment);
						} else {
							txtLayout.setWidth(-1);// no wrapping here
							final String actualText = txtLayout.getText();
							final int actualTextWidth = textSizeCache.getTextSize(gc, actualText).x;

							if(alignment == SWT.CENTER) {
								final int xTemp = Math.max((primaryFieldAvailableWidth - actualTextWidth) / 2, 0);
								textX = textX + xTemp;
							} else if(alignment == SWT.RIGHT) {
								final int xTemp = Math.max(primaryFieldAvailableWidth - actualTextWidth, 0);
								textX = textX + xTemp;
							}
						}
						// Clipping to the primary region keeps the text off the secondary field
						// and the right edge, and it is reset to null afterwards so later drawing
						// such as the marker is not clipped.
						Rectangle clipping = new Rectangle(textX, textY, primaryFieldAvailableWidth,
								bounds.height - TOP_MARGIN - BOTTOM_MARGIN);
						gc.setClipping(clipping);
						//print text
						txtLayout.draw(gc, textX, textY);

						clipping = null;
						gc.setClipping(clipping);
					}
				}
			}
		}
	}

	/**
	 * Skipped when the style manager has no marker image or it is already disposed; the image is
	 * centred vertically, plus one pixel.
	 */
	private void drawMandatoryMarker(final GC gc, final GridItem item) {
		if(isDrawMandatoryMarker(this.getState(), item)) {
			final Image mandatoryMarker = McStyleManager.getInstance().getMandatoryMarker();
			if(mandatoryMarker != null && !mandatoryMarker.isDisposed()) {
				final Rectangle bounds = this.getBounds();
				final Rectangle imageRect = mandatoryMarker.getBounds();

				final int markerX = getMandatoryMarkerX(bounds, imageRect);
				gc.drawImage(mandatoryMarker, markerX, bounds.y + (bounds.height / 2) - (imageRect.height / 2) + 1);
			}
		}
	}

	/**
	 * All four must hold, so a value or an open editor hides the marker.
	 */
	private boolean isDrawMandatoryMarker(final McCellState state, final GridItem item) {
		return state.isMandatory() && state.isCellEditable() && !state.isEditorActive()
				&& item.getText(this.getColumn()).isEmpty();
	}

	/**
	 * Example: bounds x 0, width 120, image 8 wide, margin 2 gives 120-8-4 = 108.
	 */
	int getMandatoryMarkerX(final Rectangle bounds, final Rectangle imageBounds) {
		final int markerX = bounds.x + bounds.width - imageBounds.width - (McStyleManager.getInstance().getMandatoryMargin() * 2);
		return markerX;
	}

	/**
	 * Needs both a cell model and record data on the item; without links no styles are set.
	 */
	private void setStyle(final GridItem item, final TextLayout textLayout, final McCellState cellState) {
		final MiOpt<MiTextWidgetModel> model = this.getCellModel(item);
		if(model.isDefined() && item.getData() != null) {
			final MiList<McLink> links = model.get().getLinks(true, false);
			if(!links.isEmpty()) {
				final MiOpt<McLink> hoverLink = this.getLinkUnderCursor(item);
				McUtils.setTextStyles(textLayout, links, hoverLink, cellState);
			}
		}
	}

	/**
	 * An explicit false in the cell style does not stop a true theme table default from
	 * underlining.
	 */
	private boolean isPrimaryFieldUnderline(final MiWidgetStyle primaryFieldStyle) {
		if(primaryFieldStyle.isUnderline().isDefined() && primaryFieldStyle.isUnderline().get()) {
			return true;
		}

		final MiWidgetStyle defaultTableStyle = McStyleManager.getInstance().getTheme().getTableStyle();
		if(defaultTableStyle.isUnderline().isDefined() && defaultTableStyle.isUnderline().get()) {
			return true;
		}

		return false;
	}

	/**
	 * Returns (0,0) when nothing is drawn: no secondary field, long text, empty value or zero
	 * capped width, and drawText then gives the primary text the full width. The foreground is
	 * left as set here, which drawText resets.
	 */
	private Point drawSecondaryField(final GC gc, final GridItem item, final MiTextWidgetModel cellModel,
			final McCellState cellState, final int compoundFieldSpacing, final int availableWidth, final int secondaryFieldAlignment) {
		int textX = 0;
		int textY = 0;
		int width = 0;
		int height = 0;
		RGB backgroundColor = null;
		final Rectangle cellBounds = this.getBounds();
		Rectangle clipping = null;
		if(cellModel.getSecondaryField().isDefined() && MeGuiWidgetType.LONG_TEXT_FIELD != this.getWidgetType()) {
			final MiTextWidgetModel secondaryFieldModel = cellModel.getSecondaryField().get();
			final String secondaryFieldValue = secondaryFieldModel.getGuiValue(true, false);
			if(!secondaryFieldValue.isEmpty()) {
				final MiWidgetStyle secondaryFieldStyle = secondaryFieldModel.getWidgetStyle();
				if(secondaryFieldStyle.getBackgroundColor().isDefined()) {
					// A background is filled only when the secondary style defines one; the colour
					// comes from the table style for the cell state derived from that style.
					final McCellState secondaryFieldCellState = cellState.of(secondaryFieldStyle);
					backgroundColor = McTableStyle.getInstance().getCellBackgroundColor(secondaryFieldCellState);
				}
				if(secondaryFieldStyle.getForegroundColor().isDefined()) {
					gc.setForeground(McResourceManager.getInstance().getColor(secondaryFieldStyle.getForegroundColor().get().asRGB()));
				}
				final Font secondaryFieldFont = getSecondaryFieldFont(cellModel.getWidgetStyle(), secondaryFieldStyle);

				// The cap is computed from the width after the spacing, so with 200 available,
				// spacing 8 and ratio 30 the field is at most 57 wide.
				final Point secondaryFieldSize =
						this.calculateSecondaryFieldSize(McOpt.opt(gc), secondaryFieldFont, secondaryFieldValue, availableWidth
								- compoundFieldSpacing);
				if(secondaryFieldSize.x > 0) {
					// Read before the font switch, while the GC still holds the primary font set
					// in drawText, so both baselines can be aligned. Example: primary ascent plus
					// leading 14, secondary 11 places the text 2 + 3 = 5 px below the cell top.
					final FontMetrics primaryFontMetrics = textSizeCache.getFontMetrics(gc);
					final int primaryFieldBaseline = primaryFontMetrics.getAscent() + primaryFontMetrics.getLeading();
					gc.setFont(secondaryFieldFont);
					// The value is shortened to the capped width before layout, and wrapping is
					// then switched off.
					final TextLayout textLayout =
							this.tableViewer.getTextLayout(item.getDisplay(), textSizeCache.getShortString(gc, secondaryFieldValue,
									secondaryFieldSize.x), secondaryFieldSize.x);
					textLayout.setFont(secondaryFieldFont);
					textLayout.setWidth(-1);
					final Rectangle backgroundBounds = new Rectangle(0, cellBounds.y, 0, cellBounds.height);
					// Only LEFT and RIGHT positions are computed. Right example: cell x 0, width
					// 200, field 50, spacing 8 gives text x 200-50-3-1 = 146 and background x
					// 200-50-8-3-1 = 138 with width 50+8+3 = 61.
					if(secondaryFieldAlignment == SWT.LEFT) {
						textX = cellBounds.x + this.getToggleAreaWidth(item) + LEFT_MARGIN;
						backgroundBounds.x = cellBounds.x + this.getToggleAreaWidth(item);
						backgroundBounds.width = LEFT_MARGIN + secondaryFieldSize.x + compoundFieldSpacing - 2;
					} else if(secondaryFieldAlignment == SWT.RIGHT) {
						textX = cellBounds.x + cellBounds.width - secondaryFieldSize.x - RIGHT_MARGIN - FOCUS_FRAME_WIDTH;
						backgroundBounds.x =
								cellBounds.x + cellBounds.width - secondaryFieldSize.x - compoundFieldSpacing - RIGHT_MARGIN
								- FOCUS_FRAME_WIDTH;
						backgroundBounds.width = secondaryFieldSize.x + compoundFieldSpacing + RIGHT_MARGIN;
					}
					// A defined value in the secondary style decides first, then the primary
					// style, then the theme.
					if(isSecondaryFieldUnderline(cellModel.getWidgetStyle(), secondaryFieldStyle)) {
						final TextStyle underlineTextStyle = new TextStyle();
						underlineTextStyle.underline = true;
						textLayout.setStyle(underlineTextStyle, 0, textLayout.getText().length() - FOCUS_FRAME_WIDTH);
					}
					final FontMetrics secondaryFontMetrics = textSizeCache.getFontMetrics(gc);
					final int secondaryFieldY = TOP_MARGIN + Math.max(0, primaryFieldBaseline - (secondaryFontMetrics.getAscent() + secondaryFontMetrics.getLeading()));
					textY = cellBounds.y + secondaryFieldY;
					if(backgroundColor != null) {
						gc.setBackground(McResourceManager.getInstance().getColor(backgroundColor));
						gc.fillRectangle(backgroundBounds);
					}
					// Clipping to the intersection keeps the text inside both its measured size
					// and its background strip.
					clipping = new Rectangle(textX, textY, secondaryFieldSize.x, secondaryFieldSize.y);
					gc.setClipping(clipping.intersection(backgroundBounds));
					width = secondaryFieldSize.x;
					height = secondaryFieldSize.y;
					textLayout.draw(gc, textX, textY);
					clipping = null;
					gc.setClipping(clipping);
				}
			}
		}
		return new Point(width, height);
	}

	/**
	 * The current-row and long-text flags are passed on so calculateItemText can adapt the text to
	 * the layout width.
	 */
	private void modifyTextLayout(final TextLayout txtLayout, final GridItem item) {
		final String text =
				this.tableViewer.calculateItemText(txtLayout, item, item.getText(this.getColumn()), this.isLongText(),
						this.tableViewer.isCurrentRow(item));
		txtLayout.setText(text);
	}

	/**
	 * Falls back to TEXT_FIELD when there is no table model or no visible column id matches, and
	 * that fallback is cached as well.
	 */
	private MeGuiWidgetType getWidgetType() {
		if(this.widgetType == null) {
			this.widgetType = MeGuiWidgetType.TEXT_FIELD;
			final MiOpt<MiTableWidgetModel> model = this.tableViewer.getModel();
			if(model.isDefined())
			{
				final Iterable<MiTableWidgetColumnModel> columns = this.tableViewer.getVisibleColumns();
				for (final MiTableWidgetColumnModel colModel : columns) {
					if(colModel.getId().compareTo(this.getColumnId()) == 0) {
						this.widgetType = colModel.getType();
						break;
					}
				}
			}
		}
		return this.widgetType;
	}

	/**
	 * Returns none for a null item, an item without record data, or a record with no model for
	 * this column id; the unchecked cast assumes records of this column hold text models.
	 */
	protected MiOpt<MiTextWidgetModel> getCellModel(final GridItem item) {
		MiOpt<MiTextWidgetModel> cellModel = McOpt.none();
		// getters on a grid item that is not set yet would throw a NullPointerException
		if(item != null) {
			@SuppressWarnings("unchecked")
			final MiTableWidgetRecord<MiTextWidgetModel> record = (MiTableWidgetRecord<MiTextWidgetModel>)item.getData();
			if(record != null) {
				final MiOpt<MiTextWidgetModel> modelOpt = record.getCellModel(this.getColumnId());
				if(modelOpt.isDefined()) {
					cellModel = McOpt.opt(modelOpt.get());
				}
			}
		}
		return cellModel;
	}

	/**
	 * Example: available 200, ratio 30 gives a cap of 60, so a 90 px value yields width 60 with
	 * its natural height. Null or empty text gives (0,0), and a negative available width is
	 * clamped to 0.
	 */
	private Point calculateSecondaryFieldSize(final MiOpt<GC> gcPtr, final Font font, final String text, final int availableWidth) {
		int maxWidth = 0;
		Point secondaryFieldBounds = new Point(0, 0);
		if(text != null && !text.isEmpty()) {
			final int percentageBase = 100;
			maxWidth = (availableWidth * McStyleManager.getInstance().getSecondaryFieldRatio()) / percentageBase;
			if(gcPtr.isDefined()) {
				// A GC from the caller gets its previous font back; otherwise a temporary GC is
				// created on the font's device and disposed in finally.
				final GC gc = gcPtr.get();
				final Font prevFont = gc.getFont();
				gc.setFont(font);
				secondaryFieldBounds = secondaryFieldSizeCache.getTextSize(gc, text);
				gc.setFont(prevFont);
			} else {
				final GC gc = new GC(font.getDevice());
				try {
					gc.setFont(font);
					secondaryFieldBounds = secondaryFieldSizeCache.getTextSize(gc, text);
				} finally {
					gc.dispose();
				}
			}
		}

		return new Point(Math.max(0, Math.min(secondaryFieldBounds.x, maxWidth)), secondaryFieldBounds.y);
	}

	/**
	 * The spacing is added even when the secondary value is empty, matching the shift drawText
	 * applies whenever a secondary field is defined and left-aligned.
	 */
	private int calculateSecondaryFieldIndent(final GridItem item) {
		final MiOpt<MiTextWidgetModel> cellModelPtr = this.getCellModel(item);
		if(cellModelPtr.isDefined()) {
			final MiTextWidgetModel cellModel = cellModelPtr.get();
			if(cellModel.getSecondaryField().isDefined() && cellModel.getSecondaryFieldAlignment() == SWT.LEFT) {
				final MiTextWidgetModel secondaryFieldModel = cellModel.getSecondaryField().get();
				final Font secondaryFieldFont = getSecondaryFieldFont(cellModel.getWidgetStyle(), secondaryFieldModel.getWidgetStyle());
				final String secondaryFieldValue = secondaryFieldModel.getGuiValue(true, false);
				final int compoundFieldSpacing = McUtils.getCompoundFieldSpacing(this.tableViewer.getCellFont(item, this.getColumn()));
				// No GC is at hand during hit-testing, so a temporary one is used for measuring.
				return calculateSecondaryFieldSize(McOpt.none(), secondaryFieldFont, secondaryFieldValue, this
						.getAvailableTextWidth(item) - compoundFieldSpacing).x + compoundFieldSpacing;
			}
		}
		return 0;
	}

	/**
	 * Name, height, bold and italic are each resolved on their own: secondary style, then primary
	 * style, then theme table style, then system defaults. A defined false for bold or italic at a
	 * higher level stops the search.
	 */
	private Font getSecondaryFieldFont(final MiWidgetStyle primaryFieldStyle, final MiWidgetStyle secondaryFieldStyle) {
		//font definition initialized to defaults
		String name = McWidgetStyle.SYSTEM_FONT_NAME;
		int height = McWidgetStyle.SYSTEM_FONT_HEIGHT;
		int style = SWT.NORMAL;
		final MiWidgetStyle defaultTableStyle = McStyleManager.getInstance().getTheme().getTableStyle();

		if(secondaryFieldStyle.getFontName().isDefined()) {
			name = secondaryFieldStyle.getFontName().get();
		} else if(primaryFieldStyle.getFontName().isDefined()) {
			name = primaryFieldStyle.getFontName().get();
		} else if(defaultTableStyle.getFontName().isDefined()) {
			name = defaultTableStyle.getFontName().get();
		}

		if(secondaryFieldStyle.getFontHeight().isDefined()) {
			height = secondaryFieldStyle.getFontHeight().get();
		} else if(primaryFieldStyle.getFontHeight().isDefined()) {
			height = primaryFieldStyle.getFontHeight().get();
		} else if(defaultTableStyle.getFontHeight().isDefined()) {
			height = defaultTableStyle.getFontHeight().get();
		}

		if(secondaryFieldStyle.isBold().isDefined()) {
			if(secondaryFieldStyle.isBold().get()) {
				style |= SWT.BOLD;
			}
		} else if(primaryFieldStyle.isBold().isDefined()) {
			if(primaryFieldStyle.isBold().get()) {
				style |= SWT.BOLD;
			}
		} else if(defaultTableStyle.isBold().isDefined() && defaultTableStyle.isBold().get()) {
			style |= SWT.BOLD;
		}

		if(secondaryFieldStyle.isItalic().isDefined()) {
			if(secondaryFieldStyle.isItalic().get()) {
				style |= SWT.ITALIC;
			}
		} else if(primaryFieldStyle.isItalic().isDefined()) {
			if(primaryFieldStyle.isItalic().get()) {
				style |= SWT.ITALIC;
			}
		} else if(defaultTableStyle.isItalic().isDefined() && defaultTableStyle.isItalic().get()) {
			style |= SWT.ITALIC;
		}

		final McFontDescriptor fontDescriptor = new McFontDescriptor(name, height, style);
		return McResourceManager.getInstance().getFont(fontDescriptor);
	}

	/**
	 * globalStyle, which receives the secondary field style from drawSecondaryField, is checked
	 * before localStyle and the theme; a defined false at either level ends the search with false.
	 */
	private boolean isSecondaryFieldUnderline(final MiWidgetStyle localStyle, final MiWidgetStyle globalStyle) {
		final MiWidgetStyle defaultTableStyle = McStyleManager.getInstance().getTheme().getTableStyle();
		if(globalStyle.isUnderline().isDefined()) {
			if(globalStyle.isUnderline().get()) {
				return true;
			}
		} else if(localStyle.isUnderline().isDefined()) {
			if(localStyle.isUnderline().get()) {
				return true;
			}
		} else if(defaultTableStyle.isUnderline().isDefined() && defaultTableStyle.isUnderline().get()) {
			return true;
		}

		return false;
	}
}
