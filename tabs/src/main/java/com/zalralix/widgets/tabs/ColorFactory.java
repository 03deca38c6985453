/*
 * Turns an RGB value into an SWT Color used for drawing.
 */
package com.zalralix.widgets.tabs;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

public interface ColorFactory {
	Color createColor(RGB rgb);
}
