/*
 * Wraps a string, using null for the undefined key. Equality and hashing follow the string, so
 * keys act as values in maps. key(null) creates a fresh undefined key that equals UNDEFINED,
 * because both hold null. asString, length and hashCode treat the undefined key like an empty
 * string, while equals still tells them apart.
 */
package com.zalralix.util;

/**
 * A string key; equal strings give equal keys. The undefined key holds no string.
 */
public final class McKey implements MiKey {
	private static final MiKey UNDEFINED = new McKey(null);
	private final String key;

	private McKey(final String key) {
		this.key = key;
	}

	public static MiKey key(final String s) {
		return new McKey(s);
	}

	public static MiKey undefined() {
		return UNDEFINED;
	}

	@Override
	public boolean isDefined() {
		return key != null;
	}

	@Override
	public String asString() {
		return key == null ? "" : key;
	}

	@Override
	public String asCanonical() {
		return asString();
	}

	@Override
	public boolean equalsTS(final MiKey other) {
		return equals(other);
	}

	@Override
	public int length() {
		return asString().length();
	}

	@Override
	public boolean isLike(final String s) {
		// False for the undefined key even when s is null.
		return key != null && key.equals(s);
	}

	@Override
	public boolean equals(final Object obj) {
		// Objects.equals lets two undefined keys compare equal.
		return obj instanceof McKey && java.util.Objects.equals(key, ((McKey)obj).key);
	}

	@Override
	public int hashCode() {
		return asString().hashCode();
	}

	@Override
	public String toString() {
		return key == null ? "<undefined key>" : key;
	}
}
