package com.zalralix.ui.attributes;

import java.util.Objects;

import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;

import com.zalralix.ui.resources.McResourceManager;
import com.zalralix.util.fonts.MiFontIdentifier;

/**
 * A font by value: face name, height in points and SWT style bits (NORMAL 0, BOLD 1, ITALIC 2).
 * Equal descriptors give the same shared font.
 */
public final class McFontDescriptor {

	private final String name;
	private final int height;
	private final int style;

	public McFontDescriptor(final String name, final int height, final int style) {
		this.name = name;
		this.height = height;
		this.style = style;
	}

	/** A theme font; the identifier's string form names the font face. */
	public McFontDescriptor(final MiFontIdentifier font, final int height, final int style) {
		this(font.toString(), height, style);
	}

	/** Name, height and style of the font's first FontData. */
	public McFontDescriptor(final Font font) {
		this(font.getFontData()[0]);
	}

	private McFontDescriptor(final FontData fontData) {
		this(fontData.getName(), fontData.getHeight(), fontData.getStyle());
	}

	public String getName() {
		return name;
	}

	public int getHeight() {
		return height;
	}

	public int getStyle() {
		return style;
	}

	/** The shared font for this descriptor; must not be disposed. */
	public Font getFont() {
		return McResourceManager.getInstance().getFont(this);
	}

	/** The shared font with font's name and style and its height raised by increment points. */
	public static Font createAndIncreaseFontSize(final Font font, final int increment) {
		final McFontDescriptor base = new McFontDescriptor(font);
		return new McFontDescriptor(base.name, base.height + increment, base.style).getFont();
	}

	@Override
	public boolean equals(final Object obj) {
		if (!(obj instanceof McFontDescriptor)) {
			return false;
		}
		final McFontDescriptor other = (McFontDescriptor) obj;
		return height == other.height && style == other.style && Objects.equals(name, other.name);
	}

	@Override
	public int hashCode() {
		return Objects.hash(name, height, style);
	}

	@Override
	public String toString() {
		return name + "-" + height + "-" + style;
	}
}
