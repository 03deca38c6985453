/*
 * Hosts browser content in a margin-free grid composite and passes every model callback and
 * control bar operation one-to-one to the MiBrowserWidgetContent it was given. The navigation
 * callbacks are logged at debug level before they are passed on. The constructor fixes the order
 * of setup: first the layout, then extender.initialize(this) so the content can build its children
 * in this composite, then model registration so callbacks only arrive once the content is ready.
 * Control bar changes run under deferred layout and are followed by one full layout.
 */
package com.zalralix.widgets.ui;

import com.zalralix.api.configuration.coupling.MiBrowserWidgetConfiguration;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiMap;
import com.zalralix.widgets.models.MeBrowserConfiguration;
import com.zalralix.widgets.models.MiBrowserControlBarOperations;
import com.zalralix.widgets.models.MiBrowserWidgetModel;
import com.zalralix.widgets.models.MiBrowserWidgetModel.MeReportAction;
import com.zalralix.widgets.models.MiBrowserWidgetModel.MiCallback;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Browser widget that forwards model callbacks and control bar operations to its content extender.
 */
public class McBrowserWidget extends Composite implements MiCallback, MiBrowserControlBarOperations {

	private static final Logger logger = LoggerFactory.getLogger(McBrowserWidget.class);
	public static final int GUI_SIZE_ESTIMATE = 100;
	private final MiBrowserWidgetModel model;
	private final MiBrowserWidgetContent extender;

	public McBrowserWidget(Composite parent, MiBrowserWidgetModel model, MiBrowserWidgetContent extender) {
		super(parent, SWT.NONE);
		this.model = model;
		this.extender = extender;
		// layout and size the SWT browser widget
		configureLayout();
		this.extender.initialize(this);
		// register this container with the model as a listener
		this.model.registerCallback(this);
	}

	private void configureLayout() {
		// use a layout with no margins, please
		GridLayout gridLayout = new GridLayout();
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		this.setLayout(gridLayout);
	}

	@Override
	public void back() {
		if(logger.isDebugEnabled()) {
			logger.debug("received a BACK event");
		}
		extender.back();
	}

	@Override
	public void forward() {
		if(logger.isDebugEnabled()) {
			logger.debug("received a FORWARD event");
		}
		extender.forward();
	}

	@Override
	public void stop() {
		if(logger.isDebugEnabled()) {
			logger.debug("received a STOP event");
		}
		extender.stop();
	}

	@Override
	public void refresh() {
		if(logger.isDebugEnabled()) {
			logger.debug("received a REFRESH event");
		}
		extender.refresh();
	}

	@Override
	public void urlChanged(MiKey url, boolean forceReload) {
		if(logger.isDebugEnabled()) {
			logger.debug("received a URL_CHANGED event: {}", url);
		}
		extender.urlChanged(url, forceReload);
	}

	@Override
	public void updateWidget(MiBrowserWidgetConfiguration configuration, MiKey paneName) {
		if(logger.isDebugEnabled()) {
			logger.debug("received a UPDATE_WIDGET event: configuration: {}, paneName: {}", configuration, paneName);
		}
		extender.updateWidget(configuration, paneName);
	}

	@Override
	public void setControlBarConfiguration(MiList<MeBrowserConfiguration> configuration) {
		if(logger.isDebugEnabled()) {
			logger.debug(configuration.toString());
		}
		// disable layout management while adding/removing controls
		setLayoutDeferred(true);
		this.extender.setControlBarConfiguration(configuration);
		// enable layout and force a layout of complete form
		setLayoutDeferred(false);
		this.layout();
	}

	@Override
	public void setJavascriptEnabled(boolean enabled) {
		this.extender.setJavascriptEnabled(enabled);
	}

	/**
	 * Must run on the UI thread, since Display.getCurrent() only returns a display there; the
	 * result is true only when the focused control is the SWT browser's internal site control, and
	 * false when nothing has focus.
	 */
	public static boolean isBrowserFocused() {
		// Compared by class name, so the internal browser class is never referenced directly here.
		final String WEB_SITE_CLASS = "org.eclipse.swt.browser.WebSite";
		Control focusControl = Display.getCurrent().getFocusControl();
		// the browser's internal site control is matched by its class name
		if(focusControl != null && WEB_SITE_CLASS.equals(focusControl.getClass().getName())) {
			return true;
		}
		return false;
	}

	/************************************************************************************
	 * MiBrowserControlBarOperations
	 ************************************************************************************/

	@Override
	public void setAddressBarText(MiKey location) {
		// Each control bar operation below passes straight through to the extender with no logging
		// or checks of its own.
		this.extender.setAddressBarText(location);
	}

	@Override
	public MiKey getAddressBarText() {
		return this.extender.getAddressBarText();
	}

	@Override
	public void showProgressBar() {
		this.extender.showProgressBar();
	}

	@Override
	public void hideProgressBar() {
		this.extender.hideProgressBar();
	}

	@Override
	public void setStatusText(MiText status, MiOpt<Color> color) {
		this.extender.setStatusText(status, color);
	}

	@Override
	public void showStatusBar() {
		this.extender.showStatusBar();
	}

	@Override
	public void hideStatusBar() {
		this.extender.hideStatusBar();
	}

	@Override
	public void layoutControlBar() {
		// Unlike setControlBarConfiguration, this call neither defers nor forces a layout of this
		// widget around the extender's work.
		this.extender.layoutControlBar();
	}

	@Override
	public void setReportToolbarStates(MiMap<MeReportAction, Boolean> states) {
		this.extender.setReportToolbarStates(states);

	}

	/**
	 * Returns the same model instance this widget registered itself with as a callback.
	 */
	public MiBrowserWidgetModel getModel() {
		return this.model;
	}
}
