/*
 * Declares what a browser widget's control bar can do: set address text, show or hide the progress
 * and status bars, and set status text with an optional color.
 */
package com.zalralix.widgets.models;

import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.typesafe.MiMap;

import org.eclipse.swt.graphics.Color;

/**
 * Defines operations on the browser widget control bar.
 */
public interface MiBrowserControlBarOperations {
	public void setAddressBarText(MiKey text);

	public MiKey getAddressBarText();

	public void showProgressBar();

	public void hideProgressBar();

	public void setStatusText(MiText text, MiOpt<Color> color);

	public void showStatusBar();

	public void hideStatusBar();

	/**
	 * Maps each report action to whether it is enabled.
	 */
	public void setReportToolbarStates(MiMap<MiBrowserWidgetModel.MeReportAction, Boolean> enable);
}
