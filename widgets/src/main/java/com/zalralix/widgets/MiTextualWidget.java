package com.zalralix.widgets;

/**
 * A widget with readable text on top of the pixel measurements.
 */
public interface MiTextualWidget extends MiZalralixWidget {

	// INFO: Must not return null or empty string
	public String getText();

}
