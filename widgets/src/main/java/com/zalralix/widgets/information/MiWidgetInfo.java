package com.zalralix.widgets.information;

/**
 * Pixel measurements for one kind of widget. Implementations may keep a prototype widget alive,
 * which dispose() releases.
 */
public interface MiWidgetInfo {
	/**
	 *
	 * @return height of a one-line version of the widget
	 */
	int getHeight();

	/**
	 *
	 * @return height if the widget was constrained to use at most <code>width</code> pixels
	 */
	int getHeight(int width);

	int getWidth(int width);

	/**
	 *
	 * @param charCount
	 *            The number of typical characters in the text to be written into this widget (note that we might only have a
	 *            maxCharCount rather than charCount).
	 * @return the best reasonable width for this text-widget if we write <code>charCount</code> characters in this widget. Note that
	 *         we here still do not have a precise font height.
	 */
	int getAverageWidth(int charCount);

	/**
	 *
	 * @return best reasonable width for this widget
	 */
	int getWidth();

	/**
	 *
	 * @return best reasonable width for this widget if we enter <code>text</code> into the widget
	 */
	int getWidth(String text);

	/**
	 *
	 * @return baseline (distance from top to text baseline) for a one-line version of the widget
	 */
	int getBaseline();

	void dispose();
}
