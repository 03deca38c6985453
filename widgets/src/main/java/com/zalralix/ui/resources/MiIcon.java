package com.zalralix.ui.resources;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

/**
 * An icon. The image is shared and owned by the resources; callers must not dispose it.
 */
public interface MiIcon {

	/** The image; never null (a blank placeholder when the icon has no image). */
	Image get();

	ImageDescriptor getImageDescriptor();
}
