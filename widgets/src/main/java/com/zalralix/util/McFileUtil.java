package com.zalralix.util;

import java.io.File;

/**
 * File helpers.
 */
public final class McFileUtil {

	private McFileUtil() {
	}

	/** The existing directory for temporary files (java.io.tmpdir). */
	public static File getTempFileDir() {
		final File dir = new File(System.getProperty("java.io.tmpdir"));
		dir.mkdirs();
		return dir;
	}
}
