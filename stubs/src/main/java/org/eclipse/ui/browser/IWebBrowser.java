/*
 * Stand-in for the Eclipse workbench (org.eclipse.ui.browser.IWebBrowser).
 */
package org.eclipse.ui.browser;

import java.net.URL;

import org.eclipse.ui.PartInitException;

public interface IWebBrowser {

	void openURL(URL url) throws PartInitException;
}
