/*
 * Immutable menu entry that holds a title, an optional icon and an action, returning them to menu
 * builders and running the action on demand.
 */
package com.zalralix.widgets;

import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;

import org.eclipse.swt.graphics.Image;

public class McMenuItem implements MiMenuContributingWidget.MiMenuItem {

	private final MiText name;
	private final MiOpt<Image> icon;
	private final Runnable action;

	public McMenuItem(final MiText title, final MiOpt<Image> icon, final Runnable action) {
		this.name = title;
		this.icon = icon;
		this.action = action;
	}

	@Override
	public String toString() {
		return new StringBuilder().append("McMenuItem ").append(name).toString(); //$NON-NLS-1$
	}

	@Override
	public MiText getTitle() {
		return name;
	}

	@Override
	public MiOpt<Image> getIcon() {
		return icon;
	}

	@Override
	public void runAction() {
		// Runs the stored action synchronously on the caller's thread.
		action.run();
	}

}
