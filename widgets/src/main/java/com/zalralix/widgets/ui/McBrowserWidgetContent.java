/*
 * Hosts an SWT Browser under a control bar inside the browser widget and passes navigation,
 * status, progress and report-toolbar calls on to them; most public methods do nothing while their
 * target has not been created. initialize must run first: it builds the control bar, then the
 * browser with its listeners and a single-thread scheduler, then registers dispose handling. URLs
 * flow from urlChanged into the browser, while location, progress and popup-window events flow
 * back into the address bar, the widget model and new shells. The progress bar appears through a
 * delayed task on the scheduler that the load-complete listener cancels, and the two sides share
 * an atomic flag.
 */
package com.zalralix.widgets.ui;

import com.zalralix.api.McClientContextManager;
import com.zalralix.api.MiClientContext;
import com.zalralix.api.configuration.coupling.MiBrowserWidgetConfiguration;
import com.zalralix.api.environment.MiConstants;
import com.zalralix.api.links.MiClientLinkInvoker;
import com.zalralix.api.messages.McApiText;
import com.zalralix.ui.resources.McShellIcons;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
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

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.rmi.RemoteException;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.CloseWindowListener;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.LocationListener;
import org.eclipse.swt.browser.OpenWindowListener;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.ProgressListener;
import org.eclipse.swt.browser.TitleEvent;
import org.eclipse.swt.browser.TitleListener;
import org.eclipse.swt.browser.WindowEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class McBrowserWidgetContent implements MiBrowserWidgetContent {
	private static final Logger logger = LoggerFactory.getLogger(McBrowserWidgetContent.class);

	// In case the browser starts loading real fast, delay progress bar visibility
	private static final long TIME_BEFORE_SHOWING_PROGRESS_BAR = 500; // in milliseconds

	/**
	 * Created in createBrowserPart and null until initialize has run, which is why the public
	 * methods check it first.
	 */
	private Browser browser;
	private McBrowserControlBar controlBar;
	/**
	 * Single-thread scheduler created alongside the browser; it runs only the delayed progress-bar
	 * task and is shut down when the browser is disposed.
	 */
	private ScheduledExecutorService executor;
	/**
	 * Non-null from showProgressBar until the next completed load clears it, so repeated
	 * showProgressBar calls during one load schedule nothing more.
	 */
	private FutureTask<Boolean> futureProgressBarTask = null;
	/**
	 * Read and written from both the scheduler thread and the UI thread; set when a load
	 * completes, and cleared both when a task is scheduled and when a cancelled task consumes it.
	 */
	private final AtomicBoolean futureProgressBarTaskCancelled = new AtomicBoolean();
	private McBrowserWidget widget;
	/**
	 * Last URL handed to the browser, compared in urlChanged to avoid loading the same page again.
	 */
	private String currentURL;

	@Override
	public void initialize(final McBrowserWidget newWidget) {
		// The control bar and browser must exist before addDisposeListeners, which registers a
		// listener on the browser.
		widget = newWidget;
		createContents();
		addDisposeListeners();
	}

	@Override
	public void urlChanged(final MiKey url, final boolean forceReload) {
		if (browser != null) {
			if (url.isDefined()) {
				// A defined key that isLike the current URL is skipped unless forceReload is set,
				// so calling twice with the same address loads it once; the address bar changes
				// only when a load is actually started.
				if (!url.isLike(currentURL) || forceReload) {
					currentURL = url.asString();
					setAddressBarText(url);
					McBrowserWidgetUtils.setURL(browser, url.asString());
				}
			} else {
				// An undefined key blanks the page and leaves the address bar text as it was.
				currentURL = McBrowserWidgetUtils.ABOUT_BLANK;
				McBrowserWidgetUtils.setURL(browser, McBrowserWidgetUtils.ABOUT_BLANK);
			}
		}
	}

	@Override
	public void updateWidget(final MiBrowserWidgetConfiguration configuration, final MiKey paneName) {
		// Any call throws a not-supported error, so configuration changes cannot reach this
		// content through this method.
		throw McError.createNotSupported();
	}

	@Override
	public void setControlBarConfiguration(final MiList<MeBrowserConfiguration> configuration) {
		// The bar's layout is reconfigured and emptied, then refilled part by part; the list
		// passed in is sorted in place into control-bar order, so the caller sees its own list
		// reordered.
		if (controlBar != null) {
			controlBar.configureLayout(configuration);
			controlBar.clear();
			final MeBrowserConfiguration elementToClaimExcessHorizontalSpace = McBrowserWidgetUtils
					.getElementToGrabExcessHorizontalSpace(configuration);
			Collections.sort(configuration,
					new MeBrowserConfiguration.McBrowserConfigurationComparator(MeBrowserConfiguration.CONTROLBAR_ORDER));
			for (final MeBrowserConfiguration c : configuration) {
				// The element chosen before sorting is matched by identity, so exactly that one
				// part receives the excess horizontal space; values without a case below add
				// nothing.
				boolean claimExcess = c == elementToClaimExcessHorizontalSpace;
				switch (c) {
					case NAVIGATION_TOOLBAR:
						controlBar.createNavigationPart(claimExcess);
						break;
					case ADDRESSBAR:
						controlBar.createAddressBarPart(claimExcess);
						break;
					case REPORT_TOOLBAR:
						controlBar.createReportToolbarPart(claimExcess);
						break;
					case PROGRESS_INDICATOR:
						controlBar.createProgressBarPart(claimExcess);
						break;
					case STATUS:
						controlBar.createStatusBarPart(claimExcess);
						break;
					default:
						break;
				}
			}
		}
	}

	@Override
	public void back() {
		if (browser != null) {
			// The model is updated only when back() reports that the browser moved, and only with
			// a defined URL read back from the browser.
			if (browser.back()) {
				final MiKey url = McKey.key(browser.getUrl());
				if (url.isDefined()) {
					widget.getModel().setUrl(url);
				}
			}
		}
	}

	@Override
	public void forward() {
		if (browser != null) {
			// Same as back(): the model changes only after a successful move and only with a
			// defined URL.
			if (browser.forward()) {
				final MiKey url = McKey.key(browser.getUrl());
				if (url.isDefined()) {
					widget.getModel().setUrl(url);
				}
			}
		}
	}

	@Override
	public void stop() {
		if (browser != null) {
			browser.stop();
		}
	}

	@Override
	public void refresh() {
		if (browser != null) {
			browser.refresh();
		}
	}

	@Override
	public void setJavascriptEnabled(final boolean enabled) {
		if (browser != null) {
			browser.setJavascriptEnabled(enabled);
		}
	}

	@Override
	public void setAddressBarText(final MiKey text) {
		if (controlBar != null) {
			controlBar.setAddressBarText(text);
		}
	}

	@Override
	public MiKey getAddressBarText() {
		if (controlBar != null) {
			return controlBar.getAddressBarText();
		}

		return McKey.undefined();
	}

	@Override
	public void showProgressBar() {
		// Without an executor nothing is scheduled; while a task is pending, further calls are
		// ignored. The flag is cleared so a completion from an earlier load cannot suppress this
		// bar. For example, a call at 0 ms shows the bar at 500 ms unless the load completes
		// first.
		if ((executor != null) && (futureProgressBarTask == null)) {
			futureProgressBarTaskCancelled.set(false);
			futureProgressBarTask = createFutureProgressBarTask();
			executor.schedule(futureProgressBarTask, TIME_BEFORE_SHOWING_PROGRESS_BAR, TimeUnit.MILLISECONDS);
		}
	}

	@Override
	public void hideProgressBar() {
		// Hides the bar at once, whether or not a delayed task is still pending.
		if (controlBar != null) {
			controlBar.hideProgressBar();
		}
	}

	@Override
	public void setStatusText(final MiText status, final MiOpt<Color> color) {
		if (controlBar != null) {
			controlBar.setStatusText(status, color);
		}
	}

	@Override
	public void showStatusBar() {
		if ((browser != null) && (controlBar != null)) {
			// The status bar is shown only when the page has text or a location other than
			// ABOUT_BLANK, so an empty blank page keeps it hidden.
			if (!browser.getText().isEmpty() || !browser.getUrl().equals(McBrowserWidgetUtils.ABOUT_BLANK)) {
				controlBar.showStatusBar();
			}
		}
	}

	@Override
	public void hideStatusBar() {
		if (controlBar != null) {
			controlBar.hideStatusBar();
		}
	}

	@Override
	public void layoutControlBar() {
		if (controlBar != null) {
			controlBar.layout();
		}
	}

	@Override
	public void setReportToolbarStates(final MiMap<MiBrowserWidgetModel.MeReportAction, Boolean> states) {
		if (controlBar != null) {
			controlBar.setReportToolbarStates(states);
		}
	}

	private void createContents() {
		try {
			// An SWTError from either step, such as SWT failing to create the Browser, is rethrown
			// as an McError that carries its message.
			createControlBar();
			createBrowserPart();
		} catch (final SWTError e) {
			throw McError.create("Could not instantiate Browser: " + e.getMessage());
		}
	}

	/**
	 * The cancel flag is cleared when the task is scheduled, and the task checks it on the UI thread.
	 * cancel(false) does not stop a task that is already running, so a load that completes in
	 * between sets the flag and this check then skips showing the bar.
	 */
	private FutureTask<Boolean> createFutureProgressBarTask() {
		return new FutureTask<Boolean>(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				// The task runs on the scheduler thread, so the control bar is only touched
				// through syncExec on the UI thread, and the scheduler thread waits for that to
				// finish; the returned value is always true.
				controlBar.getDisplay().syncExec(new Runnable() {
					@Override
					public void run() {
						if (futureProgressBarTaskCancelled.get()) {
							// task was cancelled ...
							futureProgressBarTaskCancelled.set(false);
						} else {
							if (logger.isDebugEnabled()) {
								logger.debug("Show the Futured ProgressBar");
							}
							controlBar.showProgressBar();
							controlBar.layout();
						}
					}
				});
				return true;
			}
		});
	}

	private void createControlBar() {
		controlBar = McBrowserControlBar.create(widget, widget.getModel());
		controlBar.setLayoutData(getControlBarGridData());
	}

	private void addDisposeListeners() {
		// When the browser is disposed, the widget is removed from the model's callbacks, any load
		// still running is stopped and the scheduler is shut down.
		browser.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(final DisposeEvent e) {
				widget.getModel().removeCallback(widget);
				if (!browser.isDisposed()) {
					browser.stop();
				}
				executor.shutdown();
			}
		});
		widget.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(final DisposeEvent e) {
				// If the browser still holds focus while the widget is being disposed, focus is
				// moved to the widget itself.
				if (!browser.isDisposed() && browser.isFocusControl()) {
					widget.setFocus();
				}
			}
		});
	}

	private GridData getControlBarGridData() {
		// The control bar fills the full width and takes spare horizontal space; the vertical
		// settings keep their defaults.
		final GridData data = new GridData();
		data.horizontalAlignment = SWT.FILL;
		data.grabExcessHorizontalSpace = true;
		return data;
	}

	private static String getBrowserWidgetContentBOWorkaround() {
		// Reads the script stored next to this class and joins its lines with "\n"; the reader
		// uses the platform default charset, and a read failure is rethrown as
		// UncheckedIOException.
		final InputStream inputStream = McBrowserWidgetContent.class
				.getResourceAsStream("McBrowserWidgetContentBOWorkaround.js");
		try (final BufferedReader br = new BufferedReader(new InputStreamReader(inputStream))) {
			return br.lines().collect(Collectors.joining("\n"));
		} catch (final IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private void createBrowserPart() throws SWTError {
		browser = new Browser(widget, SWT.NONE);
		browser.setLayoutData(McBrowserWidgetUtils.createBrowserGridData());
		// JavaScript starts disabled; setJavascriptEnabled can turn it on later.
		browser.setJavascriptEnabled(false);

		executor = Executors.newSingleThreadScheduledExecutor();

		browser.addOpenWindowListener(new OpenWindowListener() {
			@Override
			public void open(final WindowEvent event) {
				// A popup request gets a new top-level shell with the client icons and title.
				// Setting event.browser makes the engine load the popup into the new Browser, and
				// its title updates give the shell a title such as "<client title> - Report".
				final Shell shell = new Shell(Display.getCurrent());
				shell.setImages(McShellIcons.getIcons());
				shell.setLayout(new FillLayout());

				final String clientTitle = McApiText.zalralixClientTitle().asString();
				shell.setText(clientTitle);

				final Browser newWindow = new Browser(shell, SWT.NONE);
				newWindow.addTitleListener(new TitleListener() {
					@Override
					public void changed(final TitleEvent event) {
						shell.setText(clientTitle + " - " + event.title);
					}
				});

				newWindow.addCloseWindowListener(new CloseWindowListener() {
					@Override
					public void close(final WindowEvent event) {
						// When page script closes the popup, the shell that hosts that browser is
						// closed.
						final Browser browserToClose = (Browser)event.widget;
						final Shell shell = browserToClose.getShell();
						shell.close();
					}
				});

				event.browser = newWindow;
				shell.open();
			}
		});

		browser.addLocationListener(new LocationListener() {
			@Override
			public void changing(final LocationEvent event) {
				// lets see if the page is able to process the requested location internally (browser could already be disposed)
				// the event is not forwarded due to LocationEvent.doit set to false,
				// hence if the internal process mechanism found it -> the link is not opened -> no need to check the opposite way
				attemptInternalProcess(event);
			}

			@Override
			public void changed(final LocationEvent event) {
				// only run the BO workaround on the top-level location
				if (event.top) {
					// Only the top-level location updates the address bar. A location that
					// contains "/BOE/OpenDocument/" in any letter case runs the script, unless the
					// environment flag is true; a missing flag counts as disabled, because
					// getElse(true) is applied.
					final MiKey url = McKey.key(event.location);
					setAddressBarText(url);
					if (url.toString().toLowerCase().contains("/BOE/OpenDocument/".toLowerCase())) {
						final boolean boFixDisabled = isBOPerformanceFixDisabled().getElse(true);
						if (!boFixDisabled) {
							browser.execute(McBrowserWidgetContent.getBrowserWidgetContentBOWorkaround());
						}
					}
				}
			}
		});

		browser.addProgressListener(new ProgressListener() {
			@Override
			public void completed(final ProgressEvent event) {
				// A completed load cancels a pending delayed task and sets the flag, which covers
				// a task that has already started. Clearing the field lets the next
				// showProgressBar schedule again; the bar itself is not hidden here.
				if ((futureProgressBarTask != null) && !futureProgressBarTask.isCancelled()) {
					if (logger.isDebugEnabled()) {
						logger.debug("Cancelled the ProgressBar");
					}

					futureProgressBarTask.cancel(false);
					futureProgressBarTaskCancelled.set(true);
					futureProgressBarTask = null;
				}

				// The model then receives FINISHED_ON_EMPTY_PAGE for ABOUT_BLANK and FINISHED for
				// every other page.
				if (browser.getUrl().equals(McBrowserWidgetUtils.ABOUT_BLANK)) {
					widget.getModel().request(MiBrowserWidgetModel.MeReportAction.FINISHED_ON_EMPTY_PAGE);
				} else {
					widget.getModel().request(MiBrowserWidgetModel.MeReportAction.FINISHED);
				}
			}

			@Override
			public void changed(final ProgressEvent event) {
			}
		});

		// Suppress the browser's context menu
		browser.addListener(SWT.MenuDetect, new Listener() {
			@Override
			public void handleEvent(final Event event) {
				event.doit = false;
			}
		});

		// Focus wiring runs last, after the browser and all its listeners exist.
		connectBrowserContentWithFocusModel();
	}

	private void attemptInternalProcess(final LocationEvent event) {
		// Links with the "zalralix" scheme that the link invoker accepts are handled in the
		// client, and setting doit to false cancels the browser navigation. Unparsable URIs and
		// remote failures are ignored, so the navigation goes ahead.
		try {
			final URI uri = new URI(event.location);
			// The scheme is compared ignoring case, so "ZALRALIX:" also matches.
			if ("zalralix".equalsIgnoreCase(uri.getScheme())) {
				// If the workbench provides no link invoker, or it declines the URI, the
				// navigation goes ahead.
				final MiClientLinkInvoker linkInvoker = PlatformUI.getWorkbench().getService(MiClientLinkInvoker.class);
				if (linkInvoker != null) {
					if (linkInvoker.canAcceptLink(uri)) {
						linkInvoker.invokeLink(uri);
						event.doit = false;
					}
				}
			}
		}
		// ignore all exceptions from the internal process
		catch (RemoteException | URISyntaxException e) {
		}
	}

	private void connectBrowserContentWithFocusModel() {
		// The browser is tied to the focus model only when the widget model supplies one for
		// BROWSER_CONTENT.
		MiOpt<MiInternalWidgetFocusModel> focusModel = widget.getModel().getFocusControlModel(
				MeInternalWidgetFocusType.BROWSER_CONTENT);
		if (focusModel.isDefined()) {
			McInternalWidgetFocusUtil.connectControlAndFocusModelUp(browser, focusModel.get(),
					MeInternalWidgetFocusType.BROWSER_CONTENT);
		}
	}

	private MiOpt<Boolean> isBOPerformanceFixDisabled() {
		try {
			final MiOpt<MiClientContext> optClientContext = McClientContextManager.getClientContext();
			if (optClientContext.isDefined()) {
				final MiClientContext ctx = optClientContext.get();
				// Walks the SYSTEM_PATH, BO_PATH and DISABLE_BO_PERFORMANCE_FIX environments and
				// reads the value as a Boolean; when there is no client context, or any exception
				// is logged, the result is none.
				return ctx.getEnvironment().getEnvironment(MiConstants.SYSTEM_PATH)
						.getEnvironment(MiConstants.BO_PATH)
						.getEnvironment(MiConstants.DISABLE_BO_PERFORMANCE_FIX)
						.getValueOpt(Boolean.class);
			}
		} catch (final Exception e) {
			if (logger.isErrorEnabled()) {
				logger.error("Unable to obtain a value for the environment path: " + MiConstants.BO_PATH, e);
			}
		}
		return McOpt.none();
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		// Lists only the browser, control bar and widget; the scheduler, progress state and
		// current URL are left out.
		sb.append("McBrowserWidgetExtender: ");
		sb.append("[browser=").append(browser);
		sb.append(", controlBar=").append(controlBar);
		sb.append(", widget=").append(widget);
		sb.append("]");
		return sb.toString();
	}

}
