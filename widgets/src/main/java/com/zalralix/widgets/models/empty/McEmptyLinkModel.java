/*
 * Placeholder link model with an empty title, icon position 0 and link behaviour turned off. It
 * builds on McEmptyTextModel with the given style and adds only an optional icon.
 */
package com.zalralix.widgets.models.empty;

import com.zalralix.ui.resources.McResourceFactory;
import com.zalralix.ui.resources.MiIcon;
import com.zalralix.ui.style.MiWidgetStyle;
import com.zalralix.util.McOpt;
import com.zalralix.util.McText;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.widgets.models.MiLinkWidgetModel;

public class McEmptyLinkModel extends McEmptyTextModel implements MiLinkWidgetModel {

	private final MiKey iconName;

	public McEmptyLinkModel(final MiWidgetStyle widgetStyle, final MiKey iconName) {
		super(widgetStyle);
		this.iconName = iconName;
	}

	@Override
	public MiText getTitle() {
		return McText.empty();
	}

	@Override
	public MiOpt<MiIcon> getIcon() {
		// When the key is defined, an icon is created through the resource factory on each call;
		// otherwise the result is none.
		if(iconName.isDefined()) {
			MiIcon icon = McResourceFactory.getInstance().createIcon(iconName);
			return McOpt.opt(icon);
		}
		else {
			return McOpt.none();
		}
	}

	@Override
	public int getIconPosition() {
		return 0;
	}

	@Override
	public void linkActivated() {
		// Activation raises McError's not-supported error instead of being ignored.
		throw McError.createNotSupported();
	}

	@Override
	public boolean isLinkEnabled() {
		return false; // Should always be off for the empty model
	}

	@Override
	public void enableLinkContext() {
	}

	@Override
	public void disableLinkContext() {
	}

	@Override
	public String toString() {
		// Prefixes the inherited string with this class's label.
		final StringBuilder sb = new StringBuilder();
		sb.append("McEmptyLinkModel: ");
		sb.append(super.toString());
		return sb.toString();
	}
}
