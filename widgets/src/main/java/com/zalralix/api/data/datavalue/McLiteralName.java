/*
 * An immutable literal name wrapping a string, equal to any MiLiteralName with the same string.
 */
package com.zalralix.api.data.datavalue;

public final class McLiteralName implements MiLiteralName {
	/** No literal name. */
	public static final MiLiteralName NIL = new McLiteralName("");
	private final String name;

	private McLiteralName(final String name) {
		this.name = name;
	}

	public static MiLiteralName create(final String name) {
		return new McLiteralName(name);
	}

	@Override
	public boolean equalsTS(final MiLiteralName other) {
		// A null other gives false. Equality compares asString, so it holds across MiLiteralName
		// implementations, in step with hashCode on the name.
		return other != null && this.name.equals(other.asString());
	}

	@Override
	public String asString() {
		return this.name;
	}

	@Override
	public boolean equals(final Object obj) {
		return obj instanceof MiLiteralName && equalsTS((MiLiteralName)obj);
	}

	@Override
	public int hashCode() {
		return this.name.hashCode();
	}

	@Override
	public String toString() {
		return this.name;
	}
}
