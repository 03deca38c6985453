/*
 * Composite that hosts a McGridTableViewer built from a table model and exposes it to the widget
 * framework. The constructor gives the composite a margin-free layout, creates the viewer with
 * both scroll bars, passing the inverted filter flag and the totals flag, then sets the model as
 * input. Focus listeners are forwarded to the inner grid and cell editor, drop-down listeners to
 * the viewer, and widget-disposed listeners are kept in a list and called when the composite's own
 * dispose event fires.
 */
package com.zalralix.widgets.ui.table;

import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.widgets.MiZalralixWidget;
import com.zalralix.widgets.events.MiWidgetDisposedListener;
import com.zalralix.widgets.models.MiBasicWidgetModel;
import com.zalralix.widgets.models.table.MiTableWidgetColumnsEditorModel;
import com.zalralix.widgets.models.table.MiTableWidgetModel;
import com.zalralix.widgets.ui.MiShowHideDropDownListener;
import com.zalralix.widgets.ui.table.columnchooser.McColumnChooserDialog;
import com.zalralix.widgets.ui.table.viewer.McGridTableViewer;
import com.zalralix.widgets.util.MiCellEditor;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class McTableWidget extends Composite implements MiZalralixWidget {

	private final McGridTableViewer tableViewer;

	/**
	 * Filled by addWidgetDisposedListener and read only when this composite is disposed; a
	 * listener added twice is called twice.
	 */
	private final MiList<MiWidgetDisposedListener> disposedListeners = McTypeSafe.createArrayList();

	public McTableWidget(Composite parent, MiTableWidgetModel tableModel) {
		super(parent, SWT.NONE);
		setLayout(getTableLayout());

		// The viewer must exist before setInput; its third argument is true when the model is not
		// a filter table.
		tableViewer = new McGridTableViewer(this, SWT.H_SCROLL | SWT.V_SCROLL, !tableModel.isFilter(), tableModel.isTotals());
		tableViewer.setInput(tableModel);

		addDisposeListener(getDisposeListener());
	}

	private GridLayout getTableLayout() {
		// One column with no margins or vertical spacing, so the viewer's grid fills the
		// composite.
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.verticalSpacing = 0;
		return gridLayout;
	}

	@Override
	public void addFocusListener(FocusListener listener) {
		// The listener is registered on the composite and on the inner grid, so focus changes on
		// either reach it.
		super.addFocusListener(listener);
		Grid grid = getTableViewer().getGrid();
		grid.addFocusListener(listener);
		// The cell editor is looked up only when the grid has columns, so a listener added before
		// any columns exist is never attached to the editor.
		if (grid.getColumnCount() > 0) {
			MiCellEditor<? extends MiBasicWidgetModel> cellEditor = getTableViewer().getEditor();
			if (cellEditor != null) {
				cellEditor.getComponent().addFocusListener(listener);
			}
		}
	}

	private DisposeListener getDisposeListener() {
		return new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				notifyDisposeListeners();
			}
		};
	}

	public void addShowHideDropDownListener(MiShowHideDropDownListener listener) {
		tableViewer.addShowHideDropDownListener(listener);
	}

	public McGridTableViewer getTableViewer() {
		return tableViewer;
	}

	public void showColumnChooserDialog() {
		MiOpt<Dialog> columnChooserDialog = getColumnChooserDialog();
		// Without a model no dialog is built, and nothing opens.
		if (columnChooserDialog.isDefined()) {
			columnChooserDialog.get().open();
		}
	}

	private MiOpt<Dialog> getColumnChooserDialog() {
		// create column chooser dialog
		MiOpt<Dialog> dialog = McOpt.none();
		MiOpt<MiTableWidgetModel> model = getTableViewer().getModel();
		if (model.isDefined()) {
			MiTableWidgetColumnsEditorModel columnsEditorModel = model.get().getColumnsEditor();
			// The dialog is modal, resizable and maximizable, with normal trim, and is parented to
			// this widget's shell.
			int dialogStyle = SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.RESIZE | SWT.MAX;
			dialog = McOpt.<Dialog> opt(new McColumnChooserDialog(getShell(), columnsEditorModel, dialogStyle));
		}
		return dialog;
	}

	@Override
	public int getBaseline() {
		// Baseline and non-text sizes are fixed at 0 for this widget.
		return 0;
	}

	@Override
	public Control getComponent() {
		return this;
	}

	@Override
	public int getNonTextWidth() {
		return 0;
	}

	@Override
	public int getNonTextHeight() {
		return 0;
	}

	@Override
	public void addWidgetDisposedListener(MiWidgetDisposedListener listener) {
		disposedListeners.add(listener);
	}

	private void notifyDisposeListeners() {
		// Listeners are called in the order they were added.
		for (MiWidgetDisposedListener listener: disposedListeners) {
			listener.widgetDisposed();
		}
	}
}
