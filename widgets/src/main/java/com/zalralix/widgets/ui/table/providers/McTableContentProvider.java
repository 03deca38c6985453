/*
 * Supplies the rows of a grid table viewer from a table model and turns the model's change events
 * into viewer updates. inputChanged stores the viewer and moves this listener from the old model
 * to the new one. getElements asks the model to create its row records, and getChildren, getParent
 * and hasChildren delegate to those records. changed tests each known change id in a fixed order
 * and calls the matching viewer operations; it does nothing until inputChanged has set the viewer.
 */
package com.zalralix.widgets.ui.table.providers;

import static com.zalralix.widgets.models.table.MiTableWidgetModel.ALL_ROWS_CHANGED;
import static com.zalralix.widgets.models.table.MiTableWidgetModel.ALL_ROWS_EXPANDED;
import static com.zalralix.widgets.models.table.MiTableWidgetModel.APPLY_FOCUS;
import static com.zalralix.widgets.models.table.MiTableWidgetModel.CANCEL_CELL_EDITOR;
import static com.zalralix.widgets.models.table.MiTableWidgetModel.COLUMNS_CHANGED;
import static com.zalralix.widgets.models.table.MiTableWidgetModel.CURRENT_CELL_CHANGED;
import static com.zalralix.widgets.models.table.MiTableWidgetModel.EXPANDED_TO_LEVEL;
import static com.zalralix.widgets.models.table.MiTableWidgetModel.FOCUSED_CELL_CHANGED;
import static com.zalralix.widgets.models.table.MiTableWidgetModel.READ_ONLY_STATE_CHANGED;
import static com.zalralix.widgets.models.table.MiTableWidgetModel.RESTRICTION_UPDATED;
import static com.zalralix.widgets.models.table.MiTableWidgetModel.RETRIEVE_FOCUS;
import static com.zalralix.widgets.models.table.MiTableWidgetModel.ROWS_CHANGED;
import static com.zalralix.widgets.models.table.MiTableWidgetModel.ROWS_RANGE_COLLAPSED;
import static com.zalralix.widgets.models.table.MiTableWidgetModel.ROWS_RANGE_EXPANDED;
import static com.zalralix.widgets.models.table.MiTableWidgetModel.SELECTION_CHANGED;
import static com.zalralix.widgets.models.table.MiTableWidgetModel.SELECT_TEXT_IN_EDITOR;
import static com.zalralix.widgets.models.table.MiTableWidgetModel.SORT_COLUMN_CHANGED;
import static com.zalralix.widgets.models.table.MiTableWidgetModel.START_CELL_EDITOR;
import static com.zalralix.widgets.models.table.MiTableWidgetModel.WAITING_STATE_CHANGED;

import com.zalralix.logging.markers.McStandardMarkers;
import com.zalralix.ui.table.MiTableCell;
import com.zalralix.util.MiOpt;
import com.zalralix.util.listener.McAbstractChangeId;
import com.zalralix.util.listener.McRangeChange;
import com.zalralix.util.listener.McValueChange;
import com.zalralix.util.listener.MiChange;
import com.zalralix.util.listener.MiListener;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.widgets.models.table.MiTableWidgetModel;
import com.zalralix.widgets.models.table.MiTableWidgetRecord;
import com.zalralix.widgets.ui.table.viewer.McGridTableViewer;

import java.util.Map;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class McTableContentProvider implements ITreeContentProvider, MiListener {

	private static final Logger logger = LoggerFactory.getLogger(McTableContentProvider.class);

	/**
	 * Set only by inputChanged; while it is null, changed ignores every event.
	 */
	protected McGridTableViewer viewer;

	@Override
	public Object[] getElements(Object inputElement) {
		// Any input that is not a table model, including null, yields an empty array.
		if (inputElement instanceof MiTableWidgetModel) {
			final MiTableWidgetModel tableModel = (MiTableWidgetModel)inputElement;
			if (tableModel != null) {
				return tableModel.createData();
			}
		}
		return new Object[0];
	}

	@Override
	public void dispose() {
	}

	@Override
	public void inputChanged(Viewer viewerInstance, Object oldInput, Object newInput) {
		// Throws ClassCastException if this provider is attached to any viewer other than
		// McGridTableViewer.
		viewer = (McGridTableViewer)viewerInstance;
		// Detaching from the old model stops its events from reaching a viewer that now shows a
		// different model.
		removeModelListener(oldInput);
		addModelListener(newInput);
	}

	private void removeModelListener(Object oldInput) {
		if (oldInput instanceof MiTableWidgetModel) {
			final MiTableWidgetModel model = (MiTableWidgetModel)oldInput;
			model.removeListener(this);
		}
	}

	private void addModelListener(Object newInput) {
		if (newInput instanceof MiTableWidgetModel) {
			final MiTableWidgetModel model = (MiTableWidgetModel)newInput;
			model.addListener(this);
		}
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		// getChildren, getParent and hasChildren all cast to MiTableWidgetRecord and throw for any
		// other element type.
		return ((MiTableWidgetRecord)parentElement).getChildren();
	}

	@Override
	public Object getParent(Object element) {
		return ((MiTableWidgetRecord)element).getParent();
	}

	@Override
	public boolean hasChildren(Object element) {
		return ((MiTableWidgetRecord)element).hasChildren();
	}

	@Override
	public void changed(Map<McAbstractChangeId<?>, MiChange> changes) {

		// Events that arrive before inputChanged are dropped.
		if (viewer == null) {
			return;
		}

		// Content provider events
		if (ALL_ROWS_CHANGED.isInMap(changes)) {
			viewer.refresh();
			viewer.scrollToCurrentRow();
		}

		if (ROWS_CHANGED.isInMap(changes)) {
			// The change is expected to be an Integer range of row indices with an inclusive end.
			updateRows((McRangeChange<Integer>)changes.get(ROWS_CHANGED));
		}

		// Other events
		if (START_CELL_EDITOR.isInMap(changes)) {
			viewer.startEditor();
		}

		if (CANCEL_CELL_EDITOR.isInMap(changes)) {
			viewer.cancelEditor();
		}

		if (WAITING_STATE_CHANGED.isInMap(changes)) {
			viewer.getGrid().redraw();
		}

		if (READ_ONLY_STATE_CHANGED.isInMap(changes)) {
			viewer.getGrid().redraw();
		}
		if (APPLY_FOCUS.isInMap(changes)) {
			applyFocus();
		}

		// Losing focus closes any open editor after the grid is repainted.
		if (RETRIEVE_FOCUS.isInMap(changes)) {
			viewer.getGrid().redraw();
			viewer.cancelEditor();
		}

		if (RESTRICTION_UPDATED.isInMap(changes)) {
			viewer.updateSearchRowIcon();
		}

		if (ROWS_RANGE_EXPANDED.isInMap(changes)) {
			final McRangeChange<Integer> change = (McRangeChange<Integer>)changes.get(ROWS_RANGE_EXPANDED);
			// The end is inclusive: a range from 2 to 4 updates rows 2, 3 and 4.
			for (int i = change.getRangeStart(); i <= change.getRangeEnd(); i++) {
				viewer.updateExpandedState(i, true);
			}
		}

		if (ROWS_RANGE_COLLAPSED.isInMap(changes)) {
			final McRangeChange<Integer> change = (McRangeChange<Integer>)changes.get(ROWS_RANGE_COLLAPSED);
			for (int i = change.getRangeStart(); i <= change.getRangeEnd(); i++) {
				viewer.updateExpandedState(i, false);
			}
		}

		if (EXPANDED_TO_LEVEL.isInMap(changes)) {
			// Reads the rows to expand and collapse from the model itself rather than from the
			// change, and skips the step when the viewer has no model.
			final MiOpt<MiTableWidgetModel> input = viewer.getModel();
			if (input.isDefined()) {
				viewer.updateExpandedState(input.get().getInstantlyExpanded(), true);
				viewer.updateExpandedState(input.get().getInstantlyCollapsed(), false);
			}

		}

		if (ALL_ROWS_EXPANDED.isInMap(changes)) {
			viewer.refresh();
		}

		if (COLUMNS_CHANGED.isInMap(changes)) {
			// The editor is cancelled before the columns are rebuilt, and focus is reapplied
			// afterwards so the current row and editor are restored.
			viewer.cancelEditor();
			viewer.updateColumns();
			applyFocus();
		}

		// Header titles are refreshed once, even when several of these ids arrive together.
		if (ALL_ROWS_CHANGED.isInMap(changes) || ROWS_CHANGED.isInMap(changes) || CURRENT_CELL_CHANGED.isInMap(changes)) {
			viewer.updateAllColumnHeaderTitles();
		}

		if (SORT_COLUMN_CHANGED.isInMap(changes)) {
			viewer.updateSorting();
		}

		if (SELECTION_CHANGED.isInMap(changes)) {
			// With no selection this event does nothing; with one, an active editor is cancelled
			// and the grid is repainted.
			if (viewer.hasSelection()) {
				if (viewer.isCellEditorActive()) {
					viewer.cancelEditor();
				}
				viewer.getGrid().redraw();
			}
		}

		if (CURRENT_CELL_CHANGED.isInMap(changes)) {
			viewer.updateCurrentCell();
			// Calls get() without checking isDefined, so this event requires the viewer to have a
			// model. The former current cell is repainted as well, then the editor is restarted.
			viewer.update(((MiTableWidgetModel)viewer.getModel().get()).getFormerCurrentCell());
			updateEditor();
		}

		if (FOCUSED_CELL_CHANGED.isInMap(changes)) {
			final McValueChange<MiTableCell> change = (McValueChange<MiTableCell>)changes.get(FOCUSED_CELL_CHANGED);
			// Scrolls to the new focused cell carried by the value change.
			viewer.scrollToCell(change.getNewValue());
		}

		if (SELECT_TEXT_IN_EDITOR.isInMap(changes)) {
			viewer.selectTextInEditor();
		}
	}

	private void updateEditor() {
		// Cancelling before starting closes any editor still open on the former cell before one
		// opens on the new current cell.
		viewer.cancelEditor();
		viewer.startEditor();
	}

	private void applyFocus() {
		// The model id is logged under the FOCUS marker only when that debug level is enabled;
		// this also requires the viewer's model to be defined.
		if (logger.isDebugEnabled(McStandardMarkers.FOCUS)) {
			logger.debug(McStandardMarkers.FOCUS, "{}", ((MiTableWidgetModel)viewer.getModel().get()).getId());
		}
		viewer.updateCurrentRow();
		// Without an active editor, the grid takes keyboard focus and an editor starts only when
		// nothing is selected. With an active editor, the editor control receives focus and its
		// layout is recomputed.
		if (!viewer.isCellEditorActive()) {
			viewer.getGrid().forceFocus();
			if (!viewer.hasSelection()) {
				viewer.startEditor();
			}
		} else {
			viewer.getEditor().setFocus();
			viewer.layoutEditor();
		}
	}

	/**
	 * Converts the inclusive range to an exclusive end and refreshes only those records. For
	 * example, start 3 and end 5 give end 6, which needs at least 6 grid items, and items 3, 4 and
	 * 5 are collected. If the range runs past the grid's items, the whole viewer is refreshed
	 * instead. When the viewer has no model, nothing is done.
	 */
	private void updateRows(McRangeChange<Integer> change) {
		final MiOpt<MiTableWidgetModel> input = viewer.getModel();
		if (input.isDefined()) {
			final GridItem[] items = viewer.getGrid().getItems();
			final int start = change.getRangeStart();
			final int end = change.getRangeEnd() + 1;

			if (end <= items.length) {
				final MiList<MiTableWidgetRecord> recordsToUpdate = McTypeSafe.createArrayList(end - start);
				for (int i = start; i < end; i++) {
					final MiTableWidgetRecord record = (MiTableWidgetRecord)items[i].getData();
					// Items whose data is null are skipped, so the list can hold fewer than end -
					// start records.
					if (record != null) {
						recordsToUpdate.add(record);
					}
				}
				viewer.updateRows(recordsToUpdate);
			} else {
				viewer.refresh();
			}

		}
	}
}
