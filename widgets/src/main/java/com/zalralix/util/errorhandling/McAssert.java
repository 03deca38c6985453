/*
 * Checks conditions and throws McError with the given message when a check fails. assertFalse,
 * assertNotNull and the MiKey form of assertDefined all reduce to assertTrue. assertEquals adds
 * both numbers to its message, and the MiOpt form of assertDefined builds its message from a
 * pattern.
 */
package com.zalralix.util.errorhandling;

import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;

/**
 * Assertions; a failure throws McError.
 */
public final class McAssert {

	private McAssert() {
	}

	public static void assertTrue(final boolean condition, final String message) {
		if (!condition) {
			throw McError.create(message);
		}
	}

	public static void assertFalse(final boolean condition, final String message) {
		assertTrue(!condition, message);
	}

	public static void assertNotNull(final Object value, final String message) {
		assertTrue(value != null, message);
	}

	public static void assertEquals(final int expected, final int actual, final String message) {
		if (expected != actual) {
			throw McError.create(message + " (expected " + expected + ", was " + actual + ")");
		}
	}

	/** Fails when opt is none; each {} in messagePattern is replaced by the next of args. */
	public static void assertDefined(final MiOpt<?> opt, final String messagePattern, final Object... args) {
		// The message is only built on failure, so a passing check does no string work.
		if (opt.isNone()) {
			final StringBuilder sb = new StringBuilder();
			int from = 0;
			int argIndex = 0;
			int at;
			// Placeholders left after the last argument stay as literal text, and extra arguments
			// are dropped. For example, "a {} b {}" with the one argument "x" gives "a x b {}".
			while (argIndex < args.length && (at = messagePattern.indexOf("{}", from)) >= 0) {
				sb.append(messagePattern, from, at).append(args[argIndex++]);
				from = at + 2;
			}
			throw McError.create(sb.append(messagePattern.substring(from)).toString());
		}
	}

	public static void assertDefined(final MiKey key, final String message) {
		assertTrue(key.isDefined(), message);
	}
}
