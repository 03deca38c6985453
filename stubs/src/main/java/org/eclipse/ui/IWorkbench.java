/*
 * Stand-in for the Eclipse workbench (org.eclipse.ui.IWorkbench): the members the widgets call.
 */
package org.eclipse.ui;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;

public interface IWorkbench {

	Display getDisplay();

	/**
	 * The workbench service of the given type, or null when the workbench has none.
	 */
	<T> T getService(Class<T> api);

	IWorkbenchBrowserSupport getBrowserSupport();

	void addWorkbenchListener(IWorkbenchListener listener);
}
