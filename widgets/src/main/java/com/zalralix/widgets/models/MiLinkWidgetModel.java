/*
 * Text model of a link widget that adds a title, an optional icon with an integer position, and
 * link context switching.
 */
package com.zalralix.widgets.models;

import com.zalralix.ui.resources.MiIcon;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;

public interface MiLinkWidgetModel extends MiTextWidgetModel {
	MiText getTitle();
	MiOpt<MiIcon> getIcon();
	int getIconPosition();
	@Override
	void linkActivated();
	void enableLinkContext();
	void disableLinkContext();
}
