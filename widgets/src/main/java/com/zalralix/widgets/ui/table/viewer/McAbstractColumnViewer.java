/*
 * Base grid viewer that builds grid columns from the visible column models of its table-model
 * input and keeps them in step as that set changes. When the input changes, the shared column
 * listener is removed from every column of the old model. One grid column is then built for each
 * visible column model, through a builder chosen by widget type. updateColumns compares the grid
 * with the model: it hides and removes columns that are gone, shows kept ones again, builds new
 * ones, restores the model's order and marks the first visible column as the tree column. The
 * column listener passes caret, value and waiting-state changes on to the current cell model and
 * the active editor.
 */
package com.zalralix.widgets.ui.table.viewer;

import com.zalralix.util.McOpt;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McAssert;
import com.zalralix.util.listener.McAbstractChangeId;
import com.zalralix.util.listener.McValueChange;
import com.zalralix.util.listener.MiChange;
import com.zalralix.util.listener.MiListener;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiMap;
import com.zalralix.widgets.models.MeGuiWidgetType;
import com.zalralix.widgets.models.MiBasicWidgetModel;
import com.zalralix.widgets.models.table.MiTableWidgetColumnModel;
import com.zalralix.widgets.models.table.MiTableWidgetModel;
import com.zalralix.widgets.models.table.MiTableWidgetRecord;
import com.zalralix.widgets.ui.table.McGrid;
import com.zalralix.widgets.ui.table.McTableWidget;
import com.zalralix.widgets.ui.table.column.McColumnBuildersFactory;
import com.zalralix.widgets.ui.table.column.MiColumnBuilder;
import com.zalralix.widgets.util.McKeyConstants;
import com.zalralix.widgets.util.MiCellEditor;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.TextLayout;
import org.eclipse.swt.widgets.Control;

public abstract class McAbstractColumnViewer extends McAbstractViewer {

	/**
	 * This width is only stored here, for the caller that sets it.
	 */
	private int vScrollWidth;
	/**
	 * When defined, getVisibleColumns returns this snapshot instead of asking the model;
	 * cacheVisibleColumnsForRefresh sets it and resetVisibleColumnsForRefresh clears it.
	 */
	private MiOpt<Iterable<MiTableWidgetColumnModel>> visibleColumnsForRefresh = McOpt.none();
	/**
	 * A single shared instance is registered on every column model, so removeListener can find the
	 * same object again.
	 */
	private final McColumnListener columnsListener = new McColumnListener();

	public McAbstractColumnViewer(final McTableWidget parent, final int style, final boolean isTotals) {
		super(parent, style, isTotals);
	}

	@Override
	public void inputChanged(final Object input, final Object oldInput) {
		// The input must be a MiTableWidgetModel or null; any other type fails this cast.
		final MiOpt<MiTableWidgetModel> model = McOpt.<MiTableWidgetModel> opt((MiTableWidgetModel) input);
		if (oldInput instanceof MiTableWidgetModel) {
			// Gross columns are used rather than visible ones, so hidden column models are also
			// detached.
			for (final MiTableWidgetColumnModel columnModel : ((MiTableWidgetModel) oldInput).getGrossColumns()) {
				columnModel.removeListener(columnsListener);
			}
		}
		// Columns are built before the superclass handles the new input.
		buildColumns(model);
		super.inputChanged(input, oldInput);
	}

	private final void buildColumns(final MiOpt<MiTableWidgetModel> model) {
		if (model.isDefined()) {
			final McColumnBuildersFactory columnBuilder = McColumnBuildersFactory.getInstance();
			final Iterable<MiTableWidgetColumnModel> visibleColumns = model.get().getVisibleColumns();
			for (final MiTableWidgetColumnModel columnModel : visibleColumns) {
				buildColumn(columnBuilder, columnModel);
			}
		}
	}

	private void buildColumn(final McColumnBuildersFactory columnBuilderFactory, final MiTableWidgetColumnModel columnModel) {
		final MeGuiWidgetType columnType = columnModel.getType();
		final MiColumnBuilder columnBuilder = columnBuilderFactory.getBuilder(columnType);
		// An unregistered widget type fails this assertion before any listener is added.
		McAssert.assertNotNull(columnBuilder, "Unknown column type: " + columnType);
		// detach first so the listener is never attached twice
		columnModel.removeListener(columnsListener);
		columnModel.addListener(columnsListener);
		columnBuilder.buildColumn(this, columnModel);
	}

	public void updateColumns() {
		final MiOpt<MiTableWidgetModel> model = getModel();
		if (model.isDefined()) {
			// loop over all column models and find "new" and "removed" columns
			final Iterator<MiTableWidgetColumnModel> iterator = model.get().getVisibleColumns().iterator();
			// The id list keeps the model's order for reorderVisibleColumn; the map is used for
			// lookup and shrinks to only the new columns.
			final MiList<MiIdentifier> visibleColumnsIds = McTypeSafe.createArrayList();
			final MiMap<MiIdentifier, MiTableWidgetColumnModel> columnsMap = McTypeSafe.createHashMap();
			while (iterator.hasNext()) {
				final MiTableWidgetColumnModel columnModel = iterator.next();
				columnsMap.put(columnModel.getId(), columnModel);
				visibleColumnsIds.add(columnModel.getId());
			}
			boolean columnsWereAdded = false;
			// Any visible id without a grid column means a column is being added, which triggers a
			// refresh at the end.
			for (final MiIdentifier id : columnsMap.keySet()) {
				if (!getGrid().getColumn(id).isDefined()) {
					columnsWereAdded = true;
				}
			}

			// remove columns
			// iterate through all columns and check if they are part of visible columns
			final MiList<GridColumn> displayOrderedColumns = McTypeSafe.createArrayList(getControl().getDisplayOrderedColumns());
			for (final GridColumn column : displayOrderedColumns) {
				final MiIdentifier colId = (MiIdentifier) column.getData(McKeyConstants.COLUMN_ID_KEY);
				// The listener is removed using the gross column list, because a removed column
				// may no longer be visible.
				if (!columnsMap.keySet().contains(colId)) {
					column.setVisible(false);
					getControl().removeColumn(column);
					removeColumnListener(colId, model.get());
				} else {
					if (!column.isVisible()) {
						column.setVisible(true);
					}
					// Dropping kept ids from the map leaves only the ids that still need a grid
					// column.
					columnsMap.removeTS(colId);
				}
			}

			// build columns (only new)
			final McColumnBuildersFactory builderFactory = McColumnBuildersFactory.getInstance();
			for (final MiIdentifier id : columnsMap.keySet()) {
				buildColumn(builderFactory, columnsMap.getTS(id));
			}

			// Order is restored after building, because new columns must exist before they can be
			// moved.
			reorderVisibleColumn(visibleColumnsIds);
			final List<GridColumn> visColumn = getControl().getVisibleColumns();
			if (visColumn.size() > 0) {
				// set outline column
				for (final Object col : visColumn) {
					((GridColumn) col).setTree(false);
				}
				final GridColumn column = visColumn.get(0);
				// only the first visible column shows the tree
				column.setTree(model.get().isTree());
			}

			// update selectors visibility
			getTableSelectors().updateVisibility();
			// The header is recalculated after every update; a refresh runs only when columns were
			// added, not when they were only removed.
			getGrid().recalculateHeader();
			if (columnsWereAdded) {
				refresh();
			}
		}
	}

	private void removeColumnListener(final MiIdentifier colId, final MiTableWidgetModel model) {
		final MiOpt<MiTableWidgetColumnModel> columnModel = findColumnInGross(colId, model);
		if (columnModel.isDefined()) {
			columnModel.get().removeListener(columnsListener);
		}
	}

	/**
	 * Linear search over all gross columns using equalsTS; gives none when no id matches.
	 */
	private MiOpt<MiTableWidgetColumnModel> findColumnInGross(final MiIdentifier colId, final MiTableWidgetModel model) {
		for (final MiTableWidgetColumnModel columnModel : model.getGrossColumns()) {
			if (columnModel.getId().equalsTS(colId)) { return McOpt.opt(columnModel); }
		}
		return McOpt.<MiTableWidgetColumnModel> none();
	}

	// reorder the visible columns to match the order of the given column ids
	private void reorderVisibleColumn(final MiList<MiIdentifier> visibleColumnsIds) {
		// i advances for every id, even one with no grid column, so it tracks the model's
		// position. For example, with ids [A,B,C] and visible order [B,A,C], A has index 1 and not
		// 0, so it is removed and put back at display position 0.
		int i = 0;
		final List<GridColumn> visColumns = getControl().getVisibleColumns();
		final McGrid grid = getGrid();
		for (final MiIdentifier id : visibleColumnsIds) {
			final MiOpt<GridColumn> gridColumn = grid.getColumn(id);
			if (gridColumn.isDefined()) {
				final GridColumn column = gridColumn.get();
				if (visColumns.indexOf(column) != i) {
					// move column
					final List<GridColumn> doCols = getControl().getDisplayOrderedColumns();
					doCols.remove(column);
					doCols.add(i, column);
				}
			}
			i++;
		}
	}

	public void updateAllColumnHeaderTitles() {
		final MiOpt<MiTableWidgetModel> model = getModel();
		if (model.isDefined()) {
			for (final MiTableWidgetColumnModel columnModel : model.get().getVisibleColumns()) {
				final String newTitle = columnModel.getColumnTitle().asString();
				final MiOpt<GridColumn> column = getGrid().getColumn(columnModel.getId());
				if (column.isDefined()) {
					final GridColumn gridColumn = column.get();
					// Update title only if it has changed
					if ((gridColumn != null) && !gridColumn.getText().equals(newTitle)) {
						gridColumn.setText(newTitle);
					}
				}
			}
		}
	}

	public boolean isActive() {
		// Active means the model exists and has focus, and also either a cell editor is active or
		// the grid itself is the display's focus control.
		if (getModel().isDefined() && getModel().get().hasFocus() && hasGridFocus()) { return true; } else { return false; }
	}

	private boolean hasGridFocus() {
		if (isCellEditorActive() || isFocusInGrid()) { return true; } else { return false; }
	}

	private boolean isFocusInGrid() {
		final Control focusControl = getGrid().getDisplay().getFocusControl();
		// getFocusControl can return null when no control has focus, which counts as the grid not
		// having focus.
		return focusControl == null ? false : focusControl.equals(getGrid());
	}

	public void setVScrollWidth(final int width) {
		vScrollWidth = width;
	}

	public int getVScrollWidth() {
		return vScrollWidth;
	}

	abstract public TextLayout getTextLayout(final Device device, final String text, final int wrapWidth);

	public Iterable<MiTableWidgetColumnModel> getVisibleColumns() {
		// Without a cached snapshot this reads the model directly, so the model must be defined at
		// that point.
		return visibleColumnsForRefresh.isDefined() ? visibleColumnsForRefresh.get() : getModel().get().getVisibleColumns();
	}

	/**
	 * If there is no model, any old snapshot is cleared instead of being kept.
	 */
	protected void cacheVisibleColumnsForRefresh() {
		final MiOpt<MiTableWidgetModel> model = getModel();
		if (model.isDefined()) {
			visibleColumnsForRefresh = McOpt.<Iterable<MiTableWidgetColumnModel>> opt(model.get().getVisibleColumns());
		} else {
			resetVisibleColumnsForRefresh();
		}
	}

	protected void resetVisibleColumnsForRefresh() {
		visibleColumnsForRefresh = McOpt.none();
	}

	/**
	 * Sends column-model events to the viewer's current row, search row, cell model and cell
	 * editor.
	 */
	private class McColumnListener implements MiListener {
		@Override
		public void changed(final Map<McAbstractChangeId<?>, MiChange> changes) {
			if (MiTableWidgetColumnModel.CHANGE_CARET_POSITION_EVENT.isInMap(changes)) {
				caretPositionInCurrentCellChanged();
			}
			if (MiTableWidgetColumnModel.COLUMN_VALUE_CHANGED.isInMap(changes)
				|| MiTableWidgetColumnModel.COLUMN_ROW_VALUE_CHANGED.isInMap(changes)) {
				// If both value events arrive together, the formatted COLUMN_VALUE_CHANGED change
				// wins and useFormatting is true.
				final boolean useFormatting = MiTableWidgetColumnModel.COLUMN_VALUE_CHANGED.isInMap(changes);
				McValueChange<MiIdentifier> value;
				if (useFormatting) {
					value = MiTableWidgetColumnModel.COLUMN_VALUE_CHANGED.getChange(changes);
				} else {
					value = MiTableWidgetColumnModel.COLUMN_ROW_VALUE_CHANGED.getChange(changes);
				}
				// The change's new value is the id of the column whose value changed.
				final MiOpt<MiBasicWidgetModel> cellModel = getCellModel(value.getNewValue());
				if (cellModel.isDefined()) {
					cellModel.get().valueChanged(useFormatting);
				}
				updateCurrentRow();
				updateSearchRow();
				final MiCellEditor<? extends MiBasicWidgetModel> cellEditor = getEditor();
				if (cellEditor != null && getModel().isDefined()) {
					final MiBasicWidgetModel editorModel = cellEditor.getModel();
					// A closed editor is cancelled unless focus is in the search row; otherwise it
					// reloads its value and takes focus again.
					if (editorModel.isClosed() && !getModel().get().isFocusInSearchRow()) {
						cancelEditor();
					} else {
						editorModel.valueChanged(useFormatting);
						cellEditor.setFocus();
					}
				}
			}
			if (MiTableWidgetColumnModel.WAITING_STATE_CHANGED.isInMap(changes)) {
				final MiCellEditor<? extends MiBasicWidgetModel> cellEditor = getEditor();
				// Editors whose component has already been disposed are skipped.
				if (cellEditor != null && !cellEditor.getComponent().isDisposed()) {
					final MiBasicWidgetModel editorModel = cellEditor.getModel();
					editorModel.waitingStateChanged();
				}
			}
		}

		/**
		 * Returns none unless there is a model, a current row, a grid column and an item for it, a
		 * non-null record and a visible column.
		 */
		private MiOpt<MiBasicWidgetModel> getCellModel(final MiIdentifier columnId) {
			MiOpt<MiBasicWidgetModel> cellModel = McOpt.none();
			final MiOpt<MiTableWidgetModel> modelPtr = getModel();
			if (modelPtr.isDefined()) {
				final MiTableWidgetModel model = modelPtr.get();
				final MiOpt<Integer> currentRowIndex = model.getCurrentRow();
				if (currentRowIndex.isDefined()) {
					final MiOpt<GridColumn> gridColumn = getGrid().getColumn(columnId);
					final MiOpt<GridItem> gridItem = getGridItem(currentRowIndex.get());
					if (gridColumn.isDefined() && gridItem.isDefined()) {
						final GridColumn column = gridColumn.get();
						@SuppressWarnings("unchecked")
						final MiTableWidgetRecord<MiBasicWidgetModel> record = (MiTableWidgetRecord<MiBasicWidgetModel>) gridItem
							.get().getData();
						if (record != null && column.isVisible()) {
							cellModel = record.getCellModel(columnId);
						}
					}
				}
			}
			return cellModel;
		}
	}
}
