/*
 * Caches SWT colors by RGB, creating each on the current display when first requested or when the
 * cached one has been disposed. dispose releases every still-live cached color but leaves the map
 * filled, so a later request recreates a disposed color.
 */
package com.zalralix.widgets.tabs;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

public final class DefaultColorFactory implements ColorFactory {

	private final Map colors;

	public DefaultColorFactory() {
		this.colors = new HashMap();
	}

	@Override
	public Color createColor(RGB rgb) {
		Color color = (Color) colors.get(rgb);
		if (color == null || color.isDisposed()) {
			color = new Color(Display.getCurrent(), rgb.red, rgb.green, rgb.blue);
			colors.put(rgb, color);
		}
		return color;
	}

	public void dispose() {
		Iterator it = colors.values().iterator();
		while (it.hasNext()) {
			Color color = (Color) it.next();
			if (color != null && !color.isDisposed()) {
				color.dispose();
			}
		}
	}
}
