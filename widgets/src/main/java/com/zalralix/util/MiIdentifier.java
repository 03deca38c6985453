package com.zalralix.util;

/**
 * An identifier (rows, columns, records).
 */
public interface MiIdentifier extends MiBaseIdentifier {

	boolean isDefined();

	String asString();
}
