package com.zalralix.widgets.util;

import com.zalralix.os.McOSToolbox;
import com.zalralix.os.MeOS;
import com.zalralix.util.configuration.McSystemPropertyGetters;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.widgets.models.MeBrowserConfiguration;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.layout.GridData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class McBrowserWidgetUtils {

	public static final String ABOUT_BLANK = "about:blank";

	private McBrowserWidgetUtils() {}

	/**
	 * Fills and grabs excess space in both directions.
	 */
	public static GridData createBrowserGridData() {
		final GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.verticalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		return gridData;
	}

	/**
	 * Sorts the caller's list in place by GRAB_EXCESS_HORIZONTAL_SPACE_ORDER. An empty list yields
	 * ADDRESSBAR.
	 */
	public static MeBrowserConfiguration getElementToGrabExcessHorizontalSpace(final MiList<MeBrowserConfiguration> configuration) {
		Collections.sort(configuration, new MeBrowserConfiguration.McBrowserConfigurationComparator(MeBrowserConfiguration.GRAB_EXCESS_HORIZONTAL_SPACE_ORDER));
		return configuration.size() > 0 ? configuration.get(0) : MeBrowserConfiguration.ADDRESSBAR;
	}

	//--------------------------------------
	//
	// Specific support for MacOS X Browser Widget handling
	//
	//--------------------------------------
	private static final Logger logger = LoggerFactory.getLogger(McBrowserWidgetUtils.class);

	private static final String SAFARI_USERAGENT_STRING_SYSTEMPROPERTY_DEFAULT = "User-Agent:Mozilla/5.0 (Macintosh; Intel Mac OS X 10_9_4) AppleWebKit/537.78.2 (KHTML, like Gecko) Version/7.0.6 Safari/537.78.2";

	/**
	 * The system property "safariUserAgentString" overrides the default agent string.
	 */
	private static String getSafariUserAgentString() {
		return McSystemPropertyGetters.getSystemProperty("safariUserAgentString", SAFARI_USERAGENT_STRING_SYSTEMPROPERTY_DEFAULT, logger);
	}

	/**
	 * On macOS the user agent is sent both as a request header and as the web view's custom agent.
	 * Other systems load the URL unchanged.
	 */
	public static void setURL(final Browser browser, final String url) {
		if (McOSToolbox.getOS() == MeOS.MACOS) {
			// --------------------------
			// On MacOS X the user agent is set through reflection on SWT internals, walking the following path:
			//
			// org.eclipse.swt.browser.Browser ("browser")-->
			// "webBrowser" object, field-->
			// "webView" object, field-->
			// org.eclipse.swt.internal.cocoa.NSString (class)-->
			// String--> NSString using the static method "stringWith" on the NSString class-->
			// setCustomUserAgent(NSString userAgent) (method on the webView object)
			// --------------------------
			Object webBrowser;
			Object webView;

			// The URL is loaded before the reflection below. If reflection fails, the request has
			// already been issued with the header.
			browser.setUrl(url, null, new String[] { getSafariUserAgentString() });

			try {
				// Get field "webBrowser" in Browser using reflection.
				final Field webBrowserField = browser.getClass().getDeclaredField("webBrowser");
				// The field is not public, so access has to be forced before get().
				webBrowserField.setAccessible(true);
				webBrowser = webBrowserField.get(browser);

				// A null here would otherwise surface later as a NullPointerException inside
				// reflection.
				if (webBrowser == null) {
					throw McError.create("Unable to get 'webBrowser' (is null) in SWT Browser widget");
				}

				// Now we have to get the field 'webView' in 'webBrowser' class
				final Field webViewField = webBrowser.getClass().getDeclaredField("webView");
				webViewField.setAccessible(true);
				webView = webViewField.get(webBrowser);
				if (webView == null) {
					throw McError.create("Unable to get 'webView' (is null) in 'webBrowser' widget");
				}

				// Get class 'NSString' and method 'stringWith' in this class.
				final Class<?> NSStringClass = Class.forName("org.eclipse.swt.internal.cocoa.NSString");
				final Method stringWithMethod = NSStringClass.getMethod("stringWith", new Class<?>[] { String.class });

				// Get 'setCustomUserAgent' with NSString parameter from the 'webView' class.
				final Method setCustomUserAgentmethod = webView.getClass().getDeclaredMethod("setCustomUserAgent", new Class<?>[] { NSStringClass });

				// Object objNSString = stringWith(String userAgent);
				Object objNSString = stringWithMethod.invoke(null, new Object[] { getSafariUserAgentString() });

				// Call 'setCustomUserAgent' on the 'webView' instance
				setCustomUserAgentmethod.invoke(webView, new Object[] { objNSString });
			}
			catch (NoSuchFieldException | NoSuchMethodException | ClassNotFoundException | SecurityException | IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
				// Any failure to find or call the internals, including on an SWT build with
				// different field names, is raised as McError.
				throw McError.create(e);
			}
		}
		else {
			browser.setUrl(url);
		}
	}
}
