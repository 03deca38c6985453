/*
 * Stand-in for the Eclipse workbench (org.eclipse.ui.PlatformUI): the workbench runs while an SWT
 * display is alive; there is one stand-in workbench per display.
 */
package org.eclipse.ui;

import org.eclipse.swt.widgets.Display;

public final class PlatformUI {

	private static StandInWorkbench workbench;

	private PlatformUI() {
	}

	/**
	 * True while the workbench's display or a display of the calling thread is alive.
	 */
	public static synchronized boolean isWorkbenchRunning() {
		return (workbench != null && !workbench.getDisplay().isDisposed()) || Display.getCurrent() != null;
	}

	/**
	 * The workbench on the live display; created for the calling thread's display on first use.
	 */
	public static synchronized IWorkbench getWorkbench() {
		if (workbench == null || workbench.getDisplay().isDisposed()) {
			final Display display = Display.getCurrent();
			if (display == null) {
				throw new IllegalStateException("Workbench has not been created yet.");
			}
			workbench = new StandInWorkbench(display);
		}
		return workbench;
	}
}
