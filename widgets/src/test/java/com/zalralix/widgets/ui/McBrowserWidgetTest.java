/*
 * Tests McBrowserWidget with the standard McBrowserWidgetContent, driven through McBrowserModel,
 * which records every request the widget sends. The widget registers a callback on the model while
 * it is being constructed. The tests then use that callback to push URLs, control bar layouts and
 * the JavaScript setting into the widget. Controls are located by type with find and by tooltip
 * with item, and real page loads are awaited by polling for the "FINISHED" report action the
 * widget sends. Pages are small HTML files written to a JUnit temp directory and loaded through
 * file URIs.
 */
package com.zalralix.widgets.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.McText;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiMap;
import com.zalralix.widgets.McWidgetsTestSupport;
import com.zalralix.widgets.focus.MeInternalWidgetFocusType;
import com.zalralix.widgets.focus.MiInternalWidgetFocusModel;
import com.zalralix.widgets.models.MeBrowserConfiguration;
import com.zalralix.widgets.models.MiBrowserWidgetModel;

/**
 * The browser pane with its control bar, driven by a browser model. Needs WebKitGTK.
 */
class McBrowserWidgetTest {

	/**
	 * JUnit creates this directory afresh for each test. page() writes its HTML files here.
	 */
	@TempDir
	File dir;

	private Shell shell;

	@AfterEach
	void disposeShell() {
		if(shell != null) {
			McWidgetsTestSupport.dispose(shell);
		}
	}

	/** A host's model: GO loads the URL through the callback; every request is recorded. */
	private static class McBrowserModel implements MiBrowserWidgetModel {
		/**
		 * Set by the widget while its constructor runs. open() uses it straight after
		 * construction, so it must not be touched before a widget exists. removeCallback clears it
		 * whatever argument it is given.
		 */
		private MiCallback callback;
		private MiKey url = McKey.undefined();
		/**
		 * Navigation requests are stored as "ACTION target" and report actions by name alone,
		 * including FINISHED and FINISHED_ON_EMPTY_PAGE sent by the widget. Focus requests are
		 * stored as "focus".
		 */
		private final List<String> requests = new ArrayList<>();

		@Override
		public void registerCallback(final MiCallback newCallback) {
			callback = newCallback;
		}

		@Override
		public void removeCallback(final MiCallback oldCallback) {
			callback = null;
		}

		@Override
		public MiKey getUrl() {
			return url;
		}

		@Override
		public void setUrl(final MiKey newUrl) {
			url = newUrl;
		}

		@Override
		public MiList<MeNavigationAction> getNavigationActions() {
			// The navigation bar offers every navigation action, while the report bar offers only
			// RUN and STOP.
			return McTypeSafe.createArrayList(MeNavigationAction.values());
		}

		@Override
		public MiList<MeReportAction> getReportActions() {
			return McTypeSafe.createArrayList(MeReportAction.RUN, MeReportAction.STOP);
		}

		@Override
		public MiText resolveActionTitle(final MeNavigationAction action) {
			// Titles are the enum names. item() finds buttons by tooltip text, so the tests rely
			// on these names reaching the tooltips.
			return McText.text(action.name());
		}

		@Override
		public MiText resolveActionTitle(final MeReportAction action) {
			return McText.text(action.name());
		}

		@Override
		public void request(final MeNavigationAction action, final MiKey target) {
			requests.add(action + " " + target);
			// Only GO navigates: it stores the target and calls back urlChanged without forcing a
			// reload. Every other navigation action is only recorded.
			if(action == MeNavigationAction.GO) {
				url = target;
				callback.urlChanged(target, false);
			}
		}

		@Override
		public void request(final MeReportAction action) {
			requests.add(action.name());
		}

		@Override
		public void requestFocus() {
			requests.add("focus");
		}

		@Override
		public MiOpt<MiInternalWidgetFocusModel> getFocusControlModel(final MeInternalWidgetFocusType focusType) {
			return McOpt.none();
		}
	}

	private McBrowserWidget open(final McBrowserModel model, final MeBrowserConfiguration... bar) {
		shell = McWidgetsTestSupport.shell();
		final McBrowserWidget widget = new McBrowserWidget(shell, model, new McBrowserWidgetContent());
		// The bars given here are set before the shell opens, and passing none leaves the widget
		// without a control bar.
		model.callback.setControlBarConfiguration(McTypeSafe.createArrayList(bar));
		shell.open();
		McWidgetsTestSupport.flush();
		return widget;
	}

	private static <T extends Control> T find(final McBrowserWidget widget, final Class<T> type) {
		// Searches the children of the widget's first child, which is cast to Composite, and then
		// the widget's direct children. It returns the first control of the requested type, or
		// null if there is none.
		for(final Control child : ((org.eclipse.swt.widgets.Composite)widget.getChildren()[0]).getChildren()) {
			if(type.isInstance(child)) {
				return type.cast(child);
			}
		}
		for(final Control child : widget.getChildren()) {
			if(type.isInstance(child)) {
				return type.cast(child);
			}
		}
		return null;
	}

	private String page(final String name, final String body) throws IOException {
		final File file = new File(dir, name);
		// The title is the file name, which is what the popup test later expects at the end of the
		// shell title.
		Files.writeString(file.toPath(), "<html><head><title>" + name + "</title></head><body>" + body + "</body></html>");
		return file.toURI().toString();
	}

	@Test
	void enterInTheAddressBarAsksTheModelToGoAndThePageLoads() throws IOException {
		final McBrowserModel model = new McBrowserModel();
		final McBrowserWidget widget = open(model, MeBrowserConfiguration.NAVIGATION_TOOLBAR, MeBrowserConfiguration.ADDRESSBAR,
				MeBrowserConfiguration.STATUS);
		final String url = page("first.html", "<p id='x'>hello</p>");

		final Text address = find(widget, Text.class);
		address.setText(url);
		// DefaultSelection is the event a Text raises on Enter. Sending it lets the address bar
		// issue GO with the typed URL.
		address.notifyListeners(SWT.DefaultSelection, new Event());
		McUserInput.waitFor(() -> model.requests.contains("FINISHED"));

		final Browser browser = find(widget, Browser.class);
		assertEquals("GO " + url, model.requests.get(0));
		assertTrue(browser.getText().contains("hello"));
		// Both sides are normalised through File URIs, so different spellings of the same file URL
		// compare equal.
		assertEquals(new File(dir, "first.html").toURI(), new File(java.net.URI.create(browser.getUrl())).toURI());
		assertTrue(address.getText().startsWith("file:"));
	}

	@Test
	void anUndefinedUrlShowsTheBlankPageAndReportsItEmpty() {
		final McBrowserModel model = new McBrowserModel();
		final McBrowserWidget widget = open(model, MeBrowserConfiguration.ADDRESSBAR);

		model.callback.urlChanged(McKey.undefined(), false);
		// An undefined URL loads about:blank, and the widget reports FINISHED_ON_EMPTY_PAGE
		// instead of FINISHED.
		McUserInput.waitFor(() -> model.requests.contains("FINISHED_ON_EMPTY_PAGE"));

		assertEquals("about:blank", find(widget, Browser.class).getUrl());
	}

	@Test
	void theSameUrlIsNotLoadedAgainUnlessReloadIsForced() throws IOException {
		final McBrowserModel model = new McBrowserModel();
		open(model, MeBrowserConfiguration.ADDRESSBAR);
		final String url = page("same.html", "x");
		model.callback.urlChanged(McKey.key(url), false);
		McUserInput.waitFor(() -> model.requests.contains("FINISHED"));

		// Clearing the list means any FINISHED seen below can only come from the second urlChanged
		// call.
		model.requests.clear();
		model.callback.urlChanged(McKey.key(url), false);
		// Dispatches pending events twenty times, giving a reload the chance to report FINISHED if
		// one were started.
		for(int i = 0; i < 20; i++) {
			Display.getDefault().timerExec(25, () -> {
			});
			Display.getDefault().readAndDispatch();
		}
		assertFalse(model.requests.contains("FINISHED"));

		// The same URL with reload set to true must load again.
		model.callback.urlChanged(McKey.key(url), true);
		McUserInput.waitFor(() -> model.requests.contains("FINISHED"));
	}

	@Test
	void refreshNeedsAnAddressWhileGoIsSentWithoutOne() {
		final McBrowserModel model = new McBrowserModel();
		final McBrowserWidget widget = open(model, MeBrowserConfiguration.NAVIGATION_TOOLBAR, MeBrowserConfiguration.ADDRESSBAR);
		final ToolBar navigation = find(widget, ToolBar.class);

		// With an empty address bar, REFRESH sends no request at all.
		item(navigation, "REFRESH").notifyListeners(SWT.Selection, new Event());
		assertFalse(model.requests.stream().anyMatch(r -> r.startsWith("REFRESH")));

		// After switching to the navigation bar alone, the toolbar is looked up again. GO is then
		// sent with the undefined key, because there is no address to read.
		model.callback.setControlBarConfiguration(McTypeSafe.createArrayList(MeBrowserConfiguration.NAVIGATION_TOOLBAR));
		item(find(widget, ToolBar.class), "GO").notifyListeners(SWT.Selection, new Event());
		assertEquals("GO " + McKey.undefined(), model.requests.get(model.requests.size() - 1));
	}

	@Test
	void reportButtonsStartDisabledUntilTheModelEnablesThem() {
		final McBrowserModel model = new McBrowserModel();
		final McBrowserWidget widget = open(model, MeBrowserConfiguration.REPORT_TOOLBAR);
		final ToolBar report = find(widget, ToolBar.class);
		assertFalse(item(report, "RUN").getEnabled());

		// RUN is enabled, and FINISHED is also present in the map. STOP is left out of the map and
		// stays disabled.
		final MiMap<MiBrowserWidgetModel.MeReportAction, Boolean> states = McTypeSafe.createHashMap();
		states.put(MiBrowserWidgetModel.MeReportAction.RUN, true);
		states.put(MiBrowserWidgetModel.MeReportAction.FINISHED, true);
		widget.setReportToolbarStates(states);

		assertTrue(item(report, "RUN").getEnabled());
		assertFalse(item(report, "STOP").getEnabled());
		item(report, "RUN").notifyListeners(SWT.Selection, new Event());
		assertTrue(model.requests.contains("RUN"));
	}

	@Test
	void theBrowserContextMenuIsSuppressed() {
		final McBrowserWidget widget = open(new McBrowserModel());
		final Event menu = new Event();
		// Set beforehand so that a false result shows the widget's MenuDetect listener cancelled
		// the menu.
		menu.doit = true;

		find(widget, Browser.class).notifyListeners(SWT.MenuDetect, menu);

		assertFalse(menu.doit);
	}

	@Test
	void aPagePopupOpensInANewShellWithTheClientTitle() throws IOException {
		final McBrowserModel model = new McBrowserModel();
		final McBrowserWidget widget = open(model, MeBrowserConfiguration.ADDRESSBAR);
		// Enabled so that window.open in the loaded page can run.
		model.callback.setJavascriptEnabled(true);
		model.callback.urlChanged(McKey.key(page("opener.html", "x")), false);
		McUserInput.waitFor(() -> model.requests.contains("FINISHED"));
		// A snapshot of the existing shells, which newShell compares against to spot the popup.
		final List<Shell> before = Arrays.asList(Display.getDefault().getShells());

		find(widget, Browser.class).execute("window.open('" + page("popup.html", "popup") + "');");
		McUserInput.waitFor(() -> newShell(before) != null);

		final Shell popup = newShell(before);
		// The popup title is built as the client title, " - ", and the page title, which page()
		// set to the file name.
		McUserInput.waitFor(() -> popup.getText().endsWith("popup.html"));
		assertTrue(popup.getText().startsWith(com.zalralix.api.messages.McApiText.zalralixClientTitle().asString() + " - "));
		popup.dispose();
	}

	/** The shell that was not there before; the display lists its shells in no fixed order. */
	private static Shell newShell(final List<Shell> before) {
		for(final Shell shell : Display.getDefault().getShells()) {
			if(!before.contains(shell)) {
				return shell;
			}
		}
		return null;
	}

	/**
	 * Matches on tooltip text and throws an AssertionError, failing the test, when no item
	 * matches.
	 */
	private static ToolItem item(final ToolBar bar, final String tip) {
		for(final ToolItem item : bar.getItems()) {
			if(tip.equals(item.getToolTipText())) {
				return item;
			}
		}
		throw new AssertionError("no tool item " + tip);
	}
}
