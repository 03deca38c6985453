package com.zalralix.ui.resources;

import com.zalralix.util.MiKey;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Icons loaded from the classpath folder icons/: the key is the file name, ".png" is added when
 * it has no extension. A missing file or an undefined key gives the blank placeholder icon.
 */
public class McResourceFactory implements MiResourceFactory {
	private static final McResourceFactory INSTANCE = new McResourceFactory();

	private final Map<String, MiIcon> icons = new HashMap<>();

	private McResourceFactory() {
	}

	public static McResourceFactory getInstance() {
		return INSTANCE;
	}

	@Override
	public synchronized MiIcon createIcon(final MiKey iconKey) {
		if(!iconKey.isDefined()) {
			return new McIcon();
		}
		return icons.computeIfAbsent(iconKey.asString(), name -> {
			final String file = name.contains(".") ? name : name + ".png";
			final URL url = McResourceFactory.class.getClassLoader().getResource("icons/" + file);
			return url == null ? new McIcon() : new McIcon(ImageDescriptor.createFromURL(url));
		});
	}
}
