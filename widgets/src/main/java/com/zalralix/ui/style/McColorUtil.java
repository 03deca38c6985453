package com.zalralix.ui.style;

import org.eclipse.jface.resource.StringConverter;
import org.eclipse.swt.graphics.RGB;

/**
 * Colour conversions for preference-store values.
 */
public final class McColorUtil {

	private McColorUtil() {
	}

	/**
	 * An RGB as is, or a colour string "r,g,b" as written by PreferenceConverter; null for null or
	 * unparseable input.
	 */
	public static RGB asRGB(final Object value) {
		if (value instanceof RGB) {
			return (RGB) value;
		}
		if (value instanceof String) {
			return StringConverter.asRGB((String) value, null);
		}
		return null;
	}
}
