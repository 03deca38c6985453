/*
 * Holds an immutable RGB triple and converts it to SWT's mutable RGB. Equality and hashing go by
 * the three components, so rgb(0,0,128) equals color(NAVY).
 */
package com.zalralix.ui.style;

import org.eclipse.swt.graphics.RGB;

/**
 * An immutable RGB colour value; components are 0..255.
 */
public final class McColor {

	/**
	 * Named colours.
	 */
	public enum MeColorName {
		BLACK(0, 0, 0),
		WHITE(255, 255, 255),
		BLUE(0, 0, 255),
		NAVY(0, 0, 128);

		private final McColor color;

		private MeColorName(final int red, final int green, final int blue) {
			// Built once per constant, so color(name) returns the same instance each time.
			this.color = new McColor(red, green, blue);
		}
	}

	private final int red;
	private final int green;
	private final int blue;

	private McColor(final int red, final int green, final int blue) {
		this.red = red;
		this.green = green;
		this.blue = blue;
	}

	public static McColor rgb(final int red, final int green, final int blue) {
		return new McColor(red, green, blue);
	}

	public static McColor color(final MeColorName name) {
		return name.color;
	}

	/**
	 * A new RGB each call, so callers may change it without affecting this value.
	 */
	public RGB asRGB() {
		return new RGB(red, green, blue);
	}

	@Override
	public boolean equals(final Object obj) {
		if (!(obj instanceof McColor)) {
			return false;
		}
		final McColor other = (McColor) obj;
		return red == other.red && green == other.green && blue == other.blue;
	}

	@Override
	public int hashCode() {
		// Packs the components into 24 bits: NAVY hashes to 128 and WHITE to 0xFFFFFF.
		return (red << 16) | (green << 8) | blue;
	}

	@Override
	public String toString() {
		return "McColor(" + red + "," + green + "," + blue + ")";
	}
}
