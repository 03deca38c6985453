package com.zalralix.ui.resources;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;

/**
 * An icon over an image descriptor; its image is created once per Display by McResourceManager.
 */
public class McIcon implements MiIcon {
	/** A fully transparent 16 by 16 image, used for empty icons and missing files. */
	static final ImageDescriptor PLACEHOLDER = ImageDescriptor.createFromImageDataProvider(zoom -> {
		final int size = 16 * zoom / 100;
		final ImageData data = new ImageData(size, size, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF));
		data.alphaData = new byte[size * size];
		return data;
	});

	private final ImageDescriptor descriptor;

	/** An empty icon: its image is the blank placeholder. */
	public McIcon() {
		this(PLACEHOLDER);
	}

	McIcon(final ImageDescriptor descriptor) {
		this.descriptor = descriptor;
	}

	@Override
	public Image get() {
		return McResourceManager.getInstance().getImage(descriptor);
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return descriptor;
	}
}
