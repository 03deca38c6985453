package com.zalralix.widgets.ui;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;

/**
 * This interface defines the functionality of a widget part.
 * A widget part is a logical part of a widget that have the ability to draw itself
 * respond to mouse events etc.
 * The idea is to be able to add the functionality of other widgets to the base widget, eg. combo, search, date picker icons etc.
 */

public interface MiWidgetPart<T> {

	T getModel();
	public Point getSize();

	/**
	 * Draws the part onto the given graphics context at position x, y; getSize reports the area
	 * the part occupies.
	 */
	public void drawPart(GC gc, int x, int y);

	public boolean isVisible();
	public boolean isEnabled();

	public void onMouseEnter();
	public void onMouseExit();

	public void executeAction();

}
