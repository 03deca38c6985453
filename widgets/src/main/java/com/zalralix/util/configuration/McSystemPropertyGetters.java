package com.zalralix.util.configuration;

import org.slf4j.Logger;

/**
 * Reads system properties.
 */
public final class McSystemPropertyGetters {

	private McSystemPropertyGetters() {
	}

	/** The system property name, or defaultValue when it is unset or cannot be read. */
	public static String getSystemProperty(final String name, final String defaultValue, final Logger logger) {
		try {
			final String value = System.getProperty(name);
			if (value != null) {
				return value;
			}
		} catch (final SecurityException e) {
			logger.warn("Cannot read system property '{}'.", name, e);
		}
		return defaultValue;
	}
}
