/*
 * Shows value-picker results as an SWT composite: a header grid holds the column titles, and each
 * group model gets a title label and a body grid with the same columns. Rows of all groups share
 * one running index in group order. Callers set the group models and then call rebuildAll, which
 * disposes old widgets, computes column widths into a shared map, builds the header and the
 * groups, and installs mouse listeners. Hovering a row selects it, a plain left-button release
 * confirms it, and Ctrl, Command or Shift clicks gather several indices instead. Confirming runs
 * the selection validators, hands the record or records to the widget model and notifies
 * registered notify listeners, while dragging a header column copies its width to every group grid
 * and reports it to the resize listener.
 */
package com.zalralix.widgets.ui.valuepicker;

import com.zalralix.util.McOpt;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McAssert;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiMap;
import com.zalralix.widgets.models.table.MiTableWidgetColumnModel;
import com.zalralix.widgets.models.table.MiTableWidgetRecord;
import com.zalralix.widgets.models.valuepicker.MiValuePickerGroupModel;
import com.zalralix.widgets.models.valuepicker.MiValuePickerWidgetModel;
import com.zalralix.widgets.ui.table.renderers.McValuePickerGridCellRenderer;
import com.zalralix.widgets.util.McKeyConstants;
import com.zalralix.widgets.util.McStyleManager;
import com.zalralix.widgets.util.MiValuePickerGridStyle;

import java.util.EventListener;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.nebula.jface.gridviewer.GridTableViewer;
import org.eclipse.nebula.jface.gridviewer.GridViewerColumn;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;

/**
 * Listeners added through addValuePickerNotifyListener are told after a pick or after a validator
 * rejection.
 */
public class McValuePickerPanel extends Composite implements MiValuePickerNotifier {
	private final MiList<MiValuePickerNotifyListener> valuePickerNotifyListeners;

	private static final int GRID_STYLE = SWT.MULTI | SWT.FULL_SELECTION | SWT.V_SCROLL;

	private static final int VERTICAL_LABEL_STYLE = SWT.WRAP; // not SWT.CENTER: on a Composite that bit is SWT.EMBEDDED, which GTK paints nothing into

	/**
	 * Gate for confirming on mouse release: a plain hover sets it true and a held Ctrl, Command or
	 * Shift sets it false, so a modifier click builds a selection instead of closing.
	 */
	private boolean canBeClosed;
	/**
	 * Input for buildGroups; it stays empty until setGroupModels is called and is only read on the
	 * next rebuildAll.
	 */
	private Iterable<? extends MiValuePickerGroupModel> groupModels;
	/**
	 * Parallel to groupViewers: entry i is the title of the group whose grid is entry i of
	 * groupViewers.
	 */
	private final MiList<McGroupTitle> groupTitles = McTypeSafe.createArrayList();
	/**
	 * One viewer per group, in group order; that order defines the running row index used by
	 * getIndex and getGridIndex.
	 */
	private final MiList<GridTableViewer> groupViewers = McTypeSafe.createArrayList();
	private Grid headerGrid;
	/**
	 * Records the mouse listeners installed on the group grids; clearContent empties it before the
	 * grids are rebuilt.
	 */
	private final MiList<EventListener> listeners = McTypeSafe.createArrayList();
	private MiValuePickerWidgetModel model;
	/**
	 * Running index of the single hovered or confirmed row across all groups, or -1 when there is
	 * none.
	 */
	private int selectionIndex = -1;
	/**
	 * Running indices gathered by Ctrl, Command or Shift clicks; select clears it and multiSelect
	 * adds to it.
	 */
	private List<Integer> selectionIndices = McTypeSafe.<Integer> arrayList();
	private final boolean isDisplayHeaders;
	private final MiList<MiPickerSelectionValidator> selectionValidators;
	/**
	 * True only for panels made by createAdjustedPanel; it lets initializeColumnWidths widen
	 * columns up to the resize listener's minimum width.
	 */
	private final boolean isWidthAdjusment;
	private final MiResizeListener resizeListener;

	/**
	 * Current width per column id; applyBodyColumnWidth reads it, so it must be filled before any
	 * group grid is built.
	 */
	private final MiMap<MiIdentifier, Integer> columnWidths = McTypeSafe.createHashMap();
	/**
	 * Row count that fits without scrolling; when the total results exceed it, the last body
	 * column is narrowed by the scroll bar width.
	 */
	private final int visibleSize;

	private final class McMouseListener extends MouseAdapter {
		@Override
		public void mouseUp(final MouseEvent event) {
			if ((event.stateMask & SWT.SHIFT) != 0 && event.button == 1) {
				handleShiftSelect(event);
			}

			if (((event.stateMask & SWT.COMMAND) != 0 || (event.stateMask & SWT.CTRL) != 0) && event.button == 1) {
				handleCtrlSelect(event);
			}
			if (((event.stateMask & SWT.SHIFT) == 0) && ((event.stateMask & SWT.COMMAND) == 0) && ((event.stateMask & SWT.CTRL) == 0)) {
				canBeClosed = true;
			}

			// A Shift release with an existing multi-selection has just been armed in
			// handleShiftSelect, so it confirms at once; a Shift release with nothing selected
			// keeps the false value set by the mouse move.
			if (canBeClosed && event.button == 1) {
				confirmSelection();
			}
		}

		/**
		 * Adds the clicked row, converted to its running index, to the multi-selection without
		 * clearing earlier picks.
		 */
		private void handleCtrlSelect(final MouseEvent event) {
			final Grid grid = (Grid) event.widget;
			final Point point = new Point(event.x, event.y);
			final GridItem item = grid.getItem(point);
			if (item != null) {
				final int index = grid.indexOf(item);
				if (index >= 0 && index < grid.getItemCount()) {
					multiSelect(getIndex(grid, index));
				}
			}
		}

		/**
		 * With earlier picks, selects every row between each of them and the clicked row and arms
		 * closing; with none, the clicked row starts the selection.
		 */
		private void handleShiftSelect(final MouseEvent event) {
			final Grid grid = (Grid) event.widget;
			final Point point = new Point(event.x, event.y);
			final GridItem item = grid.getItem(point);
			if (item != null) {
				final int index = grid.indexOf(item);
				if (index >= 0 && index < grid.getItemCount()) {
					if (!selectionIndices.isEmpty()) {
						final List<Integer> selectedRange = getSelectedRange(getIndex(grid, index));
						for (final int selection : selectedRange) {
							multiSelect(selection);
						}
						canBeClosed = true;
						return;
					}
					multiSelect(getIndex(grid, index));
				}
			}
		}

		/**
		 * For each selected index s, adds s through index when the target is at or after s, or
		 * adds index up to s exclusive when it is before. Example: selected {2} and target 5 give
		 * 2,3,4,5; selected {6} and target 3 give 3,4,5. Several anchors can yield repeats, which
		 * multiSelect ignores.
		 */
		private List<Integer> getSelectedRange(final int index) {
			final List<Integer> indices = McTypeSafe.<Integer> arrayList();
			for (final int selection : selectionIndices) {
				if (index >= selection) {
					for (int i = selection; i <= index; i++) {
						indices.add(i);
					}
				}
				if (index < selection) {
					for (int i = index; i < selection; i++) {
						indices.add(i);
					}
				}
			}
			return indices;
		}
	}

	private final class McMouseMoveListener implements MouseMoveListener {
		/**
		 * With no modifier the row under the pointer becomes the single selection; a held Ctrl,
		 * Command or Shift drops the hovered selection so the next click builds a multi-selection.
		 */
		private void handleMouseMoveEvent(final MouseEvent event) {
			final Grid grid = (Grid) event.widget;
			final Point point = new Point(event.x, event.y);
			final GridItem item = grid.getItem(point);
			if (item != null) {
				final int index = grid.indexOf(item);
				if (index >= 0 && index < grid.getItemCount()) {
					if (((event.stateMask & SWT.COMMAND) != 0) || ((event.stateMask & SWT.CTRL) != 0)) {
						canBeClosed = false;
						if (selectionIndex != -1) {
							// Only the hovered row is deselected; rows gathered in
							// selectionIndices stay selected in their grids.
							final Point hovered = getGridIndex(selectionIndex);
							groupViewers.get(hovered.x).getGrid().deselect(hovered.y);
							selectionIndex = -1;

						}
					} else if ((event.stateMask & SWT.SHIFT) != 0) {
						canBeClosed = false;
						if (selectionIndex != -1) {
							final Point hovered = getGridIndex(selectionIndex);
							groupViewers.get(hovered.x).getGrid().deselect(hovered.y);
							selectionIndex = -1;
						}
					} else {
						select(getIndex(grid, index));
						canBeClosed = true;
					}
				} else {
					canBeClosed = false;
				}
			} else if (grid.getItemCount() != 0) {
				final GridItem firstItem = grid.getItem(0);
				final GridItem lastItem = grid.getItem(grid.getItemCount() - 1);
				final int dFirst = Math.abs(firstItem.getBounds(0).y - point.y);
				final int dLast = Math.abs(lastItem.getBounds(0).y - point.y);
				if (dFirst > dLast) {
					select(getIndex(grid, grid.indexOf(lastItem)));
				} else {
					select(getIndex(grid, grid.indexOf(firstItem)));
				}
				canBeClosed = true;
			}
		}

		/** {@inheritDoc} */
		@Override
		public void mouseMove(final MouseEvent event) {
			handleMouseMoveEvent(event);
		}
	}

	private final class McStructuredContentProvider implements IStructuredContentProvider {

		/** {@inheritDoc} */
		@Override
		public Object[] getElements(final Object inputElement) {
			// The viewer input is the group model set in buildGroups, so each group grid lists the
			// rows its own model creates.
			return ((MiValuePickerGroupModel) inputElement).createData();
		}

		/** {@inheritDoc} */
		@Override
		public void dispose() {}

		/** {@inheritDoc} */
		@Override
		public void inputChanged(final Viewer viewer, final Object oldInput, final Object newInput) {}
	}

	/**
	 * Builds a panel with width adjustment on; the caller must still set group models and call
	 * rebuildAll before anything is shown.
	 */
	public static McValuePickerPanel createAdjustedPanel(final Composite parent, final int size, final MiValuePickerWidgetModel widgetModel,
			final MiList<MiPickerSelectionValidator> selectionValidators, final boolean isDisplayHeaders, final MiResizeListener resizeListener) {
		return new McValuePickerPanel(parent, size, widgetModel, selectionValidators, isDisplayHeaders, true, resizeListener);
	}

	/**
	 * Stores configuration only, and no grids exist until rebuildAll; setModel rejects a null
	 * widget model through McAssert.
	 */
	protected McValuePickerPanel(final Composite parent, final int size, final MiValuePickerWidgetModel widgetModel,
			final MiList<MiPickerSelectionValidator> selectionValidators, final boolean isDisplayHeaders, final boolean isWidthAdjusment,
			final MiResizeListener resizeListener) {
		super(parent, SWT.NO_FOCUS);
		this.selectionValidators = selectionValidators;
		this.isWidthAdjusment = isWidthAdjusment;
		visibleSize = size;
		setModel(widgetModel);
		this.isDisplayHeaders = isDisplayHeaders;
		groupModels = McTypeSafe.createArrayList();
		valuePickerNotifyListeners = McTypeSafe.createArrayList();
		this.resizeListener = resizeListener;
		setBackground(McStyleManager.getInstance().getValuePickerGridStyle().getStrokeColor());
	}

	@Override
	public boolean isFocusControl() {
		// Counts the panel as focused when the display focus is the panel itself or any control
		// nested below it, and falls back to the default check otherwise.
		boolean result = getDisplay().getFocusControl() == this || isFocusInComposite(this);
		if (!result) {
			result = super.isFocusControl();
		}
		return result;
	}

	/**
	 * Depth-first search over children and their nested composites that stops at the first child
	 * reporting focus.
	 */
	private boolean isFocusInComposite(final Composite composite) {
		boolean focusControlFound = false;
		if (!focusControlFound) {
			for (final Control child : composite.getChildren()) {
				focusControlFound = (child.isFocusControl()) || (child instanceof Composite && isFocusInComposite(((Composite) child)));
				if (focusControlFound) {
					break;
				}
			}
		}
		return focusControlFound;
	}

	Grid getHeaderGrid() {
		return headerGrid;
	}

	private void buildHeader() {
		// The header grid takes no focus and draws the titles through
		// McPickerColumnHeaderRenderer; its column widths start from the column models, not from
		// columnWidths.
		headerGrid = new Grid(this, GRID_STYLE | SWT.NO_FOCUS);
		headerGrid.setHeaderVisible(isDisplayHeaders);
		headerGrid.setLinesVisible(true);
		headerGrid.setRowHeaderVisible(true);
		headerGrid.setItemHeaderWidth(McStyleManager.getInstance().getValuePickerGridStyle().getLeftHeaderWidth());
		headerGrid.setEmptyRowHeaderRenderer(new McValuePickerEmptyHeaderRenderer());
		headerGrid.setEmptyColumnHeaderRenderer(new McValuePickerEmptyColumnHeaderRenderer());
		headerGrid.setUnrestrictedColumnResize(true);
		headerGrid.setFont(model.getWidgetStyle().getFont(headerGrid.getFont()));
		headerGrid.getVerticalBar().setVisible(false);
		for (final MiTableWidgetColumnModel columnModel : model.getColumns()) {
			final GridColumn headerColumn = new GridColumn(headerGrid, SWT.NONE);
			// getGridColumn matches on the column id stored here to find the same column in other
			// grids.
			headerColumn.setData(McKeyConstants.COLUMN_ID_KEY, columnModel.getId());

			final McPickerColumnHeaderRenderer renderer = new McPickerColumnHeaderRenderer(columnModel);
			headerColumn.setHeaderRenderer(renderer);

			headerColumn.setText(columnModel.getColumnTitle().asString());
			headerColumn.setResizeable(true);
			headerColumn.setWidth(getInitialColumnWidth(columnModel));

			headerColumn.addControlListener(new ControlAdapter() {

				@Override
				public void controlResized(final ControlEvent e) {
					// For each group grid: if the header columns now sum to less than the resize
					// listener's minimum, the dragged column absorbs the shortfall, and then the
					// width is reported, stored and copied to that grid. Example: a minimum of 300
					// and columns summing to 270 widen this column by 30; on later passes the
					// shortfall is already zero.
					for (final GridTableViewer gridViewer : getGroupViewers()) {
						int width = headerColumn.getWidth();
						final int underSize = resizeListener.getMinGridWidth() - getGridWidth();
						if (underSize > 0) {
							width += underSize;
							headerColumn.setWidth(width);
						}
						fireResizeEvent(columnModel, width);
						setColumnWidth(columnModel, width);
						applyBodyColumnWidth(gridViewer.getGrid(), columnModel);

					}

				}

			});

		}
		headerGrid.recalculateHeader();
	}

	/**
	 * Body width is the stored width, minus the vertical bar width for the last column while
	 * scrolling is enabled, so that body column ends up narrower than its header column by the bar
	 * width.
	 */
	private void applyBodyColumnWidth(final Grid grid, final MiTableWidgetColumnModel columnModel) {
		final GridColumn gridColumn = getGridColumn(grid, columnModel);
		final int width = columnWidths.getTS(columnModel.getId());
		final int widthFix = getLastColumn() == columnModel && isVerticalScrollEnabled() ? -grid.getVerticalBar().getSize().x : 0;
		gridColumn.setWidth(width + widthFix);
	}

	/**
	 * Walks the column models to the end; returns null when the model has no columns.
	 */
	private MiTableWidgetColumnModel getLastColumn() {
		MiTableWidgetColumnModel columnModel = null;
		for (final Iterator<MiTableWidgetColumnModel> iterator = model.getColumns().iterator(); iterator.hasNext();) {
			columnModel = iterator.next();
		}
		return columnModel;
	}

	/**
	 * Sums the widths of the header grid columns
	 * 
	 * @return total width of the columns
	 */
	int getGridWidth() {
		int width = 0;
		for (final GridColumn column : headerGrid.getColumns()) {
			width += column.getWidth();
		}

		return width;
	}

	private void fireResizeEvent(final MiTableWidgetColumnModel columnModel, final int width) {
		resizeListener.columnResized(columnModel.getId(), width);

	}

	/**
	 * Creates a title and a body grid per group in iteration order and appends them to groupTitles
	 * and groupViewers; clearContent must empty those lists first, or old entries would stay in
	 * front and be counted in every running index.
	 */
	private void buildGroups() {
		for (final MiValuePickerGroupModel groupModel : groupModels) {
			final McGroupTitle groupTitle = new McGroupTitle(this, SWT.NO_FOCUS | VERTICAL_LABEL_STYLE);
			final MiValuePickerGridStyle style = McStyleManager.getInstance().getValuePickerGridStyle();
			groupTitle.setImage(groupModel.getImage());
			groupTitle.setText(groupModel.getTitle().asString());
			groupTitle.setVisible(isDisplayHeaders);
			groupTitle.setBackground(style.getGroupTitleBackground());
			groupTitles.add(groupTitle);
			final GridTableViewer gridViewer = new GridTableViewer(this, GRID_STYLE);
			final Grid grid = gridViewer.getGrid();
			grid.setFocusRenderer(null);
			grid.setFont(model.getWidgetStyle().getFont(grid.getFont()));
			grid.getVerticalBar().setVisible(false);
			for (final MiTableWidgetColumnModel columnModel : model.getColumns()) {
				final GridViewerColumn gridViewerColumn = new GridViewerColumn(gridViewer, SWT.NONE);
				final GridColumn gridColumn = gridViewerColumn.getColumn();
				gridColumn.setData(McKeyConstants.COLUMN_ID_KEY, columnModel.getId());
				gridColumn.setCellRenderer(new McValuePickerGridCellRenderer());
				gridColumn.setText(columnModel.getColumnTitle().asString());
				// Body columns cannot be dragged; their widths change only through the header
				// column listener.
				gridColumn.setResizeable(false);
				gridViewerColumn.setLabelProvider(new McValuePickerColumnLabelProvider(columnModel.getId()));

				applyBodyColumnWidth(grid, columnModel);

			}
			gridViewer.setContentProvider(new McStructuredContentProvider());
			gridViewer.setInput(groupModel);
			grid.setHeaderVisible(false);
			grid.setLinesVisible(false);
			groupViewers.add(gridViewer);
		}
	}

	/**
	 * Fills columnWidths from the column models. When adjustment is on and their sum is below the
	 * minimum, the gap is split evenly and the integer remainder goes to the first column.
	 * Example: widths 100, 80 and 50 against a minimum of 300 leave 70, so fix is 23, giving 123,
	 * 103 and 73 (299), and the first column becomes 124.
	 */
	private void initializeColumnWidths() {
		int totalWidth = 0;
		int columnsCount = 0;
		for (final MiTableWidgetColumnModel columnModel : model.getColumns()) {
			totalWidth += getInitialColumnWidth(columnModel);
			columnsCount++;
		}

		final int minWidth = resizeListener.getMinGridWidth();

		if (isWidthAdjusment && totalWidth < minWidth) {
			final int fix = (minWidth - totalWidth) / columnsCount;
			int newTotalWidth = 0;

			for (final MiTableWidgetColumnModel columnModel : model.getColumns()) {
				final int initialWidth = getInitialColumnWidth(columnModel);
				final int newWidth = initialWidth + fix;
				setColumnWidth(columnModel, newWidth);
				newTotalWidth += newWidth;
			}

			final MiTableWidgetColumnModel firstColumn = model.getColumns().iterator().next();
			setColumnWidth(firstColumn, columnWidths.getTS(firstColumn.getId()) + minWidth - newTotalWidth);

		} else {
			for (final MiTableWidgetColumnModel columnModel : model.getColumns()) {
				final int initialWidth = getInitialColumnWidth(columnModel);
				setColumnWidth(columnModel, initialWidth);
			}
		}
	}

	/**
	 * Finds a grid's column by the id stored under COLUMN_ID_KEY and throws McError when no column
	 * carries that id.
	 */
	private GridColumn getGridColumn(final Grid grid, final MiTableWidgetColumnModel columnModel) {
		for (final GridColumn col : grid.getColumns()) {
			final MiIdentifier id = (MiIdentifier) col.getData(McKeyConstants.COLUMN_ID_KEY);
			if (id.equalsTS(columnModel.getId())) {
				return col;
			}
		}
		throw McError.create("Column with id " + columnModel.getId() + " not found");
	}

	/**
	 * Keeps the width map and the column model in step.
	 */
	private void setColumnWidth(final MiTableWidgetColumnModel columnModel, final int newWidth) {
		columnWidths.put(columnModel.getId(), newWidth);
		columnModel.resized(newWidth);
	}

	private int getInitialColumnWidth(final MiTableWidgetColumnModel columnModel) {
		return columnModel.getWidth();
	}

	private boolean checkGridIndex(final Grid grid, final int index) {
		if (index < 0 || index >= grid.getItemCount()) {
			return false;
		}
		return true;
	}

	/**
	 * Checks the running index against the total result count McValuePickerUtil reports for the
	 * model, not against a single group.
	 */
	private boolean checkIndex(final int index) {
		final int itemCount = McValuePickerUtil.getTotalResultsSize(model);
		if (index < 0 || index >= itemCount) {
			return false;
		}
		return true;
	}

	/**
	 * With a multi-selection, every index that resolves is picked from its own group.
	 */
	public void confirmSelection() {
		// The multi-selection takes precedence over the single index; indices that are out of
		// range or whose group grid is disposed are dropped before picking.
		if (selectionIndices.size() > 0) {
			final List<Integer> gridSelection = McTypeSafe.arrayList();
			for (final Integer index : selectionIndices) {
				if (checkIndex(index)) {
					final Point gridIndex = getGridIndex(index);
					if (gridIndex != null) {
						gridSelection.add(index);
					}
				}
			}
			confirmSelectedRecords(gridSelection);
		}
		else {
			if (checkIndex(selectionIndex)) {
				final Point gridIndex = getGridIndex(selectionIndex);
				if (gridIndex != null) {
					final GridTableViewer gridViewer = groupViewers.get(gridIndex.x);
					final MiValuePickerGroupModel groupModel = (MiValuePickerGroupModel) gridViewer.getInput();
					confirmSelectedRecord(groupModel, gridViewer.getGrid(), gridIndex.y);
				}
			}
		}
	}

	/**
	 * Asks each validator in turn; on the first rejection it fires DefaultSelection and notifies
	 * listeners without picking, and otherwise it picks the record, remembers its running index
	 * and notifies.
	 */
	private void confirmSelectedRecord(final MiValuePickerGroupModel groupModel, final Grid grid, final int recordIndex) {
		if (!checkIndex(recordIndex)) {
			return;
		}
		final MiTableWidgetRecord tableRecord = groupModel.getRecord(recordIndex);
		final MiOpt<MiTableWidgetRecord> pickedRecord = McOpt.opt(tableRecord);
		for (final MiPickerSelectionValidator selectionValidator : selectionValidators) {
			if (!selectionValidator.isValid(pickedRecord)) {
				if (!isDisposed()) {
					notifyListeners(SWT.DefaultSelection, new Event());
					notifyValuePickerListeners();
					return;
				}
			}
		}
		getModel().pickValue(pickedRecord);
		selectionIndex = getIndex(grid, recordIndex);
		notifyValuePickerListeners();
	}

	/**
	 * Collects records in order. An out-of-range index ends the call with nothing picked and no
	 * notification, and a validator rejection ends it with DefaultSelection and a notification.
	 * Only when every record passes are the records picked together and the given indices stored
	 * as the selection.
	 */
	private void confirmSelectedRecords(final List<Integer> recordIndices) {
		final MiList<MiTableWidgetRecord> pickedRecords = McTypeSafe.<MiTableWidgetRecord> arrayList();
		for (final Integer recordIndex : recordIndices) {
			if (!checkIndex(recordIndex)) {
				return;
			}
			final Point gridIndex = getGridIndex(recordIndex);
			final MiTableWidgetRecord tableRecord = ((MiValuePickerGroupModel) groupViewers.get(gridIndex.x).getInput()).getRecord(gridIndex.y);
			pickedRecords.add(tableRecord);
			for (final MiPickerSelectionValidator selectionValidator : selectionValidators) {
				if (!selectionValidator.isValid(McOpt.opt(tableRecord))) {
					if (!isDisposed()) {
						notifyListeners(SWT.DefaultSelection, new Event());
						notifyValuePickerListeners();
						return;
					}
				}
			}
		}
		getModel().pickMultipleValues(pickedRecords);
		selectionIndices = recordIndices;
		notifyValuePickerListeners();
	}

	/**
	 * The index here is a group position, not a row; positions out of range are ignored.
	 */
	private void deselect(final int index) {
		if (index >= 0 && index < groupViewers.size()) {
			groupViewers.get(index).getGrid().deselectAll();
		}
	}

	/**
	 * Clears the first group grid that has selected rows and stops there.
	 */
	public void deselectAll() {
		for (int i = 0; i < groupViewers.size(); i++) {
			if (groupViewers.get(i).getGrid().getSelectionCount() > 0) {
				deselect(i);
				break;
			}
		}
	}

	/**
	 * Turns a row of the given grid into a running index by adding the row counts of all groups
	 * before it. Example: with groups of 3 and 5 rows, row 1 of the second grid gives 3 + 1 = 4. A
	 * row outside that grid throws IndexOutOfBoundsException naming the group title.
	 */
	private int getIndex(final Grid grid, final int gridIndex) {
		int index = 0;
		for (int i = 0; i < groupViewers.size(); i++) {
			final Grid currentGrid = groupViewers.get(i).getGrid();
			if (currentGrid != grid) {
				index += currentGrid.getItemCount();
			} else {
				if (!checkGridIndex(grid, gridIndex)) {
					throw new IndexOutOfBoundsException(groupTitles.get(i).getText() + ": " + gridIndex);
				}

				index += gridIndex;
				break;
			}
		}
		return index;
	}

	MiValuePickerWidgetModel getModel() {
		return model;
	}

	public int getSelectionIndex() {
		return selectionIndex;
	}

	/**
	 * Returns the live field: select clears that list in place, and a multi-pick replaces the
	 * field with another list.
	 */
	public List<Integer> getSelectionIndices() {
		return selectionIndices;
	}

	/**
	 * Returns null when there is no valid single selection, such as the initial -1.
	 */
	public MiTableWidgetRecord getSelectionRecord() {
		if (!checkIndex(selectionIndex)) {
			return null;
		}
		final Point gridIndex = getGridIndex(selectionIndex);
		final MiValuePickerGroupModel groupModel = (MiValuePickerGroupModel) groupViewers.get(gridIndex.x).getInput();
		return groupModel.getRecord(gridIndex.y);
	}

	/**
	 * Acts on macOS only: the event goes to the first group grid whose bounds contain its
	 * panel-relative point, so at most one grid receives it.
	 */
	public void fireMouseMoveEvent(final MouseEvent e) {
		if ("macosx".equals(Platform.getOS())) {
			for (final GridTableViewer viewer : groupViewers) {
				final Grid grid = viewer.getGrid();
				final Rectangle bounds = grid.getBounds();
				if (bounds.contains(e.x, e.y)) {
					rethrowEvent(grid, e);
					return;
				}
			}
		}
	}

	/**
	 * Converts the point from panel to grid coordinates via display coordinates and replays it as
	 * MouseMove on the grid, so McMouseMoveListener handles it as if the grid had received it.
	 */
	private void rethrowEvent(final Grid grid, final MouseEvent e) {
		if ("macosx".equals(Platform.getOS())) {
			final Point displayPoint = toDisplay(e.x, e.y);
			final Point gridPoint = grid.toControl(displayPoint);
			final Event event = new Event();
			event.x = gridPoint.x;
			event.y = gridPoint.y;
			event.widget = grid;
			grid.notifyListeners(SWT.MouseMove, event);
		}
	}

	/**
	 * Splits a running index into group position and row by subtracting each group's row count
	 * until the remainder fits. Example: with groups of 3 and 5 rows, index 4 passes the first
	 * group leaving 1 and gives (1, 1). Returns null as soon as a group grid is disposed, and an
	 * index past all rows yields the group count as x.
	 */
	private Point getGridIndex(final int index) {
		if (!checkIndex(index)) {
			throw new IndexOutOfBoundsException(Integer.valueOf(index).toString());
		}
		int dataIndex = index;
		int gridIndex = -1;
		for (int i = 0; i < groupViewers.size(); i++) {
			if (groupViewers.get(i).getGrid().isDisposed()) {
				return null;
			}
			final int dataLength = groupViewers.get(i).getGrid().getItemCount();
			if (dataIndex < dataLength) {
				gridIndex = i;
				break;
			}
			dataIndex -= dataLength;
		}
		if (gridIndex == -1) {
			gridIndex = groupViewers.size();
		}
		return new Point(gridIndex, dataIndex);
	}

	/**
	 * Only stores the groups; rebuildAll must be called to show them.
	 */
	public void setGroupModels(final Iterable<? extends MiValuePickerGroupModel> groupModels) {
		this.groupModels = groupModels;
	}

	/**
	 * Each group grid gets its own move and click listener, and the panel itself also gets a click
	 * listener on each call.
	 */
	private void installMouseListeners() {
		for (int i = 0; i < groupViewers.size(); i++) {
			final MouseMoveListener mouseMoveListener = new McMouseMoveListener();
			final MouseListener mouseListener = new McMouseListener();
			groupViewers.get(i).getGrid().addMouseMoveListener(mouseMoveListener);
			groupViewers.get(i).getGrid().addMouseListener(mouseListener);
			listeners.add(mouseMoveListener);
			listeners.add(mouseListener);
		}
		addMouseListener(new McMouseListener());
	}

	/**
	 * Disposes header, titles and group grids and empties their lists so the build methods start
	 * from nothing.
	 */
	private void clearContent() {
		// remove listeners
		listeners.removeAllTS(listeners);
		// dispose header
		if (headerGrid != null && !headerGrid.isDisposed()) {
			headerGrid.dispose();
			headerGrid = null;
		}
		// dispose groups
		for (int i = 0; i < groupTitles.size(); i++) {
			final McGroupTitle groupTitle = groupTitles.get(i);
			if (groupTitle != null && !groupTitle.isDisposed()) {
				groupTitle.dispose();
			}
		}
		groupTitles.removeAllTS(groupTitles);
		// dispose group grids
		for (int i = 0; i < groupViewers.size(); i++) {
			final Grid grid = groupViewers.get(i).getGrid();
			if (grid != null && !grid.isDisposed()) {
				grid.dispose();
			}
		}
		groupViewers.removeAllTS(groupViewers);
	}

	/**
	 * Order matters: widths must be in the map before buildGroups reads them, the scroll bar fix
	 * needs the built grids, and listeners go on last. Redraw stays off throughout and is restored
	 * even if a step throws.
	 */
	public void rebuildAll() {
		try {
			setRedraw(false);
			clearContent();
			initializeColumnWidths();
			buildHeader();
			buildGroups();
			adjustInitialLastColumnWidth();
			pack(true);
			layout();
			refresh();
			installMouseListeners();
		} finally {
			setRedraw(true);
		}
	}

	/**
	 * While scrolling is enabled, widens the last column of every group grid by its vertical bar
	 * width, which cancels the narrowing from applyBodyColumnWidth, and widens the header's last
	 * column by the last group's bar width.
	 */
	private void adjustInitialLastColumnWidth() {
		if (isVerticalScrollEnabled()) {
			int scrollBarWidth = 0;
			for (final GridTableViewer viewer : groupViewers) {
				scrollBarWidth = viewer.getGrid().getVerticalBar().getSize().x;

				final GridColumn lastGroupColumn = viewer.getGrid().getColumn(viewer.getGrid().getColumnCount() - 1);
				lastGroupColumn.setWidth(lastGroupColumn.getWidth() + scrollBarWidth);
			}
			final GridColumn lastHeaderColumn = headerGrid.getColumn(headerGrid.getColumnCount() - 1);
			lastHeaderColumn.setWidth(lastHeaderColumn.getWidth() + scrollBarWidth);

		}
	}

	/**
	 * Scrolling counts as enabled only when the total results exceed visibleSize; an equal count
	 * fits.
	 */
	private boolean isVerticalScrollEnabled() {
		if (visibleSize >= McValuePickerUtil.getTotalResultsSize(model)) {
			return false;
		}
		return true;
	}

	private void refresh() {
		for (final GridTableViewer viewer : groupViewers) {
			viewer.refresh();
		}
	}

	/**
	 * Makes index the only selection: clears the multi-selection list, selects, focuses and
	 * reveals the row in its group grid, and stores it as selectionIndex. Ignored when there are
	 * no groups or the index is out of range.
	 */
	public void select(final int index) {
		if (groupViewers.size() > 0 && checkIndex(index)) {
			deselectAll();
			selectionIndices.clear();
			final Point selection = getGridIndex(index);
			final Grid grid = groupViewers.get(selection.x).getGrid();
			grid.select(selection.y);
			grid.setFocusItem(grid.getItem(selection.y));
			grid.showSelection();
			selectionIndex = index;
		}
	}

	/**
	 * Adds a row to the grid selection without clearing others; negative or already listed indices
	 * are ignored, and selectionIndex is left unchanged.
	 */
	public void multiSelect(final int index) {
		if (index < 0 || selectionIndices.contains(index)) {
			return;
		}
		if (groupViewers.size() > 0 && checkIndex(index)) {
			final Point selection = getGridIndex(index);
			final Grid grid = groupViewers.get(selection.x).getGrid();
			grid.select(selection.y);
			grid.setFocusItem(grid.getItem(selection.y));
			grid.showSelection();
			selectionIndices.add(index);
		}

	}

	MiList<McGroupTitle> getGroupTitles() {
		return groupTitles;
	}

	public MiList<GridTableViewer> getGroupViewers() {
		return groupViewers;
	}

	// ---------------------------------------------------------------
	// Setters
	// ---------------------------------------------------------------
	private final void setModel(final MiValuePickerWidgetModel widgetModel) {
		McAssert.assertNotNull(widgetModel, "Value picker model must be non-null");
		this.model = widgetModel;
	}

	/**
	 * Reads from the header grid, which exists only after rebuildAll has run.
	 */
	@Deprecated
	public int getHeaderHeight() {
		return headerGrid.getHeaderHeight();
	}

	@Deprecated
	public int getColumnWidth(final int columnIndex) {
		return headerGrid.getColumn(columnIndex).getWidth();
	}

	@Override
	public void addValuePickerNotifyListener(final MiValuePickerNotifyListener listener) {
		valuePickerNotifyListeners.add(listener);
	}

	/**
	 * Calls doNotify on each listener in the order they were added.
	 */
	@Override
	public void notifyValuePickerListeners() {
		for (final MiValuePickerNotifyListener listener : valuePickerNotifyListeners) {
			listener.doNotify();
		}
	}

	@Override
	public void removeValuePickerNotifyListener(final MiValuePickerNotifyListener listener) {
		valuePickerNotifyListeners.removeTS(listener);
	}

	boolean isDisplayHeaders() {
		return isDisplayHeaders;
	}
}
