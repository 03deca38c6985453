/*
 * A text model whose whole title is a single link, with an optional icon placed by an SWT side
 * constant. It counts activations and tracks the link context the widget switches on and off.
 * setEnabled fires a style change, so the widget reads isLinkEnabled again.
 */
package com.zalralix.widgets.ui.link;

import com.zalralix.api.data.type.McStringDataType;
import com.zalralix.ui.resources.McResourceFactory;
import com.zalralix.ui.resources.MiIcon;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.McText;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.widgets.models.MiLinkWidgetModel;
import com.zalralix.widgets.models.internal.McTestTextModel;
import com.zalralix.widgets.values.McStringGuiValue;

/**
 * The link model a caller supplies: a title that is one link as a whole, an optional icon before or after it,
 * and a count of activations.
 */
final class McTestLinkModel extends McTestTextModel<McStringGuiValue, String> implements MiLinkWidgetModel {

	private final MiOpt<String> iconKey;
	private final int iconPosition;
	private boolean enabled = true;
	/**
	 * Read by the tests: the number of times the link fired, and link context enables minus
	 * disables.
	 */
	int activations;
	int linkContexts;

	McTestLinkModel(final String title, final MiOpt<String> iconKey, final int iconPosition) {
		super(McStringDataType.getServerLimited(), McStringGuiValue.createValidGuiValue(title, title), false, false, false);
		this.iconKey = iconKey;
		this.iconPosition = iconPosition;
	}

	void setEnabled(final boolean enabled) {
		this.enabled = enabled;
		fireStyleChanged();
	}

	@Override
	public MiText getTitle() {
		return McText.text(getGuiValue(true, false));
	}

	@Override
	public MiOpt<MiIcon> getIcon() {
		// A new icon is made from the key on each call; without a key there is no icon.
		return iconKey.isDefined() ? McOpt.opt(McResourceFactory.getInstance().createIcon(McKey.key(iconKey.get()))) : McOpt.none();
	}

	@Override
	public int getIconPosition() {
		return iconPosition;
	}

	@Override
	public boolean isLinkEnabled() {
		return enabled;
	}

	@Override
	public MiList<McLink> getLinks(final boolean useFormatting, final boolean isEditMode) {
		// One general link over the whole title.
		return McTypeSafe.<McLink> createArrayList(new McGeneralLink(this, getGuiValue(true, false)));
	}

	@Override
	public void linkActivated() {
		activations++;
	}

	@Override
	public void enableLinkContext() {
		linkContexts++;
	}

	@Override
	public void disableLinkContext() {
		linkContexts--;
	}
}
