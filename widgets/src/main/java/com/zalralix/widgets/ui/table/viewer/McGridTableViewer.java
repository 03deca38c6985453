/*
 * Sets up a Nebula Grid as a table viewer bound to a table widget model: the constructor installs
 * the painter, the renderers, the mouse and drag listeners, drag and drop, and a listener that
 * refreshes when client formats change. Setting input or calling refresh copies the model's sort
 * column and order onto the grid. It also resizes the row header to fit the largest row number and
 * re-measures row heights from the cell text. Row heights are measured with one shared TextLayout
 * and a per-font line height cache. Row header widths are measured once with a GC and cached until
 * reset. Disposing the grid frees the layout and unregisters the formats listener.
 */
package com.zalralix.widgets.ui.table.viewer;

import com.zalralix.widgets.models.table.MeTableSortOrder;
import com.zalralix.logging.markers.McStandardMarkers;
import com.zalralix.ui.formats.McClientFormatsManager;
import com.zalralix.ui.formats.MiClientFormats;
import com.zalralix.util.McIdentifier;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.text.internal.McAbstractText;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiMap;
import com.zalralix.widgets.models.MeGuiWidgetType;
import com.zalralix.widgets.models.table.MiTableWidgetColumnModel;
import com.zalralix.widgets.models.table.MiTableWidgetModel;
import com.zalralix.widgets.models.table.MiTableWidgetRecord;
import com.zalralix.widgets.ui.MiShowHideDropDownListener;
import com.zalralix.widgets.ui.table.McGrid;
import com.zalralix.widgets.ui.table.McRowHeaderData;
import com.zalralix.widgets.ui.table.McTableWidget;
import com.zalralix.widgets.ui.table.columnchooser.McHeaderMenuListener;
import com.zalralix.widgets.ui.table.dnd.McDragSourceListener;
import com.zalralix.widgets.ui.table.dnd.McDropTargetListener;
import com.zalralix.widgets.ui.table.listeners.McLinkKeyFilter;
import com.zalralix.widgets.ui.table.listeners.McRowHeaderMouseListener;
import com.zalralix.widgets.ui.table.listeners.McTableColumnHeaderDragListener;
import com.zalralix.widgets.ui.table.listeners.McTableExpandListener;
import com.zalralix.widgets.ui.table.listeners.McTableMouseListener;
import com.zalralix.widgets.ui.table.listeners.McTableSortListener;
import com.zalralix.widgets.ui.table.renderers.McAbstractCellRenderer;
import com.zalralix.widgets.ui.table.renderers.McDefaultDropMarkRenderer;
import com.zalralix.widgets.ui.table.renderers.McEmptyColumnHeaderRenderer;
import com.zalralix.widgets.ui.table.renderers.McEmptyRowHeaderRenderer;
import com.zalralix.widgets.ui.table.renderers.McRowHeaderColumnRenderer;
import com.zalralix.widgets.ui.table.renderers.McRowHeaderRenderer;
import com.zalralix.widgets.ui.theme.MiWidgetsTheme;
import com.zalralix.widgets.util.McKeyConstants;
import com.zalralix.widgets.util.McStyleManager;
import com.zalralix.widgets.util.McUtils;
import com.zalralix.widgets.util.MeWidgetsIconProvider;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.viewers.ViewerRow;
import org.eclipse.nebula.widgets.grid.AbstractRenderer;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.TextLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Item;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class McGridTableViewer extends McAbstractColumnViewer {

	private static final Logger logger = LoggerFactory.getLogger(McGridTableViewer.class);

	public static final int UNDEFINED_COLUMN_INDEX = -2;

	/**
	 * Gap in pixels between the chevron image and the right edge of the top-left renderer bounds
	 * in getChevronBounds.
	 */
	public static final int IMAGE_MARGIN = 1;

	/**
	 * Lazily created by getTextLayout(Device) and shared by row height measurement and the public
	 * getTextLayout; calculateItemHeight disposes it after each use, so the next call builds a new
	 * one.
	 */
	private TextLayout textLayout;

	// transfer agents for clipboard copy-paste operation and dnd
	private final int dndOperation = DND.DROP_MOVE;

	/**
	 * Drag and drop both use this one array, so only plain text can be dragged or dropped.
	 */
	private final Transfer[] types = new Transfer[] { TextTransfer.getInstance() };

	private final McTableWidget tableWidget;

	/**
	 * Changed only by switchExpanded; the hierarchical part of the row header width is added only
	 * while this is true and the model is a tree.
	 */
	private boolean isExpanded;

	// Row bar settings.
	private final String hierarchicalHeaderRestrictiveText;
	private final String multiselectHeaderRestrictiveText;
	/**
	 * Starts as the theme's root text, then recalculateRowHeaderWidth replaces it with a run of
	 * nines as wide as the largest row number.
	 */
	private String rootHeaderRestrictiveText;

	/**
	 * A value of zero means not yet measured; each getter measures its text once with a GC and
	 * caches the width. Only updateRowHeaderWidth resets the root width to zero.
	 */
	private int rootHeaderWidth;
	private int hierarchicalHeaderWidth;
	private int multiselectHeaderWidth;

	/**
	 * Holds the model's order only when the model sorts by its row id column; changeSorting sets
	 * NONE for any other sort column.
	 */
	private MeTableSortOrder sortOrder = MeTableSortOrder.NONE;

	private final McTableSortListener tableSortListener = new McTableSortListener();

	private final McTableExpandListener expandListener = new McTableExpandListener();
	private final McHeaderMenuListener headerMenuListener = new McHeaderMenuListener();

	private final McTableMouseListener mouseListener;

	private final McTableColumnHeaderDragListener columnDragListener = new McTableColumnHeaderDragListener();

	private final McRowHeaderMouseListener rowHeaderListener = new McRowHeaderMouseListener();

	/**
	 * One filter shared by every viewer and registered when the class loads; Display.getCurrent()
	 * returns null off the UI thread, so the class must first be loaded on the UI thread.
	 */
	private final static McLinkKeyFilter linkKeyFilter = new McLinkKeyFilter();
	static {
		Display.getCurrent().addFilter(SWT.KeyDown, linkKeyFilter);
		Display.getCurrent().addFilter(SWT.KeyUp, linkKeyFilter);
	}

	private final McRowHeaderData rowHeaderSettings = new McRowHeaderData();

	private final MiList<MiShowHideDropDownListener> pickerEditorListeners;

	/**
	 * Caches the height of one text line, plus line spacing, for each font; nothing here removes
	 * entries.
	 */
	private final MiMap<Font, Integer> fontHeightMap = McTypeSafe.createHashMap();

	private final McGridPainter painter;

	private final IPropertyChangeListener clientFormatsListener;
	/**
	 * True only while super.refresh runs inside refresh, so internalRefresh can clamp the top
	 * index; the old value is restored so nested refreshes keep the outer state.
	 */
	private boolean inRefresh = false;

	public McGridTableViewer(final McTableWidget parent, final int style, final boolean isClientSideSortingEnabled, final boolean isTotals) {
		super(parent, style, isTotals);
		// Style settings are applied before any measuring here, so the first row header width uses
		// the themed font.
		McStyleManager.getInstance().applySettings(this);
		this.tableWidget = parent;
		this.pickerEditorListeners = McTypeSafe.createArrayList();

		final MiWidgetsTheme currentTheme = McStyleManager.getInstance().getCurrentTheme();
		this.rowHeaderSettings.setRootRestrictiveText(currentTheme.getRootRestrictiveText());

		this.rootHeaderRestrictiveText = this.rowHeaderSettings.getRootRestrictiveText();
		this.hierarchicalHeaderRestrictiveText = this.rowHeaderSettings.getHierarhicalRestrictiveText();
		this.multiselectHeaderRestrictiveText = this.rowHeaderSettings.getMultislectRestrictiveText();

		this.painter = new McGridPainter(this);

		final Grid grid = getGrid();
		grid.setExternalPainter(this.painter);
		grid.setCellSelectionEnabled(true);
		// The header starts with only the root part, since the tree and multiselect parts depend
		// on a model that is not set yet.
		grid.setRowHeaderWidth(getRootHeaderWidth());
		grid.setRowHeaderRenderer(new McRowHeaderRenderer(this));
		grid.setEmptyRowHeaderRenderer(new McEmptyRowHeaderRenderer());
		grid.setEmptyColumnHeaderRenderer(new McEmptyColumnHeaderRenderer());
		grid.setInsertMarkRenderer(new McDefaultDropMarkRenderer());
		// The top-left renderer shows client sorting only for a non-totals table with sorting
		// enabled.
		final boolean clientSideSorting = isClientSideSortingEnabled && !isTotals;
		grid.setTopLeftRenderer(new McRowHeaderColumnRenderer(clientSideSorting));

		// A totals table gets no sort click handling, but the sort listener still receives drag
		// detection.
		if (!isTotals) {
			grid.addMouseListener(this.tableSortListener);
		}
		grid.addDragDetectListener(this.tableSortListener);
		grid.addMouseListener(this.expandListener);
		grid.addDragDetectListener(this.expandListener);
		grid.addMenuDetectListener(this.headerMenuListener);

		this.mouseListener = new McTableMouseListener(grid);
		grid.addDragDetectListener(this.mouseListener);

		grid.addMouseListener(this.columnDragListener);
		grid.addDragDetectListener(this.columnDragListener);

		grid.addMouseListener(this.rowHeaderListener);
		grid.addDragDetectListener(this.rowHeaderListener);
		grid.addDisposeListener(getDisposeListener());

		// On a formats change, rows are refreshed and the grid is repainted at once instead of
		// waiting for the next paint.
		this.clientFormatsListener = e -> {
			refresh();
			grid.redraw();
			grid.update();
		};

		// GIVEN CLIENT FORMATS ARE AVAILABLE AT RUNTIME
		final MiOpt<MiClientFormats> clientFormats = McClientFormatsManager.getInstance().getClientFormats();
		if (clientFormats.isDefined()) {
			clientFormats.get().addPropertyChangeListener(this.clientFormatsListener);
		}

		// Dragging moves rows as text; the listeners receive this viewer.
		addDragSupport(this.dndOperation, this.types, new McDragSourceListener(this));
		addDropSupport(this.dndOperation, this.types, new McDropTargetListener(this));
	}

	public MeTableSortOrder getSortOrder() {
		return this.sortOrder;
	}

	public void setSortOrder(final MeTableSortOrder sortOrder) {
		this.sortOrder = sortOrder;
	}

	public McRowHeaderData getRowHeaderSettings() {
		return this.rowHeaderSettings;
	}

	/**
	 * Frees the shared TextLayout and removes the formats listener from whatever formats object
	 * the manager returns at dispose time.
	 */
	private final DisposeListener getDisposeListener() {
		return new DisposeListener() {
			@Override
			public void widgetDisposed(final DisposeEvent event) {
				if (McGridTableViewer.this.textLayout != null) {
					McGridTableViewer.this.textLayout.dispose();
				}
				final MiOpt<MiClientFormats> clientFormats = McClientFormatsManager.getInstance().getClientFormats();
				if (clientFormats.isDefined()) {
					clientFormats.get().removePropertyChangeListener(McGridTableViewer.this.clientFormatsListener);
				}
			}
		};
	}

	/**
	 * Adding and firing lock the same monitor, so a listener is never added from another thread
	 * while the list is being iterated.
	 */
	public synchronized void addShowHideDropDownListener(final MiShowHideDropDownListener listener) {
		this.pickerEditorListeners.add(listener);
	}

	@Override
	public synchronized void firePopupEvent(final boolean visible) {
		for (final MiShowHideDropDownListener listener : this.pickerEditorListeners) {
			listener.popupVisible(visible);
		}
	}

	/**
	 * Returns none when the input is null or not a table model.
	 */
	@Override
	public MiOpt<MiTableWidgetModel> getModel() {
		MiOpt<MiTableWidgetModel> model = McOpt.none();
		final Object input = getInput();
		if (input instanceof MiTableWidgetModel) {
			model = McOpt.opt((MiTableWidgetModel)input);
		}
		return model;
	}

	/**
	 * Returns null when the point is outside every row or column; the cell index is the column's
	 * grid index, not its display position.
	 */
	public ViewerCell getViewerCell(final Point point) {
		ViewerCell cell = null;
		final ViewerRow row = getViewerRow(point);
		if (row != null) {
			final GridColumn col = getGrid().getColumn(point);

			if (col != null) {
				cell = row.getCell(getGrid().indexOf(col));
			}
		}
		return cell;
	}

	@Override
	protected void hookEditingSupport(final Control control) {
		// Intentionally empty: super.hookEditingSupport is not called
	}

	/**
	 * Setting the scroll values obsolete makes the grid recompute its scroll bars for the new
	 * heights before it redraws.
	 */
	@Override
	protected void doRecalculateRowsHeight(final GridItem[] itemsToRecalc) {
		for (final GridItem item : itemsToRecalc) {
			updateItemHeight(item);
		}
		getGrid().setScrollValuesObsolete();
		getGrid().redraw();
	}

	/**
	 * The input is cast without a check, so a non-null input that is not a table model throws
	 * ClassCastException. The sort order and tree flag are copied before super.inputChanged so the
	 * first paint uses them. An editor starts only when focus is not in the search row and no cell
	 * editor is already open.
	 */
	@Override
	public void inputChanged(final Object input, final Object oldInput) {
		McStyleManager.getInstance().applySettings(this);
		recalculateRowHeaderWidth();
		final MiTableWidgetModel model = (MiTableWidgetModel)input;
		if (model != null) {
			setSortOrder(model.getSortOrder());
			this.painter.setTree(model.isTree());
		}
		super.inputChanged(input, oldInput);
		updateSorting();

		if ((model != null) && !model.isFocusInSearchRow() && !isCellEditorActive()) {
			startEditor();
		}
	}

	/**
	 * Sorting, selection and the search row icon are updated first. Redraw stays off while rows
	 * and the row header are rebuilt. Row heights are measured after redraw is back on, and the
	 * old top index is restored last; -1 means there was none.
	 */
	@Override
	public void refresh() {
		final int oldTopIndex = getGrid().getTopIndex();
		if (logger.isDebugEnabled(McStandardMarkers.CLIENT_WIDGET_TABLE_PERFORMANCE)) {
			logger.debug(McStandardMarkers.CLIENT_WIDGET_TABLE_PERFORMANCE, "Start updating all rows in table");
		}

		updateSorting();
		resetSelection();
		updateSearchRowIcon();
		getGrid().setRedrawAllowed(false);
		cacheVisibleColumnsForRefresh();
		final boolean oldInRefresh = this.inRefresh;
		this.inRefresh = true;
		try {
			super.refresh();
		} finally {
			this.inRefresh = oldInRefresh;
		}
		recalculateRowHeaderWidth();
		updateRowHeaderVisibleRows();
		getGrid().setRedrawAllowed(true);

		recalculateRowsHeight(true);
		resetVisibleColumnsForRefresh();
		if (logger.isDebugEnabled(McStandardMarkers.CLIENT_WIDGET_TABLE_PERFORMANCE)) {
			logger.debug(McStandardMarkers.CLIENT_WIDGET_TABLE_PERFORMANCE, "Finish updating all rows in table");
		}

		if (oldTopIndex != -1) {
			getGrid().restoreTopIndex(oldTopIndex);
		}
	}

	/**
	 * Called for each element during refresh; while inRefresh is set, a top index past the end is
	 * pulled back, e.g. 10 items with top index 15 become top index 9.
	 */
	@Override
	protected void internalRefresh(final Object element) {
		super.internalRefresh(element);
		if (this.inRefresh) {
			final int itemCount = getGrid().getItemCount();
			if (itemCount > 0) {
				// Keep the top index within the current item range
				if (itemCount <= getGrid().getTopIndex()) {
					getGrid().setTopIndex(itemCount - 1);
				}
			}
		}
	}

	/**
	 * Sizes the root header for the widest row number on the page. Example: offset 95, page size
	 * 10 and a two-character default text give lengths 2, 3 and 2, so the width is measured on
	 * "999". With no rows, the header only grows to the default text when that is longer than the
	 * current text.
	 */
	private void recalculateRowHeaderWidth() {
		final MiOpt<MiTableWidgetModel> model = getModel();
		if (model.isDefined()) {
			final MiWidgetsTheme currentTheme = McStyleManager.getInstance().getCurrentTheme();
			final String defaultText = currentTheme.getRootRestrictiveText();
			final int offset = model.get().getRowOffset();
			final int startLength = String.valueOf(offset).length();
			final int pageSize = model.get().getPageSize();
			if (offset + model.get().getRecordCount() > 0) {
				final int finishLength = String.valueOf(offset + pageSize).length();
				final int defaultLength = defaultText.length();
				final int length = Math.max(Math.max(startLength, finishLength), defaultLength);
				// The inner format builds a pattern such as "%03d", the outer one turns zero into
				// "000", and the replace gives "999"; the length is at least 1 because startLength
				// is.
				updateRowHeaderWidth(String.format(String.format("%%0%dd", length), 0).replace("0", "9"));
				layoutEditor();
			} else if (defaultText.length() > this.rootHeaderRestrictiveText.length()) {
				updateRowHeaderWidth(defaultText);
			}
		}
	}

	/**
	 * Clears the cached root width so getRootHeaderWidth re-measures the new text, then adds the
	 * same tree and multiselect parts that switchExpanded adds.
	 */
	private void updateRowHeaderWidth(final String text) {
		this.rootHeaderRestrictiveText = text;
		getRowHeaderSettings().setRootRestrictiveText(this.rootHeaderRestrictiveText);
		this.rootHeaderWidth = 0;
		final int width = getRootHeaderWidth() + (isTree() && isExpanded() ? getHierarchicalHeaderWidth() : 0) + (isMultiselectSearch() ? getMultiselectlHeaderWidth() : 0);
		getGrid().setRowHeaderWidth(width);
	}

	private void updateRowHeaderVisibleRows() {
		// The cast relies on the McRowHeaderRenderer installed by the constructor.
		final McRowHeaderRenderer rowHeaderRenderer = (McRowHeaderRenderer)getGrid().getRowHeaderRenderer();
		// Only applies when a model is set.
		final MiOpt<MiTableWidgetModel> model = getModel();
		if (isMultiselectSearch() && model.isDefined()) {
			rowHeaderRenderer.updateVisibleRows(model.get().getRowCount());
		}
	}

	public final void updateSorting() {
		final MiOpt<MiTableWidgetModel> modelPtr = getModel();
		if (modelPtr.isDefined()) {
			final MiTableWidgetModel model = modelPtr.get();
			final MiIdentifier sortingColumn = model.getSortColumnId();
			final MeTableSortOrder sortingOrder = model.getSortOrder();

			changeSorting(model, sortingColumn, sortingOrder);
		}
	}

	/**
	 * Every column's sort marker is cleared first. A sort on the row id column is kept in this
	 * viewer's sortOrder and marks no column; any other sort sets sortOrder to NONE and marks only
	 * the matching column, if the grid has one.
	 */
	private void changeSorting(final MiTableWidgetModel model, final MiIdentifier columnId, final MeTableSortOrder order) {
		final Grid grid = getGrid();
		final GridColumn[] columns = grid.getColumns();
		for (final GridColumn column : columns) {
			column.setSort(McUtils.getSWTOrder(MeTableSortOrder.NONE));
		}
		if (model.getRowIdColumn().equalsTS(columnId)) {
			setSortOrder(order);
		} else {
			setSortOrder(MeTableSortOrder.NONE);
			final MiOpt<GridColumn> column = getGrid().getColumn(columnId);
			if (column.isDefined()) {
				column.get().setSort(McUtils.getSWTOrder(order));
			}
		}
	}

	/**
	 * Skipped once the grid is disposed; after the elements are updated, only the union of their
	 * row bounds is redrawn.
	 */
	public void updateRows(final List<MiTableWidgetRecord> records) {
		if (!getGrid().isDisposed()) {
			update(records.toArray(new MiTableWidgetRecord[records.size()]), null);
			final Rectangle rect = getBoundsOf(records);
			if (rect != null) {
				getGrid().redraw(rect.x, rect.y, rect.width, rect.height, true);
			}
		}
	}

	/**
	 * Records with no grid item, or with null bounds, are skipped; returns null when no bounds
	 * were found.
	 */
	private Rectangle getBoundsOf(final List<MiTableWidgetRecord> records) {
		final Grid.RowBoundsCalculator calculator = getGrid().getRowBoundsCalculator(1);
		Rectangle totalRect = null;
		for (final MiTableWidgetRecord record : records) {
			final MiOpt<GridItem> item = getGrid().getItem(record.getRowId().getId());
			if (item.isDefined()) {
				final Rectangle rect = calculator.getBounds(item.get());
				if (rect != null) {
					totalRect = (totalRect == null) ? rect : totalRect.union(rect);
				}
			}
		}
		return totalRect;
	}

	/**
	 * Adds 2 pixels of padding above and below the content, e.g. content 15 gives 19. A height of
	 * 0, as with no visible columns, leaves the item unchanged.
	 */
	private void updateItemHeight(final GridItem item) {
		if (item != null) {
			final int itemHeight = calculateItemHeight(item);
			if (itemHeight > 0) {
				item.setHeight(2 + itemHeight + 2);
			}
		}
	}

	/**
	 * Returns the tallest visible cell. Example: a 100 pixel column with a 16 pixel toggle area
	 * wraps at 100-3-3-16 = 78 pixels; a long text column also subtracts a 17 pixel scroll bar,
	 * giving 61, and counts its wrapped lines. The width is kept at least 1. The model must be
	 * defined and every cell renderer must be an McAbstractCellRenderer, or the get and cast here
	 * fail.
	 */
	private int calculateItemHeight(final GridItem item) {
		int rowHeight = 0;
		final TextLayout txtLayout = getTextLayout(Display.getCurrent());
		for (int colIndex = 0; colIndex < getGrid().getColumnCount(); ++colIndex) {
			final GridColumn column = getGrid().getColumn(colIndex);
			if (column.getVisible()) {
				txtLayout.setText(item.getText(colIndex));
				txtLayout.setFont(getCellFont(item, colIndex));
				boolean multiline = false;
				int cellWidth = column.getWidth() - 3 - 3 - ((McAbstractCellRenderer)column.getCellRenderer()).getToggleAreaWidth(item);
				final MiIdentifier modelId = (MiIdentifier)column.getData(McKeyConstants.COLUMN_ID_KEY);
				final MiOpt<MiTableWidgetColumnModel> columnModel = getModel().get().getColumnModel(modelId);
				if (columnModel.isDefined() && (columnModel.get().getType() == MeGuiWidgetType.LONG_TEXT_FIELD)) {
					cellWidth -= getVScrollWidth();
					multiline = true;
				}
				cellWidth = Math.max(cellWidth, 1);
				txtLayout.setWidth(cellWidth);
				final int cellHeight = calculateCellHeight(txtLayout, item, multiline);
				rowHeight = Math.max(rowHeight, cellHeight);
			}
		}
		// Disposing here means the shared layout is rebuilt on its next request.
		txtLayout.dispose();
		return rowHeight;
	}

	/**
	 * The first line's height plus spacing is cached per font and multiplied by the line count,
	 * e.g. 16 pixels times 3 wrapped lines is 48, plus any padding from calculateBlankHeight.
	 */
	private int calculateCellHeight(final TextLayout txtLayout, final GridItem item, final boolean multiline) {
		final Font font = txtLayout.getFont();
		if (!this.fontHeightMap.containsKeyTS(font)) {
			final int textHeight = txtLayout.getLineBounds(0).height + txtLayout.getSpacing();
			this.fontHeightMap.put(font, textHeight);
		}
		final int textHeight = this.fontHeightMap.getTS(font);
		final int numberOfLines = multiline ? getTextLineCount(txtLayout, item) : 1;
		final int height = textHeight * numberOfLines;
		final int blankHeight = calculateBlankHeight(item, numberOfLines, textHeight);
		return height + blankHeight;
	}

	/**
	 * getLineCountDiff gives how many lines short this cell is; each missing line adds one line
	 * height, e.g. 2 missing lines at 16 pixels add 32, and zero or less adds nothing.
	 */
	private int calculateBlankHeight(final GridItem item, final int numberOfLines, final int lineHeight) {
		final int numberOfMissingLines = getLineCountDiff(numberOfLines, item);
		if (numberOfMissingLines <= 0) {
			return 0;
		} else {
			return numberOfMissingLines * lineHeight;
		}
	}

	/**
	 * Items with no data are never the current row; otherwise the record's row id is compared with
	 * the current row id.
	 */
	@Override
	public boolean isCurrentRow(final GridItem item) {
		final MiTableWidgetRecord data = (MiTableWidgetRecord)item.getData();
		if (data != null) {
			if (getCurrentRow().compareTo(data.getRowId().getId()) == 0) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

	public McTableWidget getTableWidget() {
		return this.tableWidget;
	}

	/**
	 * True when the point lies left of the item header width, so in the row header.
	 */
	boolean isRowHeaderColumn(final Point mouseUpPoint) {
		if (mouseUpPoint.x < getGrid().getItemHeaderWidth()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Builds a new layout when there is none or it was disposed. When the device differs, the old
	 * layout is disposed and the recursive call then takes the first branch.
	 */
	private TextLayout getTextLayout(final Device device) {
		if ((this.textLayout == null) || this.textLayout.isDisposed()) {
			this.textLayout = new TextLayout(device);
		} else if (this.textLayout.getDevice() != device) {
			this.textLayout.dispose();
			this.textLayout = getTextLayout(device);
		}
		return this.textLayout;
	}

	/**
	 * Returns the shared instance, so the next call overwrites its text and width; the font left
	 * by the last measurement is not reset.
	 */
	@Override
	public TextLayout getTextLayout(final Device device, final String text, final int width) {
		this.textLayout = getTextLayout(device);
		this.textLayout.setText(text);
		this.textLayout.setWidth(width);
		return this.textLayout;
	}

	/**
	 * Returns the item's position in the grid, or -1 when the model index has no item.
	 */
	public int getVisualIndexByRowIndex(final int modelIndex) {
		int result = -1;

		final MiOpt<GridItem> itemPtr = getGridItem(modelIndex);
		if (itemPtr.isDefined()) {
			final int rowIndex = getGrid().indexOf(itemPtr.get());

			result = rowIndex;
		}
		return result;
	}

	/**
	 * Position among the visible columns only, or -1 when no visible column has this id.
	 */
	public int getColumnVisualIndex(final MiIdentifier id) {
		int index = -1;
		for (final Object col : getGrid().getVisibleColumns()) {
			final MiIdentifier colId = (MiIdentifier)((GridColumn)col).getData(McKeyConstants.COLUMN_ID_KEY);
			if (colId.equalsTS(id)) {
				index = getGrid().getVisibleColumns().indexOf(col);
				break;
			}
		}
		return index;
	}

	/**
	 * Returns none when no column lies under the point or the column has no id stored.
	 */
	public MiOpt<MiIdentifier> getColumnIdentifier(final Point eventPoint) {
		MiOpt<MiIdentifier> eventColumnId = McOpt.none();
		if (getGrid() != null) {
			final GridColumn column = getGrid().getColumn(eventPoint);
			if (column != null) {
				final MiIdentifier columnId = (MiIdentifier)column.getData(McKeyConstants.COLUMN_ID_KEY);
				if (columnId != null) {
					eventColumnId = McOpt.opt(columnId);
				}
			}
		}
		return eventColumnId;
	}

	/**
	 * A negative index, or a grid with no columns, returns the undefined identifier.
	 */
	public MiIdentifier getColumnId(final int index) {
		MiIdentifier columnId = McIdentifier.undefined();
		final GridColumn[] columns = getGrid().getColumns();
		if ((index >= 0) && (columns.length > 0)) {
			columnId = (MiIdentifier)columns[index].getData(McKeyConstants.COLUMN_ID_KEY);
		}
		return columnId;
	}

	/**
	 * After the cells are filled, tooltips come from the model and this one row is re-measured,
	 * since new text can change its height.
	 */
	@Override
	protected void doUpdateItem(final Item item, final Object element) {
		super.doUpdateItem(item, element);
		updateTooltipsFromModel(item, element);
		recalculateRowsHeight(new GridItem[] { (GridItem)item });
	}

	/**
	 * Columns are walked in display order. Each tooltip goes to the column's position among the
	 * model's visible columns, and columns outside that list are skipped. Cells with no defined
	 * tooltip keep whatever tooltip they had.
	 */
	private void updateTooltipsFromModel(final Item item, final Object element) {
		final MiOpt<MiTableWidgetModel> model = getModel();
		if (model.isDefined()) {
			final List<GridColumn> displayOrder = getControl().getDisplayOrderedColumns();
			// To get index of MaTableWidgetColumns among only the visible ones:
			final Iterable<MiTableWidgetColumnModel> columns = getVisibleColumns();
			final Iterator<MiTableWidgetColumnModel> iterator = columns.iterator();
			final MiList<MiIdentifier> visibleColumnsIds = McTypeSafe.createArrayList();
			while (iterator.hasNext()) {
				final MiTableWidgetColumnModel m = iterator.next();
				visibleColumnsIds.add(m.getId());
			}

			for (final GridColumn column : displayOrder) {
				final MiIdentifier colId = (MiIdentifier)column.getData(McKeyConstants.COLUMN_ID_KEY);
				final MiText toolTips = (MiText)(((MiTableWidgetRecord<?>)element).getCellModel(colId).mapElse(twr -> twr.getTooltip(), McAbstractText.undefined()));
				if (toolTips.isDefined()) {
					final int visibleIndex = visibleColumnsIds.indexOfTS(colId);
					if (visibleIndex == -1) {
						continue;
					}
					((GridItem)item).setToolTipText(visibleIndex, toolTips.asString());
				}
			}
		}
	}

	public boolean isExpanded() {
		return this.isExpanded;
	}

	public void switchExpanded() {
		this.isExpanded = !this.isExpanded;

		// The width here covers the root part, the hierarchical part when an expanded tree is
		// shown, and the multiselect part.
		final int width = getRootHeaderWidth() + (isTree() && isExpanded() ? getHierarchicalHeaderWidth() : 0) + (isMultiselectSearch() ? getMultiselectlHeaderWidth() : 0);
		getGrid().setRowHeaderWidth(width);

		// The open editor is laid out again because the row header width changed and cells moved
		// sideways.
		layoutEditor();
		getGrid().redraw();
	}

	public final int getRootHeaderWidth() {
		return getRootHeaderWidth(this.rootHeaderRestrictiveText);
	}

	/**
	 * Pads the text with 2 pixels on each side; the result stays cached until updateRowHeaderWidth
	 * clears it.
	 */
	private int getRootHeaderWidth(final String text) {
		if (this.rootHeaderWidth == 0) {
			final GC sizingGC = new GC(getGrid());
			this.rootHeaderWidth = 2 + sizingGC.stringExtent(text).x + 2;
			sizingGC.dispose();
		}
		return this.rootHeaderWidth;
	}

	/**
	 * Measured once from text fixed at construction, so it is never re-measured.
	 */
	public int getHierarchicalHeaderWidth() {
		if (this.hierarchicalHeaderWidth == 0) {
			final GC sizingGC = new GC(getGrid());
			this.hierarchicalHeaderWidth = sizingGC.stringExtent(this.hierarchicalHeaderRestrictiveText).x + 2 + 2;
			sizingGC.dispose();
		}
		return this.hierarchicalHeaderWidth;
	}

	public int getMultiselectlHeaderWidth() {
		if (this.multiselectHeaderWidth == 0) {
			final GC sizingGC = new GC(getGrid());
			this.multiselectHeaderWidth = sizingGC.stringExtent(this.multiselectHeaderRestrictiveText).x + 2 + 2;
			sizingGC.dispose();
		}
		return this.multiselectHeaderWidth;
	}

	/**
	 * Returns (0, 0, -1, -1) when not a tree. Otherwise the icon is right-aligned in the top-left
	 * bounds and centred in the height left after any search row. Example: bounds x 0, width 60,
	 * height 40, a 12 pixel icon and a 19 pixel search row give x = 60-1-12 = 47 and y =
	 * (40-19-12)/2 = 4.
	 */
	public Rectangle getChevronBounds() {
		final Rectangle chevronBounds = new Rectangle(0, 0, -1, -1);
		if (isTree()) {
			final GC gc = new GC(getGrid().getDisplay());
			final int searchHeight = getModel().isDefined() && getModel().get().isFilter() ? 3 + gc.stringExtent("").y + 1 : 0;
			gc.dispose();

			final Image chevronImage = isExpanded() ? this.rowHeaderSettings.getExpandIcon() : this.rowHeaderSettings.getCollapseIcon();
			final Rectangle bounds = ((AbstractRenderer)getGrid().getTopLeftRenderer()).getBounds();
			chevronBounds.x = (bounds.x + bounds.width - IMAGE_MARGIN) - chevronImage.getBounds().width;
			chevronBounds.y = bounds.y + (bounds.height - searchHeight - chevronImage.getBounds().height) / 2;
			chevronBounds.width = chevronImage.getBounds().width;
			chevronBounds.height = chevronImage.getBounds().height;
		}
		return chevronBounds;
	}

	/**
	 * Returns none when the current row id has no grid item.
	 */
	public MiOpt<MiTableWidgetRecord> getCurrentRecord() {
		final MiOpt<GridItem> item = getGrid().getItem(getCurrentRow());
		if (item.isDefined()) {
			return McOpt.opt((MiTableWidgetRecord)item.get().getData());
		}
		return McOpt.none();
	}

	/**
	 * Focuses and scrolls to the current column and item. The current and former current rows are
	 * re-measured and redrawn, since the current row may draw differently. The model must be
	 * defined whenever the current row has an item.
	 */
	public void updateCurrentCell() {
		final McGrid grid = getGrid();
		final MiOpt<GridItem> item = grid.getItem(getCurrentRow());
		final MiOpt<GridColumn> column = grid.getColumn(getCurrentColumn());
		if (column.isDefined()) {
			final GridColumn gridColumn = column.get();
			grid.setFocusColumn(gridColumn);
			grid.showColumn(gridColumn);
		}
		if (item.isDefined()) {
			final GridItem gridItem = item.get();
			grid.setFocusItem(gridItem);
			grid.showItem(gridItem);

			final MiIdentifier formerRow = getModel().get().getFormerCurrentCell().getRow();
			final MiOpt<GridItem> oldItem = grid.getItem(formerRow);
			final GridItem[] itemsToUpdate = McOpt.stripArray(new GridItem[0], item, oldItem);
			recalculateRowsHeight(itemsToUpdate);
			grid.redrawItems(itemsToUpdate);
		}
	}

	/**
	 * Picks the dirty icon when the model's search row is dirty. Only a strip the height of the
	 * top-left renderer bounds, across the full client width, is repainted.
	 */
	public void updateSearchRowIcon() {
		if (getModel().isDefined() && getModel().get().isSearchRowDirty()) {
			getRowHeaderSettings().setSearchRowIcon(McUtils.getIcon(MeWidgetsIconProvider.DIRTY_SEARCH_ROW_HEADER.get()));
		} else {
			getRowHeaderSettings().setSearchRowIcon(McUtils.getIcon(MeWidgetsIconProvider.SEARCH_ROW_HEADER.get()));
		}
		final Grid grid = getGrid();
		AbstractRenderer topLeftRenderer = (AbstractRenderer)grid.getTopLeftRenderer();
		final Rectangle bounds = topLeftRenderer.getBounds();
		grid.redraw(bounds.x, bounds.y, grid.getClientArea().width, bounds.height, false);
	}
}
