package com.zalralix.ui.dialogs;

import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

public final class McErrorDialog {

	private McErrorDialog() {
	}

	/**
	 * Shows a modal error box and returns when the user closes it. Details and the exception, when
	 * given, are added below the message. The parent may be null.
	 */
	public static void openBlockingError(final Shell parent, final MiText title, final MiText message, final String details, final MiOpt<Throwable> exception) {
		final StringBuilder text = new StringBuilder(message.asString());
		if(details != null) {
			text.append("\n\n").append(details);
		}
		if(exception.isDefined()) {
			text.append("\n\n").append(exception.get());
		}
		MessageDialog.openError(parent, title.asString(), text.toString());
	}
}
