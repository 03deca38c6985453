package com.zalralix.ui.resources;

import com.zalralix.util.McKey;

import org.eclipse.swt.graphics.Image;

/**
 * The application window icons in several sizes, for Shell.setImages. Shared; never dispose them.
 */
public final class McShellIcons {
	private static final String[] FILES = { "shell_16.png", "shell_32.png", "shell_48.png" };

	private McShellIcons() {
	}

	public static Image[] getIcons() {
		final Image[] images = new Image[FILES.length];
		for(int i = 0; i < FILES.length; i++) {
			images[i] = McResourceFactory.getInstance().createIcon(McKey.key(FILES[i])).get();
		}
		return images;
	}
}
