/*
 * Synthesises a MouseUp on a control when its shell is deactivated while a press on that control
 * has not yet been released, so the control's mouse-up listeners still run. Each call to fix
 * builds one instance, kept reachable only by the listeners it adds. The shell listener is removed
 * when the control is disposed.
 */
package com.zalralix.widgets.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.ShellListener;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;

final class McMouseUpFixer {

	/**
	 * Non-zero while a mouse-down has not yet been matched by a mouse-up.
	 */
	private int clickCount;

	static void fix(final Control control) {
		new McMouseUpFixer(control);
	}

	private McMouseUpFixer(final Control control) {
		final ShellListener shellListener = new ShellAdapter() {
			@Override
			public void shellDeactivated(final ShellEvent e) {
				if(clickCount > 0) {
					// Only the type is set; every other field keeps Event's default.
					final Event event = new Event();
					event.type = SWT.MouseUp;
					control.notifyListeners(SWT.MouseUp, event);
					clickCount = 0;
				}
			}
		};
		control.getShell().addShellListener(shellListener);
		control.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(final MouseEvent e) {
				clickCount = 0;
			}

			@Override
			public void mouseDown(final MouseEvent e) {
				clickCount = e.count;
			}
		});
		control.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(final DisposeEvent e) {
				control.getShell().removeShellListener(shellListener);
			}
		});
	}
}
