/*
 * Unchecked exception of the framework, made only through static factories that fix its message:
 * the given text, the cause's string form, or a fixed "Not supported" or "Not yet implemented"
 * text.
 */
package com.zalralix.util.errorhandling;

/**
 * Unchecked error of the framework.
 */
public class McError extends RuntimeException {
	private static final long serialVersionUID = 1L;

	protected McError(final String message, final Throwable cause) {
		super(message, cause);
	}

	public static McError create(final String message) {
		return new McError(message, null);
	}

	public static McError create(final Throwable cause) {
		// String.valueOf turns a null cause into "null", so the message is never null.
		return new McError(String.valueOf(cause), cause);
	}

	public static McError create(final String message, final Throwable cause) {
		return new McError(message, cause);
	}

	public static McError createNotSupported() {
		return new McError("Not supported", null);
	}

	public static McError createNotSupported(final String message) {
		return new McError("Not supported: " + message, null);
	}

	public static McError createNotYetImplemented() {
		return new McError("Not yet implemented", null);
	}
}
