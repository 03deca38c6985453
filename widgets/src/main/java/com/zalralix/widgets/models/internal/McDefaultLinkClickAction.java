package com.zalralix.widgets.models.internal;

import com.zalralix.widgets.models.MiTextWidgetModel;
import com.zalralix.widgets.util.McDisplayEventScanner;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

/**
 * A default link activated listener. If no specific actions are desired when a link is activated this listener responds with a simple dialog echoing the links caption.
 */
public class McDefaultLinkClickAction implements Runnable {

	private final MiTextWidgetModel textModel;

	public McDefaultLinkClickAction(MiTextWidgetModel textModel) {
		this.textModel = textModel;
	}

	@Override
	public void run() {
		String text = "nothing";

		// The value is read formatted and in non-edit mode, as it is displayed.
		text = textModel.getGuiValue(true, false);

		int style = SWT.APPLICATION_MODAL | SWT.OK;
		// A new shell is created on every run as the dialog parent. SWT requires this to happen on
		// the display thread.
		Shell shell = new Shell(McDisplayEventScanner.getInstance().getDisplay());
		MessageBox messageBox = new MessageBox(shell, style);

		messageBox.setText("Link fired");
		messageBox.setMessage("Link's text is " + text);
		// The box is application modal, so this call blocks until the user closes it.
		messageBox.open();
		shell.dispose();
	}
}
