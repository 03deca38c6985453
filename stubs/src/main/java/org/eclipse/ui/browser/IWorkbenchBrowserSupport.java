/*
 * Stand-in for the Eclipse workbench (org.eclipse.ui.browser.IWorkbenchBrowserSupport).
 */
package org.eclipse.ui.browser;

import org.eclipse.ui.PartInitException;

public interface IWorkbenchBrowserSupport {

	IWebBrowser getExternalBrowser() throws PartInitException;
}
