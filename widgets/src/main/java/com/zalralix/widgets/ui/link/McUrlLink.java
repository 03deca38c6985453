/*
 * A link for a URL. Activation first offers the URI to a MiClientLinkInvoker workbench service. If
 * that service is absent, refuses the link or throws, the URL opens in the workbench's external
 * browser instead. The link's text is the URL's string form, and it starts with no model, so it
 * counts as enabled until setModel gives it one.
 */
package com.zalralix.widgets.ui.link;

import com.zalralix.api.links.MiClientLinkInvoker;
import com.zalralix.util.errorhandling.McError;

import java.net.URL;

import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;

public class McUrlLink extends McLink {

	private final URL url;

	public McUrlLink(URL url, int start, int length) {
		super(null, start, length, url.toString());
		this.url = url;
	}

	@Override
	protected void doActivateLink() {
		if (attemptInternalProcess()) {
			return;
		}

		final IWorkbenchBrowserSupport browserSupport = PlatformUI.getWorkbench().getBrowserSupport();

		IWebBrowser browser;
		try {
			browser = browserSupport.getExternalBrowser();
			browser.openURL(this.url);
		}
		catch (PartInitException e) {
			// A failure to open the browser is rethrown wrapped in an McError naming the URL.
			throw McError.create("Couldn't open the browser with url " + this.url, e);
		}
	}

	private boolean attemptInternalProcess() {
		if (this.url.getProtocol().equalsIgnoreCase(this.url.getProtocol())) {
			MiClientLinkInvoker service = PlatformUI.getWorkbench().getService(MiClientLinkInvoker.class);
			if (service != null) {
				try {
					if (!service.canAcceptLink(this.url.toURI())) {
						return false;
					}
					service.invokeLink(this.url.toURI());
					return true;
				}
				catch (Exception e) {
					return false;
				}
			}
			return false;
		}
		return false;
	}

}
