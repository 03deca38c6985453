package com.zalralix.ui.resources;

import com.zalralix.ui.attributes.McFontDescriptor;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * Shared colours, fonts and images, cached by value. Callers never dispose what they get: the
 * manager owns everything and disposes it when the Display is disposed.
 */
public final class McResourceManager {
	private static final McResourceManager INSTANCE = new McResourceManager();

	private final Map<RGB, Color> colors = new HashMap<>();
	private final Map<McFontDescriptor, Font> fonts = new HashMap<>();
	private final Map<ImageDescriptor, Image> images = new HashMap<>();
	private Display display;

	private McResourceManager() {
	}

	public static McResourceManager getInstance() {
		return INSTANCE;
	}

	/** The shared colour for rgb; null for null (no colour). */
	public Color getColor(final RGB rgb) {
		if(rgb == null) {
			return null;
		}
		final Display current = getDisplay();
		Color color = colors.get(rgb);
		if(color == null) {
			// A copy is the key, since RGB is mutable.
			color = new Color(current, rgb);
			colors.put(new RGB(rgb.red, rgb.green, rgb.blue), color);
		}
		return color;
	}

	public Color getColor(final int red, final int green, final int blue) {
		return getColor(new RGB(red, green, blue));
	}

	/** The Display's system colour (SWT.COLOR_*). */
	public Color getSystemColor(final int swtColorId) {
		return getDisplay().getSystemColor(swtColorId);
	}

	public Font getFont(final McFontDescriptor descriptor) {
		final Display current = getDisplay();
		return fonts.computeIfAbsent(descriptor, key -> new Font(current, new FontData(key.getName(), key.getHeight(), key.getStyle())));
	}

	/** The shared image of descriptor; the placeholder when it cannot be loaded. */
	Image getImage(final ImageDescriptor descriptor) {
		final Display current = getDisplay();
		Image image = images.get(descriptor);
		if(image == null) {
			image = descriptor.createImage(false, current);
			if(image == null) {
				image = getImage(McIcon.PLACEHOLDER);
			}
			images.put(descriptor, image);
		}
		return image;
	}

	/** The UI thread's Display; a new Display starts with empty caches. */
	private Display getDisplay() {
		final Display current = Display.getCurrent() != null ? Display.getCurrent() : Display.getDefault();
		if(current != display) {
			colors.clear();
			fonts.clear();
			images.clear();
			display = current;
			current.disposeExec(() -> release(current));
		}
		return current;
	}

	private void release(final Display disposed) {
		if(disposed != display) {
			return;
		}
		for(final Color color : colors.values()) {
			color.dispose();
		}
		for(final Font font : fonts.values()) {
			font.dispose();
		}
		for(final Image image : images.values()) {
			if(!image.isDisposed()) {
				image.dispose();
			}
		}
		colors.clear();
		fonts.clear();
		images.clear();
		display = null;
	}
}
