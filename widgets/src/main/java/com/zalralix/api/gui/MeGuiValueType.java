package com.zalralix.api.gui;

/**
 * The gui form of a value. STANDARD derives it from the data type.
 */
public enum MeGuiValueType {
	STANDARD, AMOUNT, BOOLEAN, DATE, INTEGER, REAL, STRING, TIME, TIME_DURATION
}
