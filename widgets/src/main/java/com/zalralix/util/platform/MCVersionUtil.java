package com.zalralix.util.platform;

/**
 * Version comparison.
 */
public final class MCVersionUtil {

	private MCVersionUtil() {
	}

	/**
	 * True when version >= minVersion, comparing the dot-separated numeric parts in turn
	 * ("10.16" > "10.9"); missing or non-numeric parts count as 0.
	 */
	public static boolean versionGE(final String version, final String minVersion) {
		final String[] v = version.split("\\.");
		final String[] m = minVersion.split("\\.");
		for (int i = 0; i < Math.max(v.length, m.length); i++) {
			final int c = Integer.compare(part(v, i), part(m, i));
			if (c != 0) {
				return c > 0;
			}
		}
		return true;
	}

	private static int part(final String[] parts, final int i) {
		if (i >= parts.length) {
			return 0;
		}
		int n = 0;
		final String p = parts[i];
		for (int j = 0; j < p.length() && Character.isDigit(p.charAt(j)); j++) {
			n = n * 10 + (p.charAt(j) - '0');
		}
		return n;
	}
}
