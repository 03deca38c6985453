/*
 * Looks up browser widget contents registered by name through the Eclipse extension registry and
 * hands out fresh instances of them. A lazily initialized enum singleton scans the extension point
 * once, on the first getWidget call, and keeps one prototype per name. Each lookup then creates a
 * new object of the prototype's class through its public no-argument constructor. Failures while
 * registering or instantiating are logged and skipped rather than thrown.
 */
package com.zalralix.widgets.browser.providedwidgets;

import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McAssert;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiMap;
import com.zalralix.widgets.ui.MiBrowserWidgetContent;

import java.lang.reflect.Constructor;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class McProvidedWidgetsManager {

	private final static Logger logger = LoggerFactory.getLogger(McProvidedWidgetsManager.class); // OK

	private enum McProvidedWidgetsHolder {
		INSTANCE();

		/**
		 * Maps each provider name to the instance created at registration; that instance only
		 * supplies the class to copy and is never returned itself.
		 */
		private final MiMap<MiKey, MiBrowserWidgetContent> providedWidgets = McTypeSafe.<MiKey, MiBrowserWidgetContent> createHashMap();

		private McProvidedWidgetsHolder() {
			addWidgetProvidersFromPlatform(); // There are currently no widget providers from other sources
		}

		public MiOpt<MiBrowserWidgetContent> getProvidedWidget(final MiKey name) {
			final MiOpt<MiBrowserWidgetContent> optTS = providedWidgets.getOptTS(name);
			if (optTS.isDefined()) {
				final MiBrowserWidgetContent value = optTS.get();
				try {
					@SuppressWarnings("unchecked")
					final Constructor<? extends MiBrowserWidgetContent> constructor = (Constructor<? extends MiBrowserWidgetContent>) value.getClass().getConstructor();
					// A class without a public no-argument constructor, or one whose constructor
					// throws, ends in the catch below and yields none.
					final MiBrowserWidgetContent newInstance = constructor.newInstance();
					return McOpt.opt(newInstance);
				} catch (final Exception e) {
					if (logger.isErrorEnabled()) {
						logger.error("An error occurred when creating the widget '" + name.asString() + "'.", e);
					}
					return McOpt.none();
				}

			}
			return McOpt.none();
		}

		private void addWidgetProvidersFromPlatform() {
			final IExtensionRegistry registry = RegistryFactory.getRegistry();
			// When no default registry is available the map stays empty and every lookup returns
			// none.
			if (registry != null) { // If not run from a plugin!

				final IConfigurationElement[] configurationElements = registry.getConfigurationElementsFor(EXTENSION_POINT_ID);
				for (final IConfigurationElement ce : configurationElements) {
					processExtensionChildren(ce);
				}
			}
		}

		private void processExtensionChildren(final IConfigurationElement configurationElement) {
			if (WIDGET_PROVIDER_ELEMENT.equals(configurationElement.getName())) {
				attemptAddWidgetProvider(configurationElement);
			}
		}

		private void attemptAddWidgetProvider(final IConfigurationElement configurationElement) {
			try {
				// Catching per element lets one faulty contribution be logged while the remaining
				// ones are still registered.
				addWidgetProvider(configurationElement);
			} catch (final Exception e) {
				if (logger.isErrorEnabled()) {
					logger.error("An error occurred when adding widget provider.", e);
				}
			}
		}

		private void addWidgetProvider(final IConfigurationElement configurationElement) throws CoreException {
			final MiKey name = McKey.key(configurationElement.getAttribute(NAME_ATTR));

			// The duplicate check runs before the class is instantiated; an exception it raises is
			// caught and logged by attemptAddWidgetProvider, so put is skipped and the first
			// registration stays.
			McAssert.assertFalse(providedWidgets.containsKeyTS(name), "The widget with the name '" + name.asString() + "' is already defined");
			final MiBrowserWidgetContent widget = (MiBrowserWidgetContent) configurationElement.createExecutableExtension(CLASS_ATTR);

			providedWidgets.put(name, widget);
		}
	}

	/**
	 * These are compile-time String constants, so the holder's constructor can read them although
	 * they are declared after it.
	 */
	private static final String EXTENSION_POINT_ID = "com.zalralix.browser.widgetProviders"; //$NON-NLS-1$

	private static final String WIDGET_PROVIDER_ELEMENT = "widgetProvider"; //$NON-NLS-1$

	private static final String NAME_ATTR = "name";

	private static final String CLASS_ATTR = "class";

	private McProvidedWidgetsManager() {}

	public static MiOpt<MiBrowserWidgetContent> getWidget(final MiKey name) {
		return McProvidedWidgetsHolder.INSTANCE.getProvidedWidget(name);
	}

}
