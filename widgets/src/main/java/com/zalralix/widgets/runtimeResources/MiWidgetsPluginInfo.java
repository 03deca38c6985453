/*
 * Describes a plug-in by its identifier, its OSGi bundle and the path of a named icon.
 */
package com.zalralix.widgets.runtimeResources;

import org.eclipse.core.runtime.IPath;
import org.osgi.framework.Bundle;

public interface MiWidgetsPluginInfo {
	String getId();

	Bundle getBundle();

	IPath getIconPath(final String iconName);
}
