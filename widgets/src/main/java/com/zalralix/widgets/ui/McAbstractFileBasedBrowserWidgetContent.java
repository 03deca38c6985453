/*
 * Shows a widget inside an embedded SWT Browser by generating an HTML page and driving it with
 * JavaScript, with subclasses supplying the page, the scripts, the availability check and the
 * default URL. initialize creates the browser inside the given widget and links it to the focus
 * model. Each updateWidget then calls executeScripts: while the browser shows no widget page, the
 * page is written to a temp file, loaded, and the load script is queued; once a page is loaded,
 * only the update script runs. Until initialize has run, updateWidget does nothing because the
 * browser is still null.
 */
package com.zalralix.widgets.ui;

import com.zalralix.api.configuration.coupling.MiBrowserWidgetArguments;
import com.zalralix.api.configuration.coupling.MiBrowserWidgetConfiguration;
import com.zalralix.util.McFileUtil;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.McStringUtil;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiMap;
import com.zalralix.widgets.focus.McInternalWidgetFocusUtil;
import com.zalralix.widgets.focus.MeInternalWidgetFocusType;
import com.zalralix.widgets.focus.MiInternalWidgetFocusModel;
import com.zalralix.widgets.models.MeBrowserConfiguration;
import com.zalralix.widgets.models.MiBrowserWidgetModel;
import com.zalralix.widgets.util.McBrowserWidgetUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.ProgressListener;
import org.eclipse.swt.graphics.Color;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

abstract public class McAbstractFileBasedBrowserWidgetContent implements MiBrowserWidgetContent {

	private static final Logger logger = LoggerFactory.getLogger(McAbstractFileBasedBrowserWidgetContent.class);

	private static final String HTML_FILE_EXTENSION = ".html";

	/**
	 * Null until initialize; updateWidget checks it, but the other methods that use it assume it
	 * is set.
	 */
	protected Browser browser;
	private McBrowserWidget widget;

	/**
	 * The branch is chosen from the browser's current URL, so the first update after loading the
	 * default page creates the page and later updates only patch it through scripts.
	 */
	protected void executeScripts(MiBrowserWidgetArguments arguments, MiKey paneName) {
		if (isWidgetAvailable(arguments)) {
			// Does widget exist in the browser?
			if (isNotWidgetInBrowser()) {
				// Create HTML page  
				MiOpt<File> webpageFilePtr = createTemporaryWebpageFile(getWebpageNamePart(), paneName, getWidgetWebpageContent(arguments));
				// If the page file could not be written, the browser keeps its current URL and no
				// load script is queued, so the next update tries again.
				if (webpageFilePtr.isDefined()) {
					// Display HTML page with blank widget
					File webpageFile = webpageFilePtr.get();
					// The page is loaded through its file: URI; the load script cannot run yet, so
					// attemptLoadScriptExecution defers it until loading completes.
					McBrowserWidgetUtils.setURL(browser, webpageFile.toURI().toString());
					// Execute script to create widget
					attemptLoadScriptExecution(createWidgetLoadScript(arguments));
				}
			} else {
				// Execute script to update content of existing widget
				attemptScriptExecution(createWidgetUpdateScript(arguments));
			}
		} else {
			// Show empty HTML page
			if (!browser.getUrl().equals(getDefaultURL())) {
				// Navigating only when the URL differs avoids reloading the default page on every
				// update while the widget stays unavailable.
				McBrowserWidgetUtils.setURL(browser, getDefaultURL());
			}
		}
	}

	private boolean isNotWidgetInBrowser() {
		// Any URL other than empty, about:blank or the default URL counts as a loaded widget page,
		// so that case gets the update script instead of a fresh page.
		return browser.getUrl().isEmpty() || browser.getUrl().equals(McBrowserWidgetUtils.ABOUT_BLANK) || browser.getUrl().equals(getDefaultURL());
	}

	abstract protected boolean isWidgetAvailable(MiBrowserWidgetArguments arguments);

	abstract protected MiKey getWebpageNamePart();
	abstract protected String getWidgetWebpageContent(MiBrowserWidgetArguments arguments);
	abstract protected String createWidgetLoadScript(MiBrowserWidgetArguments arguments);
	abstract protected String createWidgetUpdateScript(MiBrowserWidgetArguments arguments);
	abstract protected String getDefaultURL();

	@Override
	public void initialize(McBrowserWidget newWidget) {
		widget = newWidget;
		createBrowserPart();
	}

	@Override
	public void urlChanged(MiKey url, boolean forceReload) {
		// Content here comes from generated files, not from URLs, so URL navigation is rejected.
		throw McError.createNotSupported();
	}

	@Override
	public void updateWidget(MiBrowserWidgetConfiguration configuration, MiKey paneName) {
		if (browser != null) {
			executeScripts(configuration.getArguments(), paneName);
		}
	}

	/**
	 * The file name depends only on namePart and paneName, so each call for the same pane
	 * overwrites that pane's earlier file. Returns none if the file cannot be opened for writing
	 * or if UTF-8 is not accepted.
	 */
	private MiOpt<File> createTemporaryWebpageFile(MiKey namePart, MiKey paneName, String contents) {
		File tempFileDir = McFileUtil.getTempFileDir();
		File webpageFile = new File(tempFileDir, createWebpageFileName(namePart, paneName));
		try {
			PrintWriter writer = new PrintWriter(webpageFile, "UTF-8");
			writer.println(contents);
			writer.close();
			return McOpt.opt(webpageFile);
		} catch (FileNotFoundException | UnsupportedEncodingException e) {
			return McOpt.none();
		}
	}

	private String createWebpageFileName(MiKey namePart, MiKey paneName) {
		// The pane name is passed through removeAllNonAlphanumeric before it becomes part of the
		// file name, and the result is joined to namePart with an underscore and ends in .html.
		return namePart.asString() + "_" + McStringUtil.removeAllNonAlphanumeric(paneName.asString()) + HTML_FILE_EXTENSION;
	}

	protected void attemptScriptExecution(String script) {
		// Browser.execute reports failure through its return value instead of throwing, so a
		// failed script is only logged and the caller continues.
		boolean result = browser.execute(script);

		if (!result) {
			if (logger.isErrorEnabled()) {
				logger.error("Widget script was not executed successfully.");
			}
		} else {
			if (logger.isDebugEnabled()) {
				logger.debug("Widget script was executed successfully.");
			}
		}
	}

	// This method makes sure that the browser widget actually exists before any operations on it can be performed. The script is executed when the window is completed. 
	protected void attemptLoadScriptExecution(final String script) {
		// Running the script right after setURL would hit a page that has not finished loading, so
		// it waits for completion. The flag keeps later completions, such as a refresh, from
		// running it again. The listener then removes itself.
		browser.addProgressListener(new ProgressListener() {
			boolean scriptExecuted = false;

			@Override
			public void changed(ProgressEvent event) {
				// ignore
			}

			@Override
			public void completed(ProgressEvent event) {
				if (!scriptExecuted) {
					boolean result = browser.execute(script);

					if (!result) {
						System.out.println("Widget loading script was not executed successfully.");
					} else {
						System.out.println("Widget loading script was executed successfully.");
					}

					scriptExecuted = true;
					browser.removeProgressListener(this);
				}
			}

		});
	}

	/**
	 * The named argument wins; the positional one is used only when the named value is an empty
	 * string. For example, with name empty and index 2 holding "red", the result is "red".
	 */
	protected String getArgument(MiKey name, int index, MiBrowserWidgetArguments arguments) {
		String partFromArguments = arguments.get(name).getAsString();
		String part = partFromArguments.isEmpty() ? arguments.get(index).getAsString() : partFromArguments;
		return part;
	}

	/**
	 * False only when both the named and the positional value are empty, which matches
	 * getArgument: whenever this returns true, getArgument returns a non-empty string.
	 */
	protected boolean isArgumentDefined(MiKey name, int index, MiBrowserWidgetArguments arguments) {
		boolean bool = true;

		if (arguments.get(name).getAsString().isEmpty() && arguments.get(index).getAsString().isEmpty()) {
			bool = false;
		}

		return bool;
	}

	private void createBrowserPart() {
		// The browser becomes a child of the widget, and JavaScript is switched on because the
		// widget is created and updated by scripts; setJavascriptEnabled below does nothing, so it
		// stays on.
		browser = new Browser(widget, SWT.NONE);
		browser.setLayoutData(McBrowserWidgetUtils.createBrowserGridData());
		browser.setJavascriptEnabled(true);
		connectBrowserContentWithFocusModel();
	}

	private void connectBrowserContentWithFocusModel() {
		// The browser is linked for focus only when the widget model provides a BROWSER_CONTENT
		// focus model; otherwise it is left unconnected.
		MiOpt<MiInternalWidgetFocusModel> focusModel = widget.getModel().getFocusControlModel(MeInternalWidgetFocusType.BROWSER_CONTENT);
		if (focusModel.isDefined()) {
			McInternalWidgetFocusUtil.connectControlAndFocusModelUp(browser, focusModel.get(), MeInternalWidgetFocusType.BROWSER_CONTENT);
		}
	}

	// DO NOTHING METHODS

	@Override
	public void setJavascriptEnabled(boolean enabled) {}

	// CONTROL BAR METHODS

	@Override
	public void back() {}

	@Override
	public void forward() {}

	@Override
	public void stop() {}

	@Override
	public void refresh() {
		// This is the only control-bar method here that acts. A reload fires another completion,
		// but a queued load script has already removed its listener by then.
		browser.refresh();
	}

	@Override
	public void layoutControlBar() {}

	@Override
	public void setAddressBarText(MiKey location) {}

	@Override
	public MiKey getAddressBarText() {
		// There is no address bar, so an undefined key is returned rather than the current URL.
		return McKey.undefined();
	}

	@Override
	public void showProgressBar() {}

	@Override
	public void hideProgressBar() {}

	@Override
	public void setStatusText(MiText status, MiOpt<Color> color) {}

	@Override
	public void showStatusBar() {}

	@Override
	public void hideStatusBar() {}

	// TOOLBAR METHODS

	@Override
	public void setReportToolbarStates(MiMap<MiBrowserWidgetModel.MeReportAction, Boolean> states) {}

	@Override
	public void setControlBarConfiguration(MiList<MeBrowserConfiguration> configuration) {}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("[browser=").append(browser).append(", widget=").append(widget).append("]");
		return sb.toString();
	}

}
