/*
 * Defines a grid row-height strategy: counting text lines per item, building the shown item text,
 * saying whether rows need recalculating, and applying single-line, fixed, adaptive, selected-row
 * or explicit heights.
 */
package com.zalralix.widgets.ui.table.toolbar;

import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.graphics.TextLayout;

public interface MiGridViewerModeFactory {

	int getTextLineCount(TextLayout textLayout, GridItem item);

	int getLineCountDiff(int lineCount, GridItem item);

	boolean isNeedToRecalculateRows();

	String calculateItemText(TextLayout textLayout, GridItem item, String text, boolean multiline, boolean isTree);

	void applySingleLineHeight();

	void applyFixedHeight(int lines);

	void applyAdaptiveHeight();

	void applySelectedRowFizedHeight(int defaultLines);

	void applyRowHeight(int rowHeight);

}
