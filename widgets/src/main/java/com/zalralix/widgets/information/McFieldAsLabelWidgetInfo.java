package com.zalralix.widgets.information;

import com.zalralix.util.errorhandling.McError;

/**
 * A delegating facade for an MiWidgetInfo that can give widget info for both labels and fields on a
 * zalralix field. It will get sizes from a widget info for labels and width etc from a widget info for fields.
 *
 */

public class McFieldAsLabelWidgetInfo implements MiWidgetInfo {

	private final MiWidgetInfo labelWidgetInfo;
	private final MiWidgetInfo fieldWidgetInfo;

	public McFieldAsLabelWidgetInfo(MiWidgetInfo labelWidgetInfo, MiWidgetInfo fieldWidgetInfo) {
		this.labelWidgetInfo = labelWidgetInfo;
		this.fieldWidgetInfo = fieldWidgetInfo;
	}

	@Override
	public int getHeight() {
		return labelWidgetInfo.getHeight();
	}

	@Override
	public int getHeight(int numberOfLines) {
		return labelWidgetInfo.getHeight(numberOfLines);
	}

	@Override
	public int getWidth(int numberOfCharacters) {
		return fieldWidgetInfo.getWidth(numberOfCharacters);
	}

	@Override
	public int getAverageWidth(int numberOfCharacters) {
		return fieldWidgetInfo.getAverageWidth(numberOfCharacters);
	}

	@Override
	public int getWidth() {
		return fieldWidgetInfo.getWidth();
	}

	/**
	 * Measuring arbitrary text is not supported here, even if either delegate could measure it;
	 * callers must use the character-count widths.
	 */
	@Override
	public int getWidth(String content) {
		throw McError.createNotSupported();
	}

	@Override
	public int getBaseline() {
		return labelWidgetInfo.getBaseline();
	}

	/**
	 * Disposes both delegates, so this facade owns them; neither should be disposed again by
	 * another holder.
	 */
	@Override
	public void dispose() {
		labelWidgetInfo.dispose();
		fieldWidgetInfo.dispose();
	}
}
