/*
 * Supplies the rows of a totals table from a table widget model and keeps the viewer in step with
 * model changes. getElements asks the model to build the totals data. Rows are flat and never have
 * children. changed maps each kind of model change to either a refresh or a column update.
 */
package com.zalralix.widgets.ui.table.providers;

import com.zalralix.util.listener.McAbstractChangeId;
import com.zalralix.util.listener.MiChange;
import com.zalralix.widgets.models.table.MiTableWidgetModel;

import java.util.Map;

public class McTotalsContentProvider extends McTableContentProvider {
	@Override
	public Object[] getElements(Object element) {
		if (element instanceof MiTableWidgetModel) {
			MiTableWidgetModel tableModel = (MiTableWidgetModel)element;
			if (tableModel != null) {
				return tableModel.createTotalsData();
			}
		}
		// Any input that is not a table widget model yields no rows, so the totals area shows
		// empty.
		return new Object[0];
	}

	@Override
	public void changed(Map<McAbstractChangeId<?>, MiChange> changeMap) {
		// Change notices that arrive while no viewer is attached are dropped.
		if (viewer == null) {
			return;
		}
		// All-rows, rows and current-cell changes each refresh the viewer, so a map holding
		// several of them refreshes once per matching key. A column change calls updateColumns
		// instead.
		if (MiTableWidgetModel.ALL_ROWS_CHANGED.isInMap(changeMap)) {
			viewer.refresh();
		}
		if (MiTableWidgetModel.ROWS_CHANGED.isInMap(changeMap)) {
			viewer.refresh();
		}
		if (MiTableWidgetModel.COLUMNS_CHANGED.isInMap(changeMap)) {
			viewer.updateColumns();
		}
		if (MiTableWidgetModel.CURRENT_CELL_CHANGED.isInMap(changeMap)) {
			viewer.refresh();
		}
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		return new Object[0];
	}

	@Override
	public boolean hasChildren(Object element) {
		return false;
	}
}
