/*
 * Measures and draws the column headers of a Nebula Grid: a gradient background, an optional
 * image, text broken over at most three lines (one without word wrap) and cut with "…", a sort
 * arrow and border lines. Colours and fonts come from the column model's style and, when one is
 * given, the column viewer. computeSize, paintHeader and getTextBounds each call getTextLayout and
 * then setTextLayout, in that order, because the shared TextLayout is created lazily. Line
 * breaking goes through getMultilineEllipsise and its helpers, which measure text through a static
 * size cache. The last painted text is kept so getTooltipText can compare the title against it.
 */
package com.zalralix.widgets.ui.table.renderers;

import com.zalralix.ui.resources.McResourceManager;
import com.zalralix.ui.style.MeTextJustification;
import com.zalralix.ui.style.MiWidgetStyle;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.widgets.models.table.MiTableWidgetColumnModel;
import com.zalralix.widgets.ui.table.McCellState;
import com.zalralix.widgets.ui.table.viewer.McAbstractColumnViewer;
import com.zalralix.widgets.util.McStyleManager;
import com.zalralix.widgets.util.McTableStyle;

import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.grid.GridHeaderRenderer;
import org.eclipse.nebula.widgets.grid.internal.SortArrowRenderer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.TextLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;

public class McColumnHeaderRenderer extends GridHeaderRenderer {

	private static final String SPACE = " ";
	/**
	 * Static, so every header renderer shares it; computeSize, addToLine and addEllipsis take text
	 * widths from the x of the Point it returns.
	 */
	private static final McTextSizeCache textSizeCache = new McTextSizeCache();

	/* Wrapped in class in order to be correctly implemented in the factory pattern */
	protected final SortArrowRenderer arrowRenderer = new SortArrowRenderer();
	/**
	 * When empty, the gc's current font and the list foreground colour are used, and the header
	 * state is active and unselected.
	 */
	protected final MiOpt<McAbstractColumnViewer> tableViewer;
	/**
	 * Created on first use by getTextLayout, reused across calls and disposed when the parent grid
	 * is disposed; it is null until then.
	 */
	private TextLayout textLayout;

	public McColumnHeaderRenderer(McAbstractColumnViewer tableViewer, MiTableWidgetColumnModel model) {
		this.tableViewer = McOpt.opt(tableViewer);
		this.model = model;
	}

	public McColumnHeaderRenderer(MiTableWidgetColumnModel model) {
		this.model = model;
		this.tableViewer = McOpt.none();
	}

	protected static final int LEFT_MARGIN = 2;
	protected static final int RIGHT_MARGIN = 2;
	protected static final int TOP_MARGIN = 3;
	protected static final int BOTTOM_MARGIN = 3;
	private static final int SORTING_ARROW_SPACING = 1;
	protected static final int IMAGE_SPACING = 1;
	/**
	 * Line limit passed to getMultilineEllipsise when isWordWrap() holds; otherwise the limit is
	 * one line.
	 */
	private static final int MAX_COLUMN_HEADER_LINES = 3;

	/**
	 * Text that paintHeader last laid out, including inserted "\n" and "…"; getTooltipText
	 * compares the column title against it.
	 */
	private String latestResolvedHeaderText = "";
	protected final MiTableWidgetColumnModel model;

	@Override
	public Point computeSize(GC gc, int wHint, int hHint, Object value) {
		// Width is left margin + image (+2) + unwrapped text width + arrow spacing + arrow width +
		// right margin. With no image, 40 px of text and a 10 px arrow that gives 2+40+1+10+2 =
		// 55. The arrow is counted whether or not the column is sorted.
		GridColumn column = (GridColumn) value;
		// First check if there is any image to draw, it'll enlarge the area
		int width = LEFT_MARGIN, height = TOP_MARGIN + BOTTOM_MARGIN;
		if (column.getImage() != null) {
			width += column.getImage().getBounds().width + 2;
			height = Math.max(height, column.getImage().getBounds().height + 2);
		}

		// Use the viewer's font for the column style
		if (tableViewer.isDefined()) {
			gc.setFont(tableViewer.get().getFont(model.getStyle()));
		}

		// Find the size of the text in the column
		Point stringExtent = textSizeCache.getTextSize(gc, column.getText());
		// Must run before setTextLayout, which writes into textLayout and would fail while it is
		// still null.
		getTextLayout(gc, column);

		// Here width is the left margin plus any image; with wHint at SWT.DEFAULT the current
		// bounds width is used as the wrapping width.
		int textWidth = getTextWidth(width, wHint);
		setTextLayout(gc, column, textWidth, isWordWrap());

		// Add the height and width of the text area
		height = Math.max(height, TOP_MARGIN + textLayout.getBounds().height + BOTTOM_MARGIN);
		// Width takes the single-line text extent, while the height above comes from the wrapped
		// layout, so a wide title asks for room to stand on one line.
		width += stringExtent.x;

		// Add the header sort indicator width
		width += SORTING_ARROW_SPACING + arrowRenderer.getBounds().width + RIGHT_MARGIN;

		// Override with Hints only when given
		if (wHint != SWT.DEFAULT) {
			// Hints replace the computed size outright; the computed values only fill the
			// dimensions left at SWT.DEFAULT.
			width = wHint;
		}
		if (hHint != SWT.DEFAULT) {
			height = hHint;
		}
		return new Point(width, height);
	}

	@Override
	public void paint(GC gc, Object value) {
		// The full bounds height is the band to fill, and the text starts TOP_MARGIN below the top
		// edge.
		int rectangleHeight = getBounds().height;
		int yTextMargin = getTopAlignmentY();
		GridColumn column = (GridColumn) value;
		paintHeader(gc, rectangleHeight, yTextMargin, column);
	}

	protected void paintHeader(GC gc, int rectangleHeight, int yTextMargin, GridColumn column) {
		Rectangle bounds = getBounds();
		// Only an exactly all-zero rectangle is skipped; any other bounds, even with zero width,
		// are painted.
		if (new Rectangle(0, 0, 0, 0).equals(bounds)) {
			return; // Nothing to paint without bounds
		}

		// The viewer font may be set below, so the caller's font is put back at the end.
		Font fontBackup = gc.getFont();
		McCellState columnHeaderState = getColumnHeaderState(column);
		MiWidgetStyle style = model.getStyle();
		columnHeaderState.setCellStyle(style);

		boolean modernTheme = McStyleManager.getInstance(getDisplay()).getCurrentTheme().isModern();
		RGB gradientBackground;
		// A style background goes through the table style; without one, the modern theme uses
		// white and other themes use the label colour.
		if (style.getBackgroundColor().isDefined()) {
			gradientBackground = McTableStyle.getInstance().getCellBackgroundColor(columnHeaderState);
		} else {
			if (modernTheme) {
				gradientBackground = column.getDisplay().getSystemColor(SWT.COLOR_WHITE).getRGB();
			} else {
				gradientBackground = McTableStyle.getInstance(getDisplay()).getLabelColor(columnHeaderState);
			}
		}
		gc.setBackground(McResourceManager.getInstance().getColor(gradientBackground));
		RGB gradientForeground = column.getDisplay().getSystemColor(SWT.COLOR_WHITE).getRGB();
		gc.setForeground(McResourceManager.getInstance().getColor(gradientForeground));
		// A vertical gradient from white down to the chosen background; stopping one pixel short
		// leaves the bottom row for the border line drawn at the end.
		gc.fillGradientRectangle(bounds.x, bounds.y, bounds.width, rectangleHeight - 1, true);

		// Set default color to draw the text
		if (tableViewer.isDefined()) {
			RGB fg = McTableStyle.getInstance(getDisplay()).getCellForegroundColor(columnHeaderState);
			gc.setForeground(McResourceManager.getInstance().getColor(fg));
		} else {
			gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_LIST_FOREGROUND));
		}

		int x = LEFT_MARGIN;

		// Check if there is a image to draw
		if (column.getImage() != null) {
			// Position image at the top left of the cell
			gc.drawImage(column.getImage(), bounds.x + x + 1, bounds.y + 1);
			x += column.getImage().getBounds().width + 2;
		}

		// Draw the text in the header
		int availableWidth = bounds.width - x - RIGHT_MARGIN;
		if (column.getSort() != SWT.NONE) {
			availableWidth -= SORTING_ARROW_SPACING + arrowRenderer.getBounds().width;
		}
		if (availableWidth > 0) {
			// Draw the text
			if (tableViewer.isDefined()) {
				gc.setFont(tableViewer.get().getFont(style));
			}
			int alignment;
			MiOpt<MeTextJustification> justify = style.getJustify();
			if (justify.isDefined()) {
				alignment = justify.get().convertToSwtAlignment();
			} else {
				alignment = SWT.LEFT;
			}
			// The justification is stored on the column, and getTextLayout then copies it into the
			// layout.
			column.setAlignment(alignment);
			getTextLayout(gc, column);
			textLayout.setWidth(availableWidth);
			// Lines are broken against getTextWidth(x, -1) (-1 is SWT.DEFAULT), which always
			// subtracts the arrow space, while the layout itself is given availableWidth.
			setTextLayout(gc, column, getTextWidth(x, -1), isWordWrap());
			latestResolvedHeaderText = textLayout.getText();
			int tx = bounds.x + x;
			// A single line keeps yTextMargin; a wrapped layout is moved to the top margin.
			int ty = getTextLayoutVerticalAlignmentY(yTextMargin);
			// Clips to the text band, so long lines do not spill into the arrow or margins; the
			// clip is cleared afterwards.
			Rectangle clipping = new Rectangle(tx, ty, availableWidth, (bounds.height - TOP_MARGIN - BOTTOM_MARGIN));
			gc.setClipping(clipping);
			textLayout.draw(gc, tx, ty);
			clipping = null;
			gc.setClipping(clipping);
		}
		// Check if there is a sort order
		if (column.getSort() != SWT.NONE) {
			// Set sort indicator state
			arrowRenderer.setSelected(column.getSort() == SWT.UP);
			// Position sort indicator on the right
			arrowRenderer.setLocation(bounds.x + bounds.width - RIGHT_MARGIN - arrowRenderer.getBounds().width,
					bounds.y + ((rectangleHeight - arrowRenderer.getBounds().height) / 2));
			arrowRenderer.paint(gc, null);
		}

		// Foreground color for header border
		gc.setForeground(McResourceManager.getInstance().getColor(gradientForeground));
		RGB labelVBorderColor = McTableStyle.getInstance(getDisplay()).getLabelBorderColor(SWT.VERTICAL, columnHeaderState);
		gc.setBackground(McResourceManager.getInstance().getColor(labelVBorderColor));

		// First column highlight
		GridColumn previousColumn = column.getParent().getPreviousVisibleColumn(column);
		// A left edge is drawn one pixel outside the bounds for a selected header, the first
		// visible column, or when the previous column's renderer reports a negative x.
		if (columnHeaderState.isCellSelected() || previousColumn == null
				|| previousColumn.getCellRenderer().getBounds().x < 0) {
			gc.fillGradientRectangle(bounds.x - 1, bounds.y, 1, rectangleHeight - 1, true);
		}

		// Draw column delimiter
		Rectangle rect = new Rectangle(bounds.x + bounds.width - 1, bounds.y, 1, rectangleHeight - 1);
		gc.fillGradientRectangle(rect.x, rect.y, rect.width, rect.height, true);

		// A solid bottom line in the border colour fills the row the background gradient left
		// empty.
		gc.setForeground(McResourceManager.getInstance().getColor(labelVBorderColor));
		gc.drawLine(bounds.x, bounds.y + bounds.height - 1, bounds.x + bounds.width - 1,
				bounds.y + bounds.height - 1);

		gc.setFont(fontBackup);
	}

	protected int getTopAlignmentY() {
		return getBounds().y + TOP_MARGIN;
	}

	/**
	 * Centred y = top + headerHeight/2 - textHeight/2. With y 0, height 40 and 14 px text that is
	 * 20-7 = 13. At height 24, half of 24 is 12, which is <= 14, so without wrap the top margin
	 * (y+3) is used instead.
	 */
	protected int getCenterAlignmentY(GC gc) {
		int textHeight = gc.getFontMetrics().getHeight();
		int result = getBounds().y + getHeaderHeight() / 2 - textHeight / 2;
		if (!isWordWrap()) {
			if (getHeaderHeight() / 2 <= textHeight) {
				result = getTopAlignmentY();
			}
		} else {
			if ((textLayout != null) && !textLayout.isDisposed()) {
				result = getTextLayoutVerticalAlignmentY(result);
			}
		}
		return result;
	}

	public int getHeaderHeight() {
		return getBounds().height;
	}

	/**
	 * Needs textLayout to exist; more than one line always goes to the top margin.
	 */
	private int getTextLayoutVerticalAlignmentY(int yTextMargin) {
		if (textLayout.getLineCount() > 1) {
			return getTopAlignmentY();
		}
		return yTextMargin;
	}

	private void setTextLayout(GC gc, GridColumn column, int textWidth, boolean wordWrap) {
		StringBuilder result = new StringBuilder();
		getMultilineEllipsise(gc, column.getText(), result, textWidth, wordWrap ? MAX_COLUMN_HEADER_LINES : 1);
		textLayout.setText(result.toString());
	}

	/**
	 * For bounds width 100, x 2 and a 10 px arrow: 100-2-(1+10+2) = 85. Results below 1 become 1,
	 * so a narrow column still gets a positive wrapping width.
	 */
	protected int getTextWidth(int x, int wHint) {
		int width = (wHint != SWT.DEFAULT ? wHint : getBounds().width) - x
				- (SORTING_ARROW_SPACING + arrowRenderer.getBounds().width + RIGHT_MARGIN);
		if (width < 1) {
			width = 1;
		}
		return width;
	}

	@Override
	public void setDisplay(Display display) {
		super.setDisplay(display);
		// The sort arrow renderer draws with its own display, so it must follow this one.
		arrowRenderer.setDisplay(display);
	}

	public boolean notify(Event e, Object value) {
		return false; // don't capture this event
	}

	public Rectangle getTextBounds(Object value) {
		GridColumn column = (GridColumn) value;
		// Uses the grid's sizing GC, so the result does not depend on a paint in progress.
		GC gc = column.getParent().getSizingGC();
		getTextLayout(gc, column);
		setTextLayout(gc, column, getTextWidth(column), isWordWrap());
		int horzX = getLeftMargin(column);
		int vertY = getTextLayoutVerticalAlignmentY(getCenterAlignmentY(gc));

		// The union of all line bounds, shifted by the text's left offset and vertical position.
		Rectangle rect = new Rectangle(0, 0, 0, 0);
		int count = textLayout.getLineCount();
		for (int i = 0; i < count; i++) {
			Rectangle lineBounds = textLayout.getLineBounds(i);
			rect.add(lineBounds);
		}
		return new Rectangle(horzX + rect.x, vertY + rect.y, rect.width, rect.height);
	}

	/**
	 * Always allows three lines whatever isWordWrap() says, and reports whether
	 * getMultilineEllipsise had to shorten the text.
	 */
	public boolean isShowTooltip(GridColumn column) {
		int textWidth = getTextWidth(column);
		StringBuilder result = new StringBuilder();
		GC gc = column.getParent().getSizingGC();
		boolean shortened = getMultilineEllipsise(gc, column.getText(), result, textWidth, MAX_COLUMN_HEADER_LINES);
		return shortened;
	}

	// get canonical text width
	private int getTextWidth(GridColumn column) {
		int x = getLeftMargin(column);
		int textWidth = getTextWidth(x, -1);
		return textWidth;
	}

	/**
	 * Same offset as paintHeader and computeSize: LEFT_MARGIN, plus the image width and 2 when
	 * there is an image.
	 */
	private int getLeftMargin(GridColumn column) {
		int x = LEFT_MARGIN;
		if (column.getImage() != null) {
			x += column.getImage().getBounds().width + 2;
		}
		return x;
	}

	/**
	 * A new state on every call, never editable; activity and selection come from the viewer when
	 * there is one.
	 */
	protected McCellState getColumnHeaderState(GridColumn column) {
		McCellState columnHeaderState = new McCellState();
		columnHeaderState.setEditableState(false);
		if (tableViewer.isDefined()) {
			columnHeaderState.setActivePaneState(tableViewer.get().isActive());
			columnHeaderState.setSelected(tableViewer.get().isSelected(column));
		} else {
			columnHeaderState.setActivePaneState(true);
			columnHeaderState.setSelected(false);
		}
		return columnHeaderState;
	}

	private void getTextLayout(GC gc, GridColumn column) {
		// The font is copied from the gc only at creation; later font changes on the gc do not
		// reach this layout.
		if ((textLayout == null) || (textLayout.isDisposed())) {
			textLayout = new TextLayout(gc.getDevice());
			textLayout.setFont(gc.getFont());
			column.getParent().addDisposeListener(new DisposeListener() {
				@Override
				public void widgetDisposed(DisposeEvent e) {
					textLayout.dispose();
				}
			});
		}
		// Runs on every call, so the layout follows the column's current alignment.
		textLayout.setAlignment(column.getAlignment());
	}

	/**
	 * get tooltip text for column
	 *
	 * @return String with tooltip content or null (if no tooltip needed)
	 */
	public String getTooltipText() {
		MiText tooltip = model.getColumnTitle();
		if (tooltip.isEmpty()) {
			return null;
		} else if (tooltip.asString().equals(latestResolvedHeaderText)) {
			return null;
		} else {
			return model.getColumnTitle().asString();
		}
	}

	/**
	 * Fills result with the text to show and returns true when "…" was added. Text that fits whole
	 * is appended unchanged. Otherwise words split on single spaces fill lines until one
	 * overflows; after the line limit, the overflowing word is cut by addEllipsis and the loop
	 * stops.
	 */
	private boolean getMultilineEllipsise(GC gc, String text, StringBuilder result, int width, int linesNumber) {
		if (gc.stringExtent(text).x <= width) {
			result.append(text);
			return false;
		}
		boolean ellipsis = false;
		String[] words = text.split("\\x20");
		StringBuilder line = new StringBuilder();
		// Clears only on the wrapping path; on the fits-whole path above, existing content of
		// result is kept.
		result.setLength(0);
		int lines = 1;
		int i;
		for (i = 0; i < words.length; i++) {
			String word = words[i];
			if (!addToLine(gc, line, word, width)) {
				// Only below the line limit is the line flushed; at the limit the retry below
				// fails again on the same line and ends in an ellipsis.
				if (lines < linesNumber) {
					lines += newLine(line, result, i);
				}
				// The first or last word that overflows goes straight to addEllipsis; "…" is
				// forced only if words follow.
				if (i == 0 || i == words.length - 1) {
					ellipsis = addEllipsis(gc, line, word, width, i < words.length - 1);
					break;
				}
				if (!addToLine(gc, line, word, width)) {
					ellipsis = addEllipsis(gc, line, word, width, i < words.length - 1);
					break;
				}
			}
		}

		// Breaking before the last word pads with newlines: one line with more than two words left
		// gets two, otherwise one, and a second line gets one.
		if (i < words.length - 1) {
			/* We ellipsed. Pad result with newlines */
			if (lines == 1) {
				/* Start vertically center the text if ellipsing on first line */
				if (words.length - i > 2) {
					line.append("\n\n");
				} else {
					line.append("\n");
				}
			} else if (lines == 2) {
				line.append("\n");
			}
		}
		// An empty result, or one opening with a line break, shows just "…" and counts as
		// shortened.
		if (result.append(line).length() == 0 || result.charAt(0) == '\n') {
			result.append("\u2026");
			ellipsis = true;
		}
		return ellipsis;
	}

	/**
	 * Flushes line with a trailing "\n" into result and counts a new line; for the first word (i =
	 * 0) nothing is flushed and 0 is returned.
	 */
	private static int newLine(StringBuilder line, StringBuilder result, int i) {
		if (i > 0) {
			line.append("\n");
			result.append(line);
			line.setLength(0);
			return 1;
		}
		return 0;
	}

	/**
	 * A space separates words only after the first on a line; the word is appended only if the
	 * whole line still fits.
	 */
	private boolean addToLine(GC gc, StringBuilder line, String word, int textWidth) {
		String sep = line.length() > 0 ? SPACE : "";
		if (textSizeCache.getTextSize(gc, line.toString() + sep + word).x <= textWidth) {
			line.append(sep + word);
			return true;
		}
		return false;
	}

	/**
	 * Returns whether "…" was appended; a prefix cut always gets it, and the whole word gets it
	 * only when the ellipsis flag is set.
	 */
	private boolean addEllipsis(GC gc, StringBuilder line, String word, int textWidth, boolean ellipsis) {
		String sep = line.length() > 0 ? SPACE : "";
		String xs = "";
		String fit = "";
		// The word grows one character at a time until its text plus "…" exceeds textWidth, and
		// the last prefix that fits is kept. If the whole word passes, "…" is added only when more
		// words follow.
		for (int i = 0; i <= word.length(); i++) {
			if (textSizeCache.getTextSize(gc, line + xs + "\u2026").x > textWidth) {
				line.append(fit + "\u2026");
				return true;
			}
			fit = xs;
			xs = sep + word.substring(0, i);
		}
		line.append(xs + (ellipsis ? "\u2026" : ""));
		return ellipsis;
	}
}
