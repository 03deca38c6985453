package com.zalralix.util;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;

/**
 * String helpers.
 */
public final class McStringUtil {

	private McStringUtil() {
	}

	/** s without any character that is not a letter or a digit. */
	public static String removeAllNonAlphanumeric(final String s) {
		final StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			final char c = s.charAt(i);
			if (Character.isLetterOrDigit(c)) {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/** The number of bytes of s encoded in charset; an undefined charset counts UTF-8 bytes. */
	public static int getNumberOfBytes(final String s, final MiKey charset) throws UnsupportedEncodingException {
		return charset.isDefined() ? s.getBytes(charset.asCanonical()).length : s.getBytes(StandardCharsets.UTF_8).length;
	}

	public static boolean containsSurrogateCharacter(final String s) {
		for (int i = 0; i < s.length(); i++) {
			if (Character.isSurrogate(s.charAt(i))) {
				return true;
			}
		}
		return false;
	}

	/** normalize(s) encoded in charsetName. */
	public static byte[] normalizeAndGetBytes(final String s, final String charsetName) throws UnsupportedEncodingException {
		return normalize(s).getBytes(charsetName);
	}

	/** s in Unicode normalization form C. */
	public static String normalize(final String s) {
		return Normalizer.normalize(s, Normalizer.Form.NFC);
	}
}
