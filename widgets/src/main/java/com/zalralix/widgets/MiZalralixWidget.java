package com.zalralix.widgets;

/**
 * Adds pixel measurements for laying out widgets that contain text.
 */
public interface MiZalralixWidget extends MiWidget {

	/**
	 * 
	 * @return The distance in pixels from the top of the widget to the baseline of the text within the widget
	 */
	public int getBaseline();

	public int getNonTextWidth();

	public int getNonTextHeight();

}
