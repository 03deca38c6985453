/*
 * Lets a widget offer context-menu entries for a mouse position, each entry giving a title, an
 * optional icon and a runnable action.
 */
package com.zalralix.widgets;

import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;

import java.util.Collection;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

public interface MiMenuContributingWidget {

	public interface MiMenuItem {

		public MiText getTitle();

		public MiOpt<Image> getIcon();

		public void runAction();

	}

	public Collection<? extends MiMenuContributingWidget.MiMenuItem> getMenuContributions(Point mouseLocation);

}
