/*
 * Tests a McBrowserWidget whose content is a small McAbstractFileBasedBrowserWidgetContent
 * subclass that shows a "count" argument in a div. Each test builds the widget on a fresh shell
 * with open(), then calls updateWidget with hand-made arguments and a page key. It waits until
 * script evaluation in the browser shows the expected text. The subclass records every page it
 * generates in pages, so the tests can tell a fresh page write from a script-only update. After
 * each test the shell is disposed and the HTML files written to the temp directory are deleted.
 */
package com.zalralix.widgets.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.zalralix.api.configuration.coupling.MiBrowserWidgetArguments;
import com.zalralix.api.configuration.coupling.MiBrowserWidgetConfiguration;
import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.api.data.datavalue.McStringDataValue;
import com.zalralix.util.McFileUtil;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.McText;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.widgets.McWidgetsTestSupport;
import com.zalralix.widgets.focus.MeInternalWidgetFocusType;
import com.zalralix.widgets.focus.MiInternalWidgetFocusModel;
import com.zalralix.widgets.models.MiBrowserWidgetModel;

/**
 * Generated page content; a small subclass shows a counter page, and the model's updateWidget
 * calls first load it and then update it by script. Needs WebKitGTK.
 */
class McAbstractFileBasedBrowserWidgetContentTest {

	private Shell shell;

	/**
	 * Runs after every test. It disposes the shell only if open() created one, then deletes the
	 * two page files the tests write, so each test starts without them.
	 */
	@AfterEach
	void disposeShell() {
		if(shell != null) {
			McWidgetsTestSupport.dispose(shell);
		}
		// The file name joins the web page name part "counter" with the page key, and the first
		// test shows the key "Main Pane" giving "counter_MainPane.html".
		new File(McFileUtil.getTempFileDir(), "counter_MainPane.html").delete();
		new File(McFileUtil.getTempFileDir(), "counter_p.html").delete();
	}

	/** A page showing the argument "count" (or argument 0) in a div. */
	private static class McCounterContent extends McAbstractFileBasedBrowserWidgetContent {
		/**
		 * Receives one entry per call to getWidgetWebpageContent, holding the count argument used
		 * for that call. A list of just "1" after two updates proves that the page was generated
		 * only once.
		 */
		private final List<String> pages = new ArrayList<>();

		@Override
		protected boolean isWidgetAvailable(final MiBrowserWidgetArguments arguments) {
			// With index 0, a positional argument counts when the named "count" is missing, as
			// thePositionalArgumentStandsInForAMissingNamedOne checks. When neither is defined,
			// the widget is unavailable and the browser falls back to getDefaultURL.
			return isArgumentDefined(McKey.key("count"), 0, arguments);
		}

		@Override
		protected MiKey getWebpageNamePart() {
			return McKey.key("counter");
		}

		@Override
		protected String getWidgetWebpageContent(final MiBrowserWidgetArguments arguments) {
			pages.add(getArgument(McKey.key("count"), 0, arguments));
			return "<html><body><div id='count'>-</div></body></html>";
		}

		@Override
		protected String createWidgetLoadScript(final MiBrowserWidgetArguments arguments) {
			// The load script writes "loaded N" and the update script writes "updated N", so the
			// tests can tell which of the two scripts last ran.
			return "document.getElementById('count').textContent = 'loaded " + getArgument(McKey.key("count"), 0, arguments) + "';";
		}

		@Override
		protected String createWidgetUpdateScript(final MiBrowserWidgetArguments arguments) {
			return "document.getElementById('count').textContent = 'updated " + getArgument(McKey.key("count"), 0, arguments) + "';";
		}

		@Override
		protected String getDefaultURL() {
			return "about:blank";
		}

		String shown() {
			// Returns null when the page has no count element, for example on about:blank. The
			// waitFor predicates therefore call equals on the literal rather than on this result.
			return (String)browser.evaluate("return document.getElementById('count') == null ? null : document.getElementById('count').textContent;");
		}
	}

	/**
	 * Builds a configuration with either one named argument or, when name is null, one positional
	 * value at index 0. Each lookup that does not match wraps null. So arguments(null, null)
	 * defines nothing at all, and arguments("count", v) leaves index 0 undefined.
	 */
	private static MiBrowserWidgetConfiguration arguments(final String name, final String value) {
		final Map<String, String> named = new HashMap<>();
		if(name != null) {
			named.put(name, value);
		}
		// The configuration is written as a lambda returning a single anonymous arguments object
		// that both getters read from.
		return () -> new MiBrowserWidgetArguments() {
			@Override
			public McDataValue get(final MiKey key) {
				return McStringDataValue.create(named.get(key.asString()), 100);
			}

			@Override
			public McDataValue get(final int index) {
				return McStringDataValue.create(name == null && index == 0 ? value : null, 100);
			}
		};
	}

	/**
	 * A do-nothing browser model with an undefined URL and no actions. These tests only exercise
	 * the content object, so the widget needs a model but none of its behaviour.
	 */
	private static MiBrowserWidgetModel model() {
		return new MiBrowserWidgetModel() {
			@Override
			public void registerCallback(final MiCallback callback) {
			}

			@Override
			public void removeCallback(final MiCallback callback) {
			}

			@Override
			public MiKey getUrl() {
				return McKey.undefined();
			}

			@Override
			public void setUrl(final MiKey url) {
			}

			@Override
			public MiList<MeNavigationAction> getNavigationActions() {
				return McTypeSafe.createArrayList();
			}

			@Override
			public MiList<MeReportAction> getReportActions() {
				return McTypeSafe.createArrayList();
			}

			@Override
			public MiText resolveActionTitle(final MeNavigationAction action) {
				return McText.empty();
			}

			@Override
			public MiText resolveActionTitle(final MeReportAction action) {
				return McText.empty();
			}

			@Override
			public void request(final MeNavigationAction action, final MiKey url) {
			}

			@Override
			public void request(final MeReportAction action) {
			}

			@Override
			public void requestFocus() {
			}

			@Override
			public MiOpt<MiInternalWidgetFocusModel> getFocusControlModel(final MeInternalWidgetFocusType focusType) {
				return McOpt.none();
			}
		};
	}

	/**
	 * Stores the new shell in the field so that disposeShell can release it.
	 */
	private McBrowserWidget open(final McCounterContent content) {
		shell = McWidgetsTestSupport.shell();
		final McBrowserWidget widget = new McBrowserWidget(shell, model(), content);
		shell.open();
		// Processes pending UI events so the opened shell and its browser are ready before any
		// updateWidget call.
		McWidgetsTestSupport.flush();
		return widget;
	}

	@Test
	void theFirstUpdateWritesAndLoadsThePageAndTheSecondOnlyRunsTheUpdateScript() throws IOException {
		final McCounterContent content = new McCounterContent();
		final McBrowserWidget widget = open(content);

		// The first update for key "Main Pane" writes the page file and loads it, and the load
		// script then fills in "loaded 1".
		widget.updateWidget(arguments("count", "1"), McKey.key("Main Pane"));
		McUserInput.waitFor(() -> "loaded 1".equals(content.shown()));
		final File page = new File(McFileUtil.getTempFileDir(), "counter_MainPane.html");
		assertTrue(Files.readString(page.toPath()).contains("id='count'"));

		// Same key again: no new page is generated, and only the update script runs.
		widget.updateWidget(arguments("count", "2"), McKey.key("Main Pane"));

		// Checked right away with no wait, so the update script's effect must already be visible
		// when updateWidget returns.
		assertEquals("updated 2", content.shown());
		assertEquals(List.of("1"), content.pages);
	}

	@Test
	void thePositionalArgumentStandsInForAMissingNamedOne() {
		final McCounterContent content = new McCounterContent();
		final McBrowserWidget widget = open(content);

		// Key "p" gives the file counter_p.html, which disposeShell deletes.
		widget.updateWidget(arguments(null, "7"), McKey.key("p"));

		McUserInput.waitFor(() -> "loaded 7".equals(content.shown()));
	}

	@Test
	void withoutTheWidgetTheBrowserReturnsToTheDefaultPage() {
		final McCounterContent content = new McCounterContent();
		final McBrowserWidget widget = open(content);
		widget.updateWidget(arguments("count", "1"), McKey.key("p"));
		McUserInput.waitFor(() -> "loaded 1".equals(content.shown()));

		// Nothing is defined here, so isWidgetAvailable is false and the browser goes to
		// about:blank.
		widget.updateWidget(arguments(null, null), McKey.key("p"));

		McUserInput.waitFor(() -> "about:blank".equals(content.browser.getUrl()));
		// Still just "1": making the widget unavailable generates no page.
		assertEquals(List.of("1"), content.pages);
	}
}
