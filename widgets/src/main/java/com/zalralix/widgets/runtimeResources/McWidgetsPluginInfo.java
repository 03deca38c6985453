/*
 * Singleton describing the widgets plug-in: its fixed id, the OSGi bundle looked up by that id
 * when the class initializes, and icon paths under icons/.
 */
package com.zalralix.widgets.runtimeResources;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public final class McWidgetsPluginInfo implements MiWidgetsPluginInfo {
	public static final String PLUGIN_ID = "com.zalralix.lib.widgets";

	private static final McWidgetsPluginInfo PLUGIN_INFO = new McWidgetsPluginInfo();
	private final Bundle bundle = Platform.getBundle(PLUGIN_ID);

	private McWidgetsPluginInfo() {
	}

	public static MiWidgetsPluginInfo getInstance() {
		return McWidgetsPluginInfo.PLUGIN_INFO;
	}

	@Override
	public Bundle getBundle()
	{
		return bundle;
	}

	@Override
	public String getId()
	{
		return McWidgetsPluginInfo.PLUGIN_ID;
	}

	@Override
	public IPath getIconPath(final String iconName)
	{
		// Names without an extension get png added, so "save" gives icons/save.png while
		// "save.gif" stays icons/save.gif.
		final IPath path = new Path("icons/" + iconName);
		if(path.getFileExtension() == null) {
			return path.addFileExtension("png");
		}
		return path;
	}
}
