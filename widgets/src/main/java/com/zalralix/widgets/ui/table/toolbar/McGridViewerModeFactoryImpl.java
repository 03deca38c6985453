/*
 * Holds the grid's row-height mode and turns it into line counts and cut-to-fit cell texts for the
 * viewer. Each apply method sets the mode, stores a line count on the viewer as its fixed item
 * height, and pushes both to the table selectors' model. applyRowHeight reads the mode back from
 * that model. The line-count and text methods switch on the stored mode, so an apply method must
 * run before them: while viewMode is still null, each switch throws NullPointerException.
 */
package com.zalralix.widgets.ui.table.toolbar;

import com.zalralix.ui.messages.McUITexts;
import com.zalralix.util.MiReference;
import com.zalralix.util.caching.McCacheInitializers;
import com.zalralix.util.caching.McCacheMap;
import com.zalralix.util.caching.MiCacheMap;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.widgets.models.table.MiTableWidgetRecord;
import com.zalralix.widgets.ui.table.McGrid;
import com.zalralix.widgets.ui.table.viewer.McAbstractViewer;
import com.zalralix.widgets.util.McUtils;

import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.TextLayout;

/**
 * Turns the current row-height mode into line counts and truncated cell texts. Truncated strings
 * are cached per font name, size and style, text, width and, for multiline text, the line limit.
 */
public class McGridViewerModeFactoryImpl implements MiGridViewerModeFactory {
	/**
	 * Keyed by Font object, so each font's name, height and style string is built only once for
	 * the string-cache keys.
	 */
	private final MiCacheMap<Font, String> fontNameCache = McCacheMap.create();
	private final MiCacheMap<String, String> shortStringCache = McCacheMap.create();
	private final MiCacheMap<String, String> multiLineShortStringCache = McCacheMap.create();
	private final McAbstractViewer gridViewer;
	/**
	 * Null until an apply method runs. The fixed item height on the viewer doubles as the line
	 * count for the FIXED_HEIGHT and SELECTED_ROW modes.
	 */
	private MeGridViewerMode viewMode;

	public McGridViewerModeFactoryImpl(final McAbstractViewer viewer) {
		gridViewer = viewer;
	}

	@Override
	public int getTextLineCount(final TextLayout txtLayout, final GridItem item) {
		switch (viewMode) {
		case SINGLE_LINE: {
			return 1;
		}
		case ADAPTIVE: {
			// Adaptive rows show as many laid-out lines as fit in the visible row area, and never
			// more than the text has.
			return Math.min(txtLayout.getLineCount(), getAvailableLines(txtLayout));
		}
		case FIXED_HEIGHT: {
			return Math.min(gridViewer.getFixedItemHeight(), txtLayout.getLineCount());
		}
		case SELECTED_ROW: {
			MiTableWidgetRecord data = (MiTableWidgetRecord) item.getData();
			// Only the row whose id matches the viewer's current row gets multiple lines. An item
			// with no record data falls through to a single line.
			if (data != null && gridViewer.getCurrentRow().compareTo(data.getRowId().getId()) == 0) {
				return Math.min(gridViewer.getFixedItemHeight(), txtLayout.getLineCount());
			}
			return 1;
		}
		default:
			throw McError.create("Unrecognized view mode '" + viewMode.name() + "'.");
		}
	}

	/**
	 * Takes the client height minus the header, divided by the first line's height plus 2, using
	 * integer division. For example, 300 - 20 = 280, and 280 / (18 + 2) = 14 lines.
	 */
	private int getAvailableLines(final TextLayout txtLayout) {
		final McGrid grid = gridViewer.getGrid();
		final int rowAreaHeight = grid.getClientArea().height - grid.getHeaderHeight();

		final int lineHeight = 2 + txtLayout.getLineBounds(0).height;

		final int lines = rowAreaHeight / lineHeight;
		return lines;
	}

	@Override
	public int getLineCountDiff(final int maxLineCount, final GridItem item) {
		// Non-current rows in SELECTED_ROW mode get 0. Otherwise the result is the fixed height
		// minus maxLineCount, for example 3 - 1 = 2, and it is negative when maxLineCount is
		// larger.
		return (MeGridViewerMode.SELECTED_ROW == viewMode && !gridViewer.isCurrentRow(item)) ? 0 : (gridViewer
				.getFixedItemHeight() - maxLineCount);
	}

	@Override
	public boolean isNeedToRecalculateRows() {
		// Never recalculates while the model is waiting. Otherwise it recalculates for adaptive
		// rows, and for selected-row mode with more than one line.
		boolean isWaiting = false;
		if (gridViewer.getModel().isDefined()) {
			isWaiting = gridViewer.getModel().get().isInWaitingState();
		}
		if (!isWaiting && (MeGridViewerMode.ADAPTIVE == viewMode || (MeGridViewerMode.SELECTED_ROW == viewMode && gridViewer.getFixedItemHeight() > 1))) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void applyAdaptiveHeight() {
		// Adaptive and single-line modes reset the fixed height to 1. The mode is set before
		// updateModel, so the model receives the new mode.
		viewMode = MeGridViewerMode.ADAPTIVE;
		gridViewer.setFixedItemHeight(1);
		gridViewer.getTableSelectors().updateModel(viewMode, gridViewer.getFixedItemHeight());
	}

	@Override
	public void applySingleLineHeight() {
		viewMode = MeGridViewerMode.SINGLE_LINE;
		gridViewer.setFixedItemHeight(1);
		gridViewer.getTableSelectors().updateModel(viewMode, gridViewer.getFixedItemHeight());
	}

	@Override
	public void applyFixedHeight(final int lines) {
		viewMode = MeGridViewerMode.FIXED_HEIGHT;
		gridViewer.setFixedItemHeight(lines);
		gridViewer.getTableSelectors().updateModel(viewMode, gridViewer.getFixedItemHeight());
	}

	@Override
	public void applySelectedRowFizedHeight(final int lines) {
		viewMode = MeGridViewerMode.SELECTED_ROW;
		gridViewer.setFixedItemHeight(lines);
		gridViewer.getTableSelectors().updateModel(viewMode, gridViewer.getFixedItemHeight());
	}

	@Override
	public void applyRowHeight(final int lines) {
		// The mode comes from the selector model, and lines only matters for the fixed and
		// selected-row modes. Each branch sets viewMode again and writes it back to the model.
		viewMode = gridViewer.getTableSelectors().getModel().getRowHeightStyle();
		switch (viewMode) {
			case SINGLE_LINE: {
				applySingleLineHeight();
				break;
			}
			case ADAPTIVE: {
				applyAdaptiveHeight();
				break;
			}
			case FIXED_HEIGHT: {
				applyFixedHeight(lines);
				break;
			}
			case SELECTED_ROW: {
				applySelectedRowFizedHeight(lines);
				break;
			}
			default:
				throw McError.createNotSupported();
		}
	}

	@Override
	public String calculateItemText(final TextLayout txtLayout, final GridItem item, final String orgText, final boolean multiline,
			final boolean isCurrent) {
		// The sizing GC belongs to the parent grid. Its font is set to the layout's font so that
		// truncation measures the right glyphs, and the font stays changed after this call.
		final int width = txtLayout.getWidth();
		GC gc = null;
		gc = item.getParent().getSizingGC();
		gc.setFont(txtLayout.getFont());
		if (multiline) {
			switch (viewMode) {
				case SINGLE_LINE:
					return getShortString(gc, orgText, width);
				case ADAPTIVE:
					// Adaptive mode returns multiline text unchanged, because getTextLineCount
					// already limits the lines it shows.
					return orgText;
				case FIXED_HEIGHT:
					return getMultilineShortString(gc, orgText, width, gridViewer.getFixedItemHeight());
				case SELECTED_ROW:
					// Whether the row is current is decided by the caller's isCurrent flag, not by
					// the viewer's current row.
					return getMultilineShortString(gc, orgText, width, isCurrent ? gridViewer.getFixedItemHeight() : 1);
				default:
					throw McError.createNotSupported();
			}
		} else {
			// Text that is not multiline is always cut to one line, whatever the mode.
			return getShortString(gc, orgText, width);
		}
	}

	private String getShortString(final GC gc, final String text, final int width) {
		// The key joins font, text and width with "-". The result is held through a soft-cache
		// initializer, so McUtils only measures on a miss.
		final String key = getFontName(gc.getFont()) + "-" + text + "-" + width;
		return shortStringCache.get(key, McCacheInitializers.softCache(new MiReference.MiInitializer<String>() {
			@Override
			public String initialize() {
				return McUtils.getShortString(gc, text, width);
			}
		}));
	}

	private String getMultilineShortString(final GC gc, final String text, final int width, final int linesNumber) {
		// Adds the line limit to the key, so the same text cut for 1 line and for 3 lines is
		// cached separately.
		final String key = getFontName(gc.getFont()) + "-" + text + "-" + width + "-" + linesNumber;
		return multiLineShortStringCache.get(key, McCacheInitializers.softCache(new MiReference.MiInitializer<String>() {
			@Override
			public String initialize() {
				return McUtils.getMultilineShortString(gc, text, width, linesNumber);
			}
		}));
	}

	private String getFontName(final Font font) {
		return fontNameCache.get(font, McCacheInitializers.softCache(new MiReference.MiInitializer<String>() {
			@Override
			public String initialize() {
				// The name, height and style of the first FontData enter the cache keys.
				return font.getFontData()[0].getName() + "-" + font.getFontData()[0].getHeight() + "-"
						+ font.getFontData()[0].getStyle();
			}
		}));
	}

	/**
	 * Each title is looked up from McUITexts once, when the enum class initializes.
	 */
	enum MeGridViewerMode {
		SINGLE_LINE(McUITexts.tableModeSingleLineLabel().asString()), ADAPTIVE(McUITexts.tableModeAdaptiveLabel().asString()), FIXED_HEIGHT(
				McUITexts.tableModeFixedHeightLabel().asString()),
		SELECTED_ROW(McUITexts.tableModeSelectedRowLabel().asString());

		private final String title;

		private MeGridViewerMode(final String title) {
			this.title = title;
		}

		public String getTitle() {
			return title;
		}

		/**
		 * Fills the array by ordinal, so the titles line up with values().
		 */
		public static String[] toTitles() {
			final String[] result = new String[values().length];
			for (final MeGridViewerMode item : values()) {
				result[item.ordinal()] = item.title;
			}
			return result;
		}

	}
}
