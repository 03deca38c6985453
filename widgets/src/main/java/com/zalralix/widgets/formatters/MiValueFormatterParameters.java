/*
 * Exposes the minutes threshold that a value formatter reads as a parameter.
 */
package com.zalralix.widgets.formatters;

public interface MiValueFormatterParameters {

	int getMinutesThreshold();
}
