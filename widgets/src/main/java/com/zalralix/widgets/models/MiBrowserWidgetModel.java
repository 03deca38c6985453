/*
 * Declares the model of a browser widget, reports included. A view registers a MiCallback, which
 * extends the control-bar operations, so the model can push URLs, configuration and navigation
 * commands to it. Actions come back to the model through request. Navigation and report actions
 * are enums, and each constant carries an icon key.
 */
package com.zalralix.widgets.models;

import com.zalralix.api.configuration.coupling.MiBrowserWidgetConfiguration;
import com.zalralix.util.McKey;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.widgets.focus.MeInternalWidgetFocusType;
import com.zalralix.widgets.focus.MiInternalWidgetFocusModel;
import com.zalralix.widgets.util.MeWidgetsIconProvider;

/**
 * Defines the model interface for browser (in panes) widgets (that includes report).
 */

public interface MiBrowserWidgetModel {
	public enum MeNavigationAction {
		/**
		 * Each icon key is fetched once, when the enum is initialised.
		 */
		BACK(MeWidgetsIconProvider.BROWSER_BACK_ACTION.get()),
		FORWARD(MeWidgetsIconProvider.BROWSER_FORWARD_ACTION.get()),
		REFRESH(MeWidgetsIconProvider.BROWSER_REFRESH_ACTION.get()),
		GO(MeWidgetsIconProvider.BROWSER_GO_ACTION.get()),
		STOP(MeWidgetsIconProvider.BROWSER_STOP_ACTION.get());
		private final MiKey icon;

		private MeNavigationAction(final MiKey icon) {
			this.icon = icon;
		}

		public MiKey getIcon() {
			return icon;
		}
	}

	public enum MeReportAction {
		STOP(MeWidgetsIconProvider.BROWSER_STOP_ACTION.get()),
		RUN(MeWidgetsIconProvider.BROWSER_GO_ACTION.get()),
		FINISHED(McKey.undefined()),
		/**
		 * Both finished states carry an undefined key, so they have no icon, while STOP and RUN
		 * reuse the browser stop and go icons.
		 */
		FINISHED_ON_EMPTY_PAGE(McKey.undefined());
		private final MiKey icon;

		private MeReportAction(final MiKey icon) {
			this.icon = icon;
		}

		public MiKey getIcon() {
			return icon;
		}
	}

	public interface MiCallback extends MiBrowserControlBarOperations {
		public void setControlBarConfiguration(MiList<MeBrowserConfiguration> controlBarConfiguration);

		public void setJavascriptEnabled(boolean isReport);

		public void urlChanged(MiKey url, boolean enableGo);

		public void updateWidget(MiBrowserWidgetConfiguration widgetConfiguration, MiKey md5);

		public void back();

		public void forward();

		public void stop();

		public void refresh();

		public void layoutControlBar();

	}

	public void registerCallback(MiCallback callback);

	public void removeCallback(MiCallback callback);

	public MiKey getUrl();

	public void setUrl(MiKey url);

	public MiList<MeNavigationAction> getNavigationActions();

	public MiList<MeReportAction> getReportActions();

	public MiText resolveActionTitle(MeNavigationAction action);

	public MiText resolveActionTitle(MeReportAction action);

	/**
	 * Takes a URL along with the action, unlike the report variant.
	 */
	public void request(MeNavigationAction action, MiKey url);

	public void request(MeReportAction action);

	public void requestFocus();

	public MiOpt<MiInternalWidgetFocusModel> getFocusControlModel(MeInternalWidgetFocusType focusType);
}
