package com.zalralix.api.data.datavalue;

/**
 * The literal (language independent) name of a popup value.
 */
public interface MiLiteralName {

	boolean equalsTS(MiLiteralName other);

	String asString();
}
