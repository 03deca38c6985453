package com.zalralix.ui.shapes;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;

/**
 * Paints a small fixed-size shape.
 */
public interface MiShapeRenderer {

	/** Width (x) and height (y) of the shape's box. */
	Point getSize();

	/** Draws the shape in the given colour with its box's top-left corner at (x, y). */
	void paint(GC gc, int x, int y, Color color);
}
