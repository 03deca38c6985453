/*
 * Detects the running operating system once, when the class loads, by matching the lower-cased
 * os.name prefix; a missing property becomes the empty string and so gives OTHER.
 */
package com.zalralix.os;

import java.util.Locale;

public final class McOSToolbox {
	private static final MeOS OS = detect(System.getProperty("os.name", "").toLowerCase(Locale.ROOT));

	private McOSToolbox() {
	}

	/** The running operating system, from the os.name property. */
	public static MeOS getOS() {
		return OS;
	}

	private static MeOS detect(final String osName) {
		if (osName.startsWith("windows")) {
			return MeOS.WINDOWS;
		}
		if (osName.startsWith("mac")) {
			return MeOS.MACOS;
		}
		return osName.startsWith("linux") ? MeOS.LINUX : MeOS.OTHER;
	}
}
