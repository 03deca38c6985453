/*
 * Adds tooltips, identifier-based row and column lookup, clipboard copy and listener bookkeeping
 * to a Nebula Grid. Tooltip text for a cell comes from the row's text cell model and the item's
 * own tooltip text, and for a header from its renderer or the column text. Rows are found through
 * the record stored as item data and columns through the identifier stored under COLUMN_ID_KEY. A
 * drag on the vertical scrollbar clears the hover-refresh flag, so the next refreshHoverState call
 * is skipped. The copy methods require the parent to be an McTableWidget.
 */
package com.zalralix.widgets.ui.table;

import com.zalralix.logging.markers.McStandardMarkers;
import com.zalralix.ui.messages.McUITexts;
import com.zalralix.ui.selection.MiSelectableControl;
import com.zalralix.util.McIdentifier;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.widgets.MiZalralixWidget;
import com.zalralix.widgets.events.MiWidgetDisposedListener;
import com.zalralix.widgets.models.MiTextWidgetModel;
import com.zalralix.widgets.models.table.MiTableWidgetRecord;
import com.zalralix.widgets.tooltip.McDefaultToolTip;
import com.zalralix.widgets.ui.table.renderers.McColumnHeaderRenderer;
import com.zalralix.widgets.ui.table.viewer.McGridTableViewer;
import com.zalralix.widgets.util.McKeyConstants;
import com.zalralix.widgets.util.McUtils;

import java.util.List;

import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridCellRenderer;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.grid.GridHeaderRenderer;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.PlatformUI;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is an extension of the Grid class that implements the ZalralixWidget interface.
 */
public class McGrid extends Grid implements MiZalralixWidget, MiSelectableControl {

	private static final Logger logger = LoggerFactory.getLogger(McGrid.class);
	/**
	 * Mirrors every menu-detect listener also registered with the base widget, so getMenuListeners
	 * can hand them out.
	 */
	private final MiList<MenuDetectListener> menuListeners = McTypeSafe.createArrayList();
	/**
	 * One-shot switch: when false, the next refreshHoverState skips the base refresh and then sets
	 * it back to true.
	 */
	private boolean isNeedRefreshHoverState = true;
	private final McDefaultToolTip toolTip;
	private final MiList<MiWidgetDisposedListener> disposedListeners = McTypeSafe.createArrayList();

	public McGrid(Composite parent, int style) {
		super(parent, style);
		// The tooltip starts deactivated, so nothing is shown until showToolTip finds non-empty
		// text; it is offset 10 pixels right and down from the pointer.
		toolTip = new McDefaultToolTip(this);
		toolTip.setHideOnMouseDown(true);
		toolTip.setShift(new Point(10, 10));
		toolTip.deactivate();
		getVerticalBar().addSelectionListener(getScrollBarSelectionAdapter());
		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(final DisposeEvent e) {
				notifyDisposeListeners();
			}
		});
		// Performance listeners are attached only if one of these markers is debug-enabled when
		// the grid is built; enabling a marker later does not affect an existing grid.
		if (logger.isDebugEnabled(McStandardMarkers.CLIENT_WIDGET_TABLE_PERFORMANCE) || logger.isDebugEnabled(McStandardMarkers.PERFORMANCE) || logger.isDebugEnabled(McStandardMarkers.CLIENT_WIDGET_PERFORMANCE)) {
			addPerformanceLogger();
		}
	}

	/**
	 * Logs each repaint rectangle and each mouse-wheel event under the table performance marker;
	 * the inner checks test plain debug level, not the marker.
	 */
	private void addPerformanceLogger() {
		this.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				if (McGrid.logger.isDebugEnabled()) {
					McGrid.logger.debug(McStandardMarkers.CLIENT_WIDGET_TABLE_PERFORMANCE, "Grid repaint " + new Rectangle(e.x, e.y, e.width, e.height));
				}
			}
		});
		this.addListener(SWT.MouseWheel, new Listener() {
			@Override
			public void handleEvent(Event event) {
				if (McGrid.logger.isDebugEnabled()) {
					McGrid.logger.debug(McStandardMarkers.CLIENT_WIDGET_TABLE_PERFORMANCE, "Mouse wheel event " + event);
				}
			}
		});

	}

	/**
	 * A null item means the pointer is over a column header. For a cell, the model's value is
	 * joined with its secondary field: value "12" and secondary "kg" give "12 kg" for SWT.RIGHT
	 * and "kg 12" for SWT.LEFT, and other alignments drop the secondary field. The item's own
	 * tooltip is then appended on a new line. Null or empty text deactivates the tooltip.
	 */
	protected void showToolTip(GridItem item, GridColumn column, Point location) {
		String text = null;
		if (item != null) {
			// The cast requires the item data to be a record, and a null record fails on the next
			// call.
			MiTableWidgetRecord record = (MiTableWidgetRecord)item.getData();
			MiIdentifier columnId = (MiIdentifier)column.getData(McKeyConstants.COLUMN_ID_KEY);
			MiOpt<?> modelOpt = record.getCellModel(columnId);
			if (modelOpt.isDefined()) {
				Object model = modelOpt.get();
				if (model instanceof MiTextWidgetModel) {
					MiTextWidgetModel cellModel = (MiTextWidgetModel)model;
					text = getTextForTooltip(cellModel, item, column);
					if (cellModel.getSecondaryField().isDefined()) {
						String secondaryFieldValue = ((MiTextWidgetModel)cellModel.getSecondaryField().get()).getGuiValue(true, false);
						if (cellModel.getSecondaryFieldAlignment() == SWT.RIGHT) {
							text = text + " " + secondaryFieldValue;
						} else if (cellModel.getSecondaryFieldAlignment() == SWT.LEFT) {
							text = secondaryFieldValue + " " + text;
						}
					}
				}
			}

			// The item's tooltip text is looked up by the column's index within this grid.
			String toolTipText = item.getToolTipText(item.getParent().indexOf(column));
			if (toolTipText != null) {
				if (text != null) {
					text = text + "\n" + toolTipText;
				} else {
					text = toolTipText;
				}
			}
		} else {
			GridHeaderRenderer headerRenderer = column.getHeaderRenderer();
			if (headerRenderer instanceof McColumnHeaderRenderer) {
				McColumnHeaderRenderer renderer = (McColumnHeaderRenderer)headerRenderer;
				text = renderer.getTooltipText();
			} else {
				text = column.getText();
			}
		}
		if (text != null && !text.isEmpty()) {
			// Mnemonic markers are stripped before display.
			String swtText = McUtils.stripMnemonics(text);
			toolTip.setText(swtText);
			toolTip.activate();
		} else {
			toolTip.deactivate();
		}
	}

	/**
	 * Without links the plain GUI value is the text; with links it is the link hint, preceded by
	 * the value on its own line only when the cell cannot show the value in full.
	 */
	private String getTextForTooltip(MiTextWidgetModel model, GridItem item, GridColumn column) {
		if (model.getLinks(true, false).isEmpty()) {
			return model.getGuiValue();
		} else {
			return isTextTooWide(column.getCellRenderer(), item) ? model.getGuiValue() + "\n" + getLinkTooltip(model) : getLinkTooltip(model);
		}
	}

	private String getLinkTooltip(MiTextWidgetModel model) {
		// A closed model gives an empty hint, which leaves the tooltip off unless the item adds
		// its own text.
		return model.isClosed() ? "" : McUITexts.linkTooltip().asString();
	}

	/**
	 * The cell counts as truncated when its actual text bounds are narrower or shorter than the
	 * preferred ones, for example a width of 80 against a preferred 120.
	 */
	private boolean isTextTooWide(GridCellRenderer renderer, GridItem item) {
		Rectangle textBounds = renderer.getTextBounds(item, false);
		Rectangle preferredTextBounds = renderer.getTextBounds(item, true);
		if (textBounds.width < preferredTextBounds.width || textBounds.height < preferredTextBounds.height) {
			return true;
		}
		return false;
	}

	/**
	 * Over the header corner only the two sorting icons have tooltips, and anywhere else the
	 * tooltip is turned off.
	 */
	protected void showTooltipForRowHeaderColumnHeader(Point point) {
		if (isInRevertToDefaultSortingIcon(point)) {
			toolTip.setText(McUITexts.revertToDefaultSortingTooltip().asString());
			toolTip.activate();
		} else if (isInClearSortingIcon(point)) {
			toolTip.setText(McUITexts.clearSearchRowTooltip().asString());
			toolTip.activate();
		} else {
			toolTip.deactivate();
		}
	}

	/**
	 * Builds a synthetic MouseMove event at the point so the hit test that takes a MouseEvent can
	 * be reused for tooltip positions.
	 */
	private boolean isInRevertToDefaultSortingIcon(Point location) {
		Event event = new Event();
		event.type = SWT.MouseMove;
		event.x = location.x;
		event.y = location.y;
		event.widget = this;
		return McTableEventUtils.isEventInRevertToDefaultSortingIcon(new MouseEvent(event));
	}

	private boolean isInClearSortingIcon(Point location) {
		Event event = new Event();
		event.type = SWT.MouseMove;
		event.x = location.x;
		event.y = location.y;
		event.widget = this;
		return McTableEventUtils.isEventInClearSortingIcon(new MouseEvent(event));
	}

	/**
	 * Only thumb drags (SWT.DRAG) hide the tooltip and suppress the hover refresh; arrow and page
	 * scrolling leave both alone.
	 */
	private SelectionAdapter getScrollBarSelectionAdapter() {
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (e.detail == SWT.DRAG) {
					isNeedRefreshHoverState = false;
					hideToolTip();
				}
			}
		};
	}

	@Override
	public void refreshHoverState() {
		if (isNeedRefreshHoverState()) {
			super.refreshHoverState();
		}
		setNeedRefreshHoverState(true);
	}

	@Override
	public void hideToolTip() {
		// toolTip is null until the constructor assigns it, so this call must tolerate a missing
		// tooltip.
		if (toolTip != null) {
			toolTip.hide();
			toolTip.deactivate();
		}
		super.hideToolTip();
	}

	public boolean isNeedRefreshHoverState() {
		return isNeedRefreshHoverState;
	}

	public void setNeedRefreshHoverState(boolean state) {
		isNeedRefreshHoverState = state;
	}

	/**
	 * Returns the base class's rootItems field itself, so changes made through it act on the
	 * grid's own list.
	 */
	public List getRootItemsList() {
		checkWidget();
		return rootItems;
	}

	@Override
	public int getBaseline() {
		return SWT.DEFAULT;
	}

	@Override
	public int getNonTextWidth() {
		return SWT.DEFAULT;
	}

	@Override
	public int getNonTextHeight() {
		return 0;
	}

	@Override
	public Control getComponent() {
		return this;
	}

	@Override
	public void removeColumn(GridColumn column) {
		super.removeColumn(column);
	}

	@Override
	protected void handleColumnDrop() {
		super.handleColumnDrop();
	}

	@Override
	public void setScrollValuesObsolete() {
		super.setScrollValuesObsolete();
	}

	protected void updateToolTipText(final String text) {
	}

	@Override
	public void addMenuDetectListener(final MenuDetectListener listener) {
		super.addMenuDetectListener(listener);
		this.menuListeners.add(listener);
	}

	@Override
	public void removeMenuDetectListener(final MenuDetectListener listener) {
		super.removeMenuDetectListener(listener);
		if (this.menuListeners.containsTS(listener)) {
			this.menuListeners.removeTS(listener);
		}
	}

	public MiList<MenuDetectListener> getMenuListeners() {
		return this.menuListeners;
	}

	@Override
	public void addWidgetDisposedListener(MiWidgetDisposedListener listener) {
		disposedListeners.add(listener);
	}

	/**
	 * Listeners are called in registration order; none is ever removed from the list.
	 */
	private void notifyDisposeListeners() {
		for (MiWidgetDisposedListener listener : disposedListeners) {
			listener.widgetDisposed();
		}
	}

	/**
	 * Scans every item linearly and returns the first whose record row id compares equal to id.
	 * Items without data are skipped, and a null or undefined id gives none.
	 */
	public MiOpt<GridItem> getItem(MiIdentifier id) {
		MiOpt<GridItem> item = McOpt.none();
		if (id == null || !id.isDefined()) {
			return item;
		}
		for (GridItem gridItem : this.getItems()) {
			MiTableWidgetRecord data = (MiTableWidgetRecord)gridItem.getData();
			if (data != null) {
				MiIdentifier rowId = data.getRowId().getId();
				int compareTo = rowId.compareTo(id);
				if (compareTo == 0) {
					item = McOpt.opt(gridItem);
					break;
				}
			}
		}
		return item;
	}

	/**
	 * Resolves the item under the point and returns its row id, or an undefined id when there is
	 * no item, it is disposed, or it carries no record.
	 */
	public MiIdentifier getItemId(Point point) {
		MiIdentifier id = McIdentifier.undefined();
		GridItem item = getItem(point);
		if (item != null && !item.isDisposed()) {
			MiTableWidgetRecord record = (MiTableWidgetRecord)item.getData();
			if (record != null) {
				id = record.getRowId().getId();
			}
		}
		return id;
	}

	/**
	 * Same match rule as getItem, but returns the position in getItems(), or -1 when nothing
	 * matches.
	 */
	public int getItemIndex(MiIdentifier id) {
		int index = -1;
		if (id == null || !id.isDefined()) {
			return index;
		}
		GridItem[] items = this.getItems();
		for (int i = 0; i < items.length; i++) {
			GridItem item = items[i];
			MiTableWidgetRecord data = (MiTableWidgetRecord)item.getData();
			if (data != null) {
				MiIdentifier rowId = data.getRowId().getId();
				if (rowId.compareTo(id) == 0) {
					index = i;
					break;
				}
			}
		}
		return index;
	}

	/**
	 * Matches columns by equalsTS on the stored identifier, skipping null and disposed columns;
	 * the first match wins.
	 */
	public MiOpt<GridColumn> getColumn(MiIdentifier id) {
		MiOpt<GridColumn> column = McOpt.none();
		if (id == null || !id.isDefined()) {
			return column;
		}
		for (Object col : getColumns()) {
			final GridColumn gridColumn = (GridColumn)col;
			if ((gridColumn != null) && (!gridColumn.isDisposed())) {
				final MiIdentifier colId = (MiIdentifier)gridColumn.getData(McKeyConstants.COLUMN_ID_KEY);
				if (id.equalsTS(colId)) {
					column = McOpt.opt(gridColumn);
					break;
				}
			}
		}
		return column;
	}

	/**
	 * Returns whatever the column stores under COLUMN_ID_KEY, which SWT gives as null when the key
	 * was never set.
	 */
	public MiIdentifier getColumnId(Point point) {
		MiIdentifier id = McIdentifier.undefined();
		GridColumn column = getColumn(point);
		if (column != null && !column.isDisposed()) {
			id = (MiIdentifier)column.getData(McKeyConstants.COLUMN_ID_KEY);
		}
		return id;
	}

	/**
	 * Gives the zero-based position in getColumns(), so a match on the third column yields 2; no
	 * match gives none.
	 */
	public MiOpt<Integer> getColumnIndex(MiIdentifier id) {
		MiOpt<Integer> index = McOpt.none();
		int position = 0;
		for (Object col : getColumns()) {
			final MiIdentifier colId = (MiIdentifier)((GridColumn)col).getData(McKeyConstants.COLUMN_ID_KEY);
			if (colId.equalsTS(id)) {
				index = McOpt.opt(position);
				break;
			} else {
				position++;
			}
		}
		return index;
	}

	/**
	 * Row and column are set independently, so an unknown row id still lets the column focus
	 * change, and the reverse.
	 */
	public void setFocusCell(MiIdentifier rowId, MiIdentifier colId) {
		MiOpt<GridItem> item = getItem(rowId);
		if (item.isDefined()) {
			setFocusItem(item.get());
		}
		MiOpt<GridColumn> column = getColumn(colId);
		if (column.isDefined()) {
			setFocusColumn(column.get());
		}
	}

	public boolean isCopyAllowed() {
		return true;
	}

	public boolean isCutAllowed() {
		return false;
	}

	public boolean isPasteAllowed() {
		return false;
	}

	public boolean isCutEnabled() {
		return false;
	}

	public void cut() {
		// not implemented
	}

	/**
	 * Copy is enabled only while the parent table's viewer reports a non-empty selection string.
	 */
	public boolean isCopyEnabled() {
		McTableWidget table = (McTableWidget)this.getParent();
		McGridTableViewer viewer = table.getTableViewer();
		String selection = viewer.getSelectionAsString();
		if (selection.length() > 0) {
			return true;
		}
		return false;
	}

	public void copy() {
		McTableWidget table = (McTableWidget)this.getParent();
		McGridTableViewer viewer = table.getTableViewer();
		String selection = viewer.getSelectionAsString();
		if (selection.length() > 0) {
			// Puts the selection on the workbench display's clipboard as plain text; an empty
			// selection copies nothing.
			Clipboard cb = new Clipboard(PlatformUI.getWorkbench().getDisplay());
			TextTransfer textTransfer = TextTransfer.getInstance();
			try {
				cb.setContents(new Object[] {
					selection
				}, new Transfer[] {
					textTransfer
				});
			} finally {
				// The clipboard is disposed in finally, so it is released even when setContents
				// throws.
				cb.dispose();
			}
		}
	}

	public boolean isPasteEnabled() {
		return false;
	}

	public void paste() {
		// not implemented
	}

}
