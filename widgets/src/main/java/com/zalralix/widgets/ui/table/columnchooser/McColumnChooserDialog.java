/*
 * Shows a modal JFace dialog that hosts a McColumnsEditor over the given columns editor model, and
 * commits or discards the user's choices through that model. open suppresses workbench contexts
 * for the modal session and close lifts the suppression. OK closes and applies only when at least
 * one column is visible; otherwise an error is shown and the dialog stays open. Cancel and the
 * window's close button both end with cancelDialog on the model, and the editor is disposed
 * together with the shell. The buttons and the button bar are painted in system white.
 */
package com.zalralix.widgets.ui.table.columnchooser;

import com.zalralix.ui.contexts.McContextService;
import com.zalralix.ui.dialogs.McErrorDialog;
import com.zalralix.ui.messages.McUITexts;
import com.zalralix.util.McOpt;
import com.zalralix.widgets.models.table.MiTableWidgetColumnsEditorModel;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Creates and layouts the Column Chooser dialog box.
 */
public class McColumnChooserDialog extends Dialog {

	/**
	 * Minimum shell size in pixels, 460 wide by 270 high; the user can enlarge the shell but
	 * cannot shrink it below this.
	 */
	private final Point chooserSize = new Point(460, 270);
	/**
	 * The editor receives this value as both its property name and its label, since PROPERTY_LABEL
	 * holds the same key.
	 */
	private static final String PROPERTY_NAME = "tableVisibleColumns"; //$NON-NLS-1$
	private static final String PROPERTY_LABEL = "tableVisibleColumns"; //$NON-NLS-1$
	/**
	 * Assigned in createDialogArea, so it is null until the dialog contents are built; the dispose
	 * listener checks for that case.
	 */
	private McColumnsEditor columnsEditor;
	final MiTableWidgetColumnsEditorModel columnsEditorModel;
	/**
	 * The system white is looked up once from the parent shell's display; system colors belong to
	 * the display, so this class does not dispose it.
	 */
	private final Color background;

	public McColumnChooserDialog(final Shell parentShell, final MiTableWidgetColumnsEditorModel columnsEditorModel, final int style) {
		super(parentShell);
		this.background = getParentShell().getDisplay().getSystemColor(SWT.COLOR_WHITE);
		this.columnsEditorModel = columnsEditorModel;
		// The caller's SWT style replaces Dialog's default shell style.
		setShellStyle(style);
	}

	@Override
	protected void configureShell(final Shell columnChooserShell) {
		super.configureShell(columnChooserShell);
		columnChooserShell.setText(McUITexts.tableColumnChooserTitle().asString());
		columnChooserShell.setMinimumSize(this.chooserSize);
		// Disposing the shell also disposes the editor, whether the dialog ended by OK, Cancel or
		// the close button.
		columnChooserShell.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(final DisposeEvent e) {
				if(McColumnChooserDialog.this.columnsEditor != null) {
					McColumnChooserDialog.this.columnsEditor.dispose();
				}
			}
		});
	}

	@Override
	protected Control createDialogArea(final Composite parent) {
		final Composite composite = (Composite)super.createDialogArea(parent);
		// FillLayout lets the editor fill the whole dialog area and follow it when the shell is
		// resized.
		composite.setLayout(new FillLayout());
		this.columnsEditor = new McColumnsEditor(composite, PROPERTY_NAME, PROPERTY_LABEL, this.columnsEditorModel);
		return composite;
	}

	@Override
	protected Control createButtonBar(final Composite parent) {
		final Control buttons = super.createButtonBar(parent);
		// The parent is recolored as well, so the strip around the buttons matches them.
		parent.setBackground(this.background);
		buttons.setBackground(this.background);
		// After the bar is built, focus goes to the buttons rather than to the editor.
		buttons.setFocus();
		return buttons;
	}

	@Override
	protected void createButtonsForButtonBar(final Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, McUITexts.dialogOkButtonLabel().asString(), true);
		createButton(parent, IDialogConstants.CANCEL_ID, McUITexts.dialogCancelButtonLabel().asString(), false);
	}

	@Override
	protected Button createButton(final Composite parent, final int id, final String label, final boolean defaultButton) {
		// OK and Cancel both pass through here, so every button gets the white background.
		final Button b = super.createButton(parent, id, label, defaultButton);
		b.setBackground(this.background);
		return b;
	}

	@Override
	protected void okPressed() {
		// When no column is visible, a blocking error is shown and the dialog stays open; the user
		// must select a column or cancel.
		if(this.columnsEditorModel.getVisibleColumns().isEmpty()) {
			showAtLeastOneColumnErrorDialog();
		} else {
			super.okPressed();
			// The choices are applied after super.okPressed has set the OK return code and closed
			// the dialog.
			this.columnsEditorModel.applyColumnsChooser();
		}
	}

	private void showAtLeastOneColumnErrorDialog() {
		McErrorDialog.openBlockingError(PlatformUI.getWorkbench().getDisplay().getActiveShell(), McUITexts.columnChooserOneVisibleTitle(), McUITexts.columnChooserOneVisibleMessage(), null, McOpt.none());
	}

	@Override
	protected void cancelPressed() {
		super.cancelPressed();
		// Cancel and the shell close button both discard the pending choices in the model.
		this.columnsEditorModel.cancelDialog();
	}

	@Override
	protected void handleShellCloseEvent() {
		super.handleShellCloseEvent();
		McContextService.getInstance().unsuppressContextsForModalDialog();
		this.columnsEditorModel.cancelDialog();
	}

	@Override
	public int open() {
		// Suppression must begin before super.open shows the dialog; close lifts it again.
		McContextService.getInstance().suppressContextsForModalDialog();
		return super.open();
	}

	@Override
	public boolean close() {
		McContextService.getInstance().unsuppressContextsForModalDialog();
		return super.close();
	}
}
