package com.zalralix.ui.style;

import org.eclipse.swt.graphics.RGB;

/**
 * Colour arithmetic for themes.
 */
public final class McThemeColors {

	private McThemeColors() {
	}

	/**
	 * Mixes the colours per channel as color1 * (1 - ratio2) + color2 * ratio2, rounded; ratio2 is
	 * 0..1.
	 */
	public static RGB blend(final RGB color1, final RGB color2, final double ratio2) {
		return new RGB(blend(color1.red, color2.red, ratio2), blend(color1.green, color2.green, ratio2),
				blend(color1.blue, color2.blue, ratio2));
	}

	private static int blend(final int v1, final int v2, final double ratio2) {
		return (int) Math.round(v1 * (1 - ratio2) + v2 * ratio2);
	}
}
