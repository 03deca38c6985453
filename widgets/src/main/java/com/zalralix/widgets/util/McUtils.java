package com.zalralix.widgets.util;

import com.zalralix.widgets.models.table.MeTableSortOrder;
import com.zalralix.os.McOSToolbox;
import com.zalralix.os.MeOS;
import com.zalralix.ui.resources.McResourceFactory;
import com.zalralix.ui.resources.MiIcon;
import com.zalralix.ui.resources.MiResourceFactory;
import com.zalralix.ui.style.MiWidgetStyle;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiReference;
import com.zalralix.util.caching.McCacheInitializers;
import com.zalralix.util.caching.McCacheMap;
import com.zalralix.util.caching.MiCacheMap;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.widgets.MiHasModel;
import com.zalralix.widgets.ui.McStyledText;
import com.zalralix.widgets.ui.link.McLink;
import com.zalralix.widgets.ui.table.McCellState;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.util.Geometry;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.TextLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Caret;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static helpers for text fitting, hit testing, link styling and grid coordinates. Methods that
 * create a GC, TextLayout or Clipboard dispose it before returning.
 */
public final class McUtils {
	private static final String SPACE = " ";

	public static final int MIN_NUM_OF_SHORT_STR_LETTERS = 1;
	private final static Logger logger = LoggerFactory.getLogger(McUtils.class);
	/**
	 * With size 100 at (-120, -120), the hidden shell's far edge is at -20, so the shell stays
	 * entirely at negative coordinates.
	 */
	private static final int SHELL_POSITION = -120;
	private static final int SHELL_SIZE = 100;
	/**
	 * Used under the class lock in getNonIntrusiveShellInstance. The display dispose listener
	 * clears it.
	 */
	private static Shell shell = null;
	
	/**
	 * Keyed by font identity plus string. Entries are soft, so a value may be computed again
	 * later.
	 */
	private final static MiCacheMap<McFontStringCacheKey, Integer> cache = McCacheMap.create();
	
	private McUtils() {}
	
	/**
	 *
	 * For a body text such as ".... a short text for the body ..." we need to insert a three
	 * dots in the text.
	 *	Returns a short string where possible...
	 *
	 *  Computes the expected width of the text given
	 *	the gc parameter, and also the available space to
	 *	insert that text. If text doesn't fit we need to
	 *	compute a shorter version of the text given the
	 *	available space. See example below...
	 *
	 *	Example:
	 *
	 * 		Say a string "abcdefghij" (without the quotes) has to be inserted into a space
	 *		of width [-e-]. Then a shorter version of the text will be: abcd.... In this
	 * 		case only four letters have been inserted in the text, rest is represented with
	 * 		the 3 dots (or ellipsis).
	 *
	 */
	public static String getShortString(final GC gc, final String text, final int availableWidth) {
		if (text == null) {
			return null;
		}
		final int actualTextWidth = gc.stringExtent(text).x;
		// Shortens only when the text is too wide and has more than one character. A single
		// character is returned as is, even if it overflows.
		if (availableWidth < actualTextWidth && text.length() > MIN_NUM_OF_SHORT_STR_LETTERS) {
			final TextLayout layout = new TextLayout(gc.getDevice());
			// Width -1 turns wrapping off, so the whole text lies on line 0 and the offset below
			// is measured along one line.
			layout.setWidth(-1);
			layout.setFont(gc.getFont());
			layout.setText(text);
			final int ellipsisWidth = gc.stringExtent("\u2026").x;
			// Finds the character offset at x = available width minus ellipsis width. For example,
			// width 60 with an ellipsis of 8 looks up the character at x 52.
			final int lastOffset = layout.getOffset(availableWidth - ellipsisWidth, 0, new int[1]);
			layout.dispose();
			// At least one character is kept. When even one letter plus the ellipsis does not fit,
			// the result still overflows.
			return text.substring(0, Math.max(MIN_NUM_OF_SHORT_STR_LETTERS, lastOffset)) + "\u2026";
		} else {
			return text;
		}
	}

	/**
	 * Like getShortString (also measured in the GC's font), but the text may wrap over up to
	 * linesNumber lines and is cut on the last of them. linesNumber must be at least 1, because
	 * line linesNumber - 1 is read.
	 */
	public static String getMultilineShortString(final GC gc,
		final String text,
		final int width,
		final int linesNumber) {
		if (text == null) return null;
		if (width < gc.stringExtent(text).x && text.length() > MIN_NUM_OF_SHORT_STR_LETTERS) {
			final TextLayout layout = new TextLayout(gc.getDevice());
			// Wrapping at width is used only for more than one line. A single line is measured
			// unwrapped.
			if (linesNumber > 1) {
				layout.setWidth(width);
			} else {
				layout.setWidth(-1);
			}
			layout.setFont(gc.getFont());
			layout.setText(text);
			String result = text;
			// Width -1 marks the single-line case. That case is always cut here, because the text
			// is already known to be too wide.
			if (layout.getLineCount() > linesNumber || layout.getWidth() == -1) {
				final int ellipsisWidth = gc.stringExtent("\u2026").x;
				final Rectangle textBounds = layout.getLineBounds(linesNumber - 1);
				// The y of the last permitted line selects that line, so the cut falls where it
				// reaches width minus the ellipsis.
				final int lastOffset = layout.getOffset(width - ellipsisWidth, textBounds.y, new int[1]);
				result = text.substring(0, Math.max(MIN_NUM_OF_SHORT_STR_LETTERS, lastOffset)) + "\u2026";
			}
			layout.dispose();
			return result;
		} else {
			return text;
		}
	}

	/** Strips out MnemonicIndicator characters (ampersands) from a string with substituting the '&' character with "&&"
	 *
	 * This method is used to prevent mnemonics to appear in areas where mnemonics should not appear (e.g. free text, fields,...)
	 */
	public static String stripMnemonics(final String text) {
		// Doubling each '&' makes SWT show a literal ampersand instead of a mnemonic. A null text
		// throws.
		return text.replaceAll("&", "&&");
	}

	//**********************************************************************************************************
	//	Finding widgets through coordinates
	//**********************************************************************************************************

	/** Finds a control on the display which is underneath the @p locationToFind specified.
	 *
	 * Note that the control that is returned does not have any children underneath the specified location.
	 *
	 * \param displayToSearch the display to search
	 * \param locationToFind The location relative to the top-left corner of @p displayToSearch
	 * \return The control underneath @p locationToFind or null if there is no such control on the display.
	 */
	public static Control findControl(final Display displayToSearch, final Point locationToFind) {
		final Shell[] shells = displayToSearch.getShells();
		return findControl(shells, locationToFind);
	}

	/** Finds a control within a composite which is underneath the @p locationToFind specified.
	 *
	 * Note that the control that is returned does not have any children underneath the specified location.
	 *
	 * \param toSearch controls within this composite will be searched.
	 * \param locationToFind The location relative to the top-left corner of @p toSearch
	 * \return The control underneath @p locationToFind or null if there is no such control within the composite.
	 */
	public static Control findControl(final Composite toSearch, final Point locationToFind) {
		final Control[] children = toSearch.getChildren();
		return findControl(children, locationToFind);
	}

	/** Finds a control within a list of controls which is underneath the @p locationToFind specified.
	 *
	 * Note that the control that is returned does not have any children underneath the specified location.
	 *
	 * \param toSearch the list of controls to be searched.
	 * \param locationToFind The location relative to the top-left corner of some common origin.
	 * \return The control underneath @p locationToFind or null if there is no such control within the list.
	 */
	public static Control findControl(final Control[] toSearch, final Point locationToFind) {
		// Scans from the last element to the first, so where controls overlap, the later one in
		// the array wins. Bounds are compared in display coordinates.
		for (int idx = toSearch.length - 1; idx >= 0; --idx) {
			final Control next = toSearch[idx];
			if (!next.isDisposed() && next.isVisible()) {
				final Rectangle bounds = getDisplayBounds(next);
				if (bounds.contains(locationToFind)) {
					if (next instanceof Composite) {
						// Descends to the deepest matching child. The composite itself is returned
						// when none of its children contain the point.
						final Control result = findControl((Composite)next, locationToFind);
						if (result != null) return result;
					}
					return next;
				}
			}
		}
		return null;
	}

	/** Gets the absolute location of the @p boundsControl on the current display.
	 * @param boundsControl
	 * @return The absolute location (origin from the display).
	 */
	public static Rectangle getDisplayBounds(final Control boundsControl) {
		final Control parent = boundsControl.getParent();
		// A shell's bounds are already in display coordinates. Any other control's bounds are
		// relative to its parent and are mapped through it.
		if (parent != null && !(boundsControl instanceof Shell)) {
			return Geometry.toDisplay(parent, boundsControl.getBounds());
		} else {
			return boundsControl.getBounds();
		}
	}

	public static Image getIcon(final MiKey iconName) {
		final MiResourceFactory resourceFactory = McResourceFactory.getInstance();
		final MiIcon icon = resourceFactory.createIcon(iconName);
		return icon.get();
	}

	public static ImageDescriptor getImageDescriptor(final MiKey iconName) {
		final MiResourceFactory resourceFactory = McResourceFactory.getInstance();
		final MiIcon icon = resourceFactory.createIcon(iconName);
		return icon.getImageDescriptor();
	}

	/**
	 * Applies link styles to a cell's layout. In a selected cell the link colours are dropped, so
	 * the layout's own foreground is used and only underlines remain.
	 */
	public static void setTextStyles(final TextLayout textLayout, final MiList<? extends McLink> links, final MiOpt<? extends McLink> hoverLink, final McCellState cellState) {
		final MiWidgetStyle cellStyle = cellState.getCellStyle();
		final MiWidgetStyle defaultTableStyle = McStyleManager.getInstance().getTheme().getTableStyle();
		final StyleRange[] styleRanges = getLinksStyleRanges(textLayout.getDevice(), cellStyle, defaultTableStyle, links, hoverLink, textLayout.getText().length());
		for (final StyleRange styleRange : styleRanges) {
			if (cellState.isCellSelected()) {
				styleRange.foreground = null;
			}
			final int start = styleRange.start;
			final int end = styleRange.start + styleRange.length - 1;
			textLayout.setStyle(styleRange, start, end);
		}
	}

	public static StyleRange[] getLinksStyleRanges(final Device device, final MiWidgetStyle widgetStyle, final MiWidgetStyle defaultWidgetStyle, final MiList<? extends McLink> links, final MiOpt<? extends McLink> hoverLink, final int textLength) {
		final McLinkStyle linkStyle = buildLinkStyle(device, widgetStyle, defaultWidgetStyle);
		final MiList<StyleRange> result = McTypeSafe.<StyleRange> createArrayList();
		// The text-wide underline range is added first. Per-link ranges follow it and are applied
		// after it.
		if (linkStyle.isTextUnderlined()){
			final StyleRange styleRange = new StyleRange();
			styleRange.underline = true;
			styleRange.start = 0;
			styleRange.length = textLength;
			result.add(styleRange);
		}
		for (int i = 0; i < links.size(); ++i) {
			final McLink link = links.get(i);
			final boolean linkHovered = hoverLink.isDefined() && link.equals(hoverLink.get());
			final boolean linkEnabled = link.isEnabled();
			final StyleRange styleRange = new StyleRange();
			styleRange.start = link.start;
			// Clamped so the range never passes the end of the text. Text length 10 with a link at
			// 7 of length 5 gives length 3. A link starting past the end gets length 0.
			styleRange.length = Math.min(Math.max(textLength - link.start, 0), link.length);
			styleRange.underline = getLinkUnderline(linkStyle, linkHovered, linkEnabled);
			styleRange.foreground = getLinkForegroundColor(linkStyle, linkHovered, linkEnabled);
			// A link starting beyond the text (start 12, text length 10) fails this check and is
			// dropped. One starting exactly at the end is kept with length 0.
			if (styleRange.start + styleRange.length <= textLength){ 
				result.add(styleRange);
			}
		}
		return result.toArray(new StyleRange[result.size()]);
	}

	/**
	 * Each property is offered from the widget style first and then from the default style. The
	 * builder decides which of the two is used.
	 */
	private static McLinkStyle buildLinkStyle(final Device device, final MiWidgetStyle widgetStyle, final MiWidgetStyle defaultStyle) {
		final McLinkStyle.McBuilder linkStyleBuilder = new McLinkStyle.McBuilder();
		linkStyleBuilder.textUnderlined(widgetStyle.isUnderline()).textUnderlined(defaultStyle.isUnderline());
		linkStyleBuilder.linkUnderlined(widgetStyle.isLinkUnderline()).linkUnderlined(defaultStyle.isLinkUnderline());
		linkStyleBuilder.linkUnderlinedOnHover(widgetStyle.isLinkHoverUnderline()).linkUnderlinedOnHover(defaultStyle.isLinkHoverUnderline());
		linkStyleBuilder.linkForegroundPtr(widgetStyle.getLinkForegroundColor()).linkForegroundPtr(defaultStyle.getLinkForegroundColor());
		linkStyleBuilder.linkForegroundOnHoverPtr(widgetStyle.getLinkHoverForegroundColor()).linkForegroundOnHoverPtr(defaultStyle.getLinkHoverForegroundColor());
		return linkStyleBuilder.build(device);
	}

	private static Color getLinkForegroundColor(final McLinkStyle linkStyle, final boolean linkHovered, final boolean linkEnabled) {
		if (linkEnabled) {
			if (linkHovered) {
				return linkStyle.getLinkForegroundOnHover();
			} else {
				return linkStyle.getLinkForeground();
			}
		} else {
			return linkStyle.getLinkDisabledForeground();
		}
	}

	private static boolean getLinkUnderline(final McLinkStyle linkStyle, final boolean linkHovered, final boolean linkEnabled) {
		// Underlining the whole text forces every link to be underlined, disabled ones included.
		if (linkStyle.isTextUnderlined()) return true;
		if (linkEnabled) {
			if (linkHovered) {
				return linkStyle.isLinkUnderlinedOnHover();
			} else {
				return linkStyle.isLinkUnderlined();
			}
		} else {
			return false;
		}
	}

	/**
	 * Adds the scroll position, turning a point in the visible area into a position in the
	 * scrolled content.
	 */
	public static int getAbsoluteX(final Grid table, final int originalX) {
		final int offset = table.getHorizontalBar().getSelection();
		return originalX + offset;
	}

	public static int getAbsoluteY(final Grid table, final int originalY) {
		final int offset = table.getVerticalBar().getSelection();
		return originalY + offset;
	}

	public static Point getAbsolutePosition(final Grid table, final Point point) {
		final int x = getAbsoluteX(table, point.x);
		final int y = getAbsoluteY(table, point.y);
		return new Point(x, y);
	}

	/**
	 * Returns the x offset inside the column under the point, walking columns in display order
	 * after the row header. Widths 50 and 80 with x 70 give 20. Returns -1 past the last column; a
	 * point inside the row header gives a negative value.
	 */
	public static int getXPositionInCell(final Grid table, final Point point) {
		int x = getAbsoluteX(table, point.x);
		x -= table.getItemHeaderWidth();
		final int[] columns = table.getColumnOrder();
		for (int i = 0; i < columns.length; ++i) {
			final GridColumn column = table.getColumn(columns[i]);
			// An x equal to the column width stays in that column, so the shared edge pixel
			// belongs to the left column.
			if (x <= column.getWidth()) {
				return x;
			} else {
				x -= column.getWidth();
			}
		}
		return -1;
	}

	/**
	 * Same walk over rows below the column header, using each item's height. Returns -1 below the
	 * last row.
	 */
	public static int getYPositionInCell(final Grid table, final Point point) {
		int y = getAbsoluteY(table, point.y);
		y -= table.getHeaderHeight();
		final GridItem[] rows = table.getItems();
		for (int i = 0; i < rows.length; ++i) {
			final GridItem row = table.getItem(i);
			if (y <= row.getHeight()) {
				return y;
			} else {
				y -= row.getHeight();
			}
		}
		return -1;
	}

	public static Point getPositionInCell(final Grid table, final Point point) {
		final int x = getXPositionInCell(table, point);
		final int y = getYPositionInCell(table, point);
		return new Point(x, y);
	}

	public static Point getTextSize(final Font font, final String text) {
		// A new GC is created and disposed on every call, so nothing is cached here.
		final GC gc = new GC((font.getDevice()));
		gc.setFont(font);
		final Point result = gc.stringExtent(text);
		gc.dispose();
		return result;
	}

	public static int getCaretWidth(final McStyledText widget) {
		final Caret caret = widget.getCaret();
		// A widget without a caret counts as width 0.
		return caret != null ? caret.getSize().x : 0;
	}

	/**
	 * Computes the spacing between compound fields as the width of a space in the given font.
	 * The result is cached per font.
	 *
	 * @param primaryFieldFont - font to be used for the compound fields
	 * @return compound field spacing
	 */
	public static int getCompoundFieldSpacing(final Font primaryFieldFont) {
		// Font and " " form the key. Another Font instance with the same font data gets its own
		// entry.
		return cache.get(createFontKey(primaryFieldFont, SPACE), McCacheInitializers.softCache(new MiReference.MiInitializer<Integer>() {
			@Override
			public Integer initialize() {
				final GC gc = new GC((primaryFieldFont.getDevice()));
				gc.setFont(primaryFieldFont);
				final Point result = gc.stringExtent(SPACE);
				gc.dispose();
				return result.x;
			}
		}));
	}

	public static McFontCacheKey createFontKey(final Font font) {
		return new McFontCacheKey(font);
	}

	public static McFontStringCacheKey createFontKey(final Font font, final String string) {
		return new McFontStringCacheKey(font, string);
	}

	public static McFontStringIntCacheKey createFontKey(final Font font, final String string, final int width) {
		return new McFontStringIntCacheKey(font, string, width);
	}

	/**
	 * Returns one hidden, fully transparent, trimless shell, created on first use and again after
	 * disposal. It uses the workbench display when the workbench is running, otherwise the default
	 * display.
	 */
	public static synchronized Shell getNonIntrusiveShellInstance() {
		if (shell == null || shell.isDisposed()) {
			Display display;
			if (PlatformUI.isWorkbenchRunning()) {
				display = PlatformUI.getWorkbench().getDisplay();
			} else {
				display = Display.getDefault();
			}
			// Each creation registers a display dispose listener that disposes the shell and
			// clears the field, so the next call builds a new one.
			addListeners(display);
			shell = new Shell(display, SWT.NO_TRIM);
			shell.setAlpha(0);
			shell.setVisible(false);
			shell.setLocation(SHELL_POSITION, SHELL_POSITION);
			shell.setSize(SHELL_SIZE, SHELL_SIZE);
			shell.setLayout(new RowLayout(SWT.VERTICAL));
			if (logger.isDebugEnabled()) {
				logger.debug("non intrusive shell created");
			}
		}
		return shell;
	}

	private static synchronized void addListeners(final Display display) {
		display.addListener(SWT.Dispose, new Listener() {
			@Override
			public void handleEvent(final Event event) {
				if (shell != null && !shell.isDisposed()) {
					if (logger.isDebugEnabled()) {
						logger.debug("non-intrusive shell disposed");
					}
					shell.dispose();
				}
				shell = null;
			}
		});

	}

	/**
	 * True when there is no current cursor or the cursors differ. A null new cursor with a set
	 * current one also gives true.
	 */
	public static boolean shouldUpdateCursor(final Cursor currentCursor, final Cursor newCursor) {
		if (currentCursor == null) {
			return true;
		} else if (!currentCursor.equals(newCursor)) {
			return true;
		} else {
			return false;
		}
	}

	public static void ignoreRedraws(final Control control) {
		// Only Windows turns redraw off, and redraw is not turned back on here.
		if (McOSToolbox.getOS() == MeOS.WINDOWS) {
			control.setRedraw(false);
		}
	}

	public static boolean isFunctionalKey(final int keyCode) {
		if (//
			keyCode == SWT.F1 || //
				keyCode == SWT.F2 || //
				keyCode == SWT.F3 || //
				keyCode == SWT.F4 || //
				keyCode == SWT.F5 || //
				keyCode == SWT.F6 || //
				keyCode == SWT.F7 || //
				keyCode == SWT.F8 || //
				keyCode == SWT.F9 || //
				keyCode == SWT.F10 || //
				keyCode == SWT.F11 || //
				keyCode == SWT.F12 || //
				keyCode == SWT.F13 || //
				keyCode == SWT.F14 || //
				keyCode == SWT.F15 || //
				keyCode == SWT.F16 || //
				keyCode == SWT.F17 || //
				keyCode == SWT.F18 || //
				keyCode == SWT.F19 || //
				keyCode == SWT.F20) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Page Up, Page Down, Home and End also count as arrow keys here.
	 */
	public static boolean isArrowKey(final int keyCode) {
		if (keyCode == SWT.ARROW_DOWN || //
			keyCode == SWT.ARROW_UP || //
			keyCode == SWT.ARROW_RIGHT || //
			keyCode == SWT.ARROW_LEFT || //
			keyCode == SWT.PAGE_DOWN || //
			keyCode == SWT.PAGE_UP || //
			keyCode == SWT.HOME || //
			keyCode == SWT.END) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Must run on the UI thread, since Display.getCurrent() is null elsewhere. A monitor 1920 wide
	 * at x 0 with a shell 800 wide gives x 560. A shell larger than the monitor starts left of the
	 * monitor's edge.
	 */
	public static void centerShell(final Shell shellToCenter) {
		final Monitor primary = Display.getCurrent().getPrimaryMonitor();
		final Rectangle bounds = primary.getBounds();
		final Rectangle rect = shellToCenter.getBounds();
		final int x = bounds.x + (bounds.width - rect.width) / 2;
		final int y = bounds.y + (bounds.height - rect.height) / 2;
		shellToCenter.setLocation(x, y);
	}

	public static Cursor getOSSpecificWaitingCursor() {
		// The Windows branch reads the current display and so needs the UI thread.
		return McOSToolbox.getOS() == MeOS.WINDOWS ? Display.getCurrent().getSystemCursor(SWT.CURSOR_APPSTARTING) : Display.getDefault().getSystemCursor(SWT.CURSOR_WAIT);
	}

	/**
	 * Walks up to the shell and keeps the outermost MiHasModel control, the given control
	 * included. The shell itself is never tested. A control with no Shell ancestor throws when the
	 * walk reaches null.
	 */
	public static MiOpt<Control> getParentZalralixWidget(final Control control) {
		MiOpt<Control> topMostZalralixWidget = McOpt.none();
		Control c = control;
		while (!(c instanceof Shell)) {
			if (c instanceof MiHasModel<?>) {
				topMostZalralixWidget = McOpt.opt(c);
			}
			c = c.getParent();
		}
		return topMostZalralixWidget;
	}

	public static void copyToClipboard(final String text) {
		final Clipboard cb = new Clipboard(Display.getDefault());
		final TextTransfer textTransfer = TextTransfer.getInstance();
		try {
			cb.setContents(new Object[] { text }, new Transfer[] { textTransfer });
		} finally {
			cb.dispose();
		}
	}

	/**
	 * Ascending maps to SWT.DOWN and descending to SWT.UP. A null order throws.
	 */
	public static int getSWTOrder(final MeTableSortOrder sortOrder) {
		switch (sortOrder) {
		case ASCENDING:
			return SWT.DOWN;
		case DESCENDING:
			return SWT.UP;
		case NONE:
			return SWT.NONE;
		default:
			return SWT.NONE;
		}
	}

	/**
	 * Equal only for the same Font instance (==), with an identity hash that matches that
	 * equality.
	 */
	public static class McFontCacheKey {

		private final Font font;
		
		public McFontCacheKey(final Font font) {
			this.font = font;
		}

		@Override
		public boolean equals(final Object anotherObject) {
			if (this == anotherObject) return true;
			if (anotherObject instanceof McFontCacheKey) {
				if (font == ((McFontCacheKey)anotherObject).font) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		}
		
		@Override
		public int hashCode() {
			return System.identityHashCode(font);
		}
		
	}
	
	public static class McFontStringCacheKey extends McFontCacheKey {

		private final String string;
		
		public McFontStringCacheKey(final Font font, final String string) {
			super(font);
			this.string = string;
		}
		
		@Override
		public boolean equals(final Object anotherObject) {
			if (super.equals(anotherObject)) {
				if (anotherObject instanceof McFontStringCacheKey) {
					final McFontStringCacheKey anotherFontStringCacheKey = (McFontStringCacheKey)anotherObject;
					// The strings match when both are null or when they are equal.
					if (string != anotherFontStringCacheKey.string && (string == null || !string.equals(anotherFontStringCacheKey.string))) {
						return false;
					} else {
						return true;
					}
				} else {
					return false;
				}
			} else {
				return false;
			}
		}
		
		@Override
		public int hashCode() {
			// Adds the font identity hash and the string hash, so equal keys give equal sums.
			return super.hashCode() + (string == null ? 0 : string.hashCode());
		}
		
	}
	
	public static class McFontStringIntCacheKey extends McFontStringCacheKey {

		private final int width;
		
		public McFontStringIntCacheKey(final Font font, final String string, final int width) {
			super(font, string);
			this.width = width;
		}
		
		@Override
		public int hashCode() {
			return super.hashCode() + width;
		}
		
		@Override
		public boolean equals(final Object anotherObject) {
			if (super.equals(anotherObject)) {
				if (anotherObject instanceof McFontStringIntCacheKey) {
					if (width == ((McFontStringIntCacheKey)anotherObject).width) {
						return true;
					} else {
						return false;
					}
				} else {
					return false;
				}
			} else {
				return false;
			}
		}
		
	}
	
}
