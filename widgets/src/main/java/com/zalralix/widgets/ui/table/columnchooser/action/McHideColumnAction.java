/*
 * Menu action that hides one grid column and reports it to the table model. The column and its
 * column model are given through setters, so run and isEnabled act on whatever was set last.
 * isEnabled allows the action only when the viewer, model and column model exist and the column is
 * not mandatory.
 */
package com.zalralix.widgets.ui.table.columnchooser.action;

import com.zalralix.ui.dialogs.McErrorDialog;
import com.zalralix.ui.messages.McUITexts;
import com.zalralix.util.McOpt;
import com.zalralix.util.McWeakReference;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiWeakReference;
import com.zalralix.widgets.models.table.MiTableWidgetColumnModel;
import com.zalralix.widgets.models.table.MiTableWidgetModel;
import com.zalralix.widgets.ui.table.viewer.McGridTableViewer;

import org.eclipse.jface.action.Action;
import org.eclipse.nebula.widgets.grid.GridColumn;

public class McHideColumnAction extends Action {

	private final MiWeakReference<McGridTableViewer> viewerRef;
	private MiWeakReference<MiTableWidgetColumnModel> columnModelRef;
	private GridColumn gridColumn;

	public McHideColumnAction(McGridTableViewer tableViewer)
	{
		this.viewerRef = McWeakReference.create(tableViewer);
		setText(McUITexts.hideColumnActionLabel().asString());
		// Starts as McWeakReference.NULL(); run and isEnabled check isDefined and non-null before
		// using it.
		this.columnModelRef = McWeakReference.NULL();
	}

	@Override
	public void run()
	{
		// Acts only on a column that is set, visible and still part of its grid.
		if(gridColumn != null && gridColumn.isVisible() && gridColumn.getParent().getDisplayOrderedColumns().contains(gridColumn)) {
			MiOpt<McGridTableViewer> viewer = viewerRef.get();
			// Hiding needs at least two visible columns, so the grid never ends up with none;
			// otherwise an error dialog opens.
			if(gridColumn.getParent().getVisibleColumns().size() > 1 && viewer.isDefined()) {
				// Editing is cancelled and the selection reset before hiding; the model is told
				// only if both the model and the column model exist.
				viewer.get().cancelEditor();
				viewer.get().resetSelection();
				gridColumn.setVisible(false);
				viewer.get().getTableWidget().layout();
				MiOpt<MiTableWidgetModel> model = viewer.get().getModel();
				MiOpt<MiTableWidgetColumnModel> columnModel = columnModelRef.get();
				if(model.isDefined() && columnModel.isDefined() && columnModel.get() != null) {
					model.get().hideColumn(columnModel.get());
				}
			} else {
				McErrorDialog.openBlockingError(gridColumn.getParent().getShell(), McUITexts.columnChooserOneVisibleTitle(), McUITexts.columnChooserOneVisibleMessage(), null, McOpt.<Throwable> none());
			}
		}
	}

	public void setColumnModel(MiTableWidgetColumnModel columnModel)
	{
		this.columnModelRef = McWeakReference.create(columnModel);
	}

	public void setGridColumn(GridColumn gridColumn)
	{
		this.gridColumn = gridColumn;
	}

	@Override
	public boolean isEnabled()
	{
		MiOpt<McGridTableViewer> viewer = viewerRef.get();

		if(viewer.isDefined()) {
			MiOpt<MiTableWidgetModel> model = viewer.get().getModel();
			MiOpt<MiTableWidgetColumnModel> columnModel = columnModelRef.get();

			if(model.isDefined() && columnModel.isDefined() && columnModel.get() != null) {
				return !columnModel.get().isMandatoryColumn();
			}
		}
		return false;
	}

}
