/*
 * A picker column whose reported width never drops below 200: setWidth(150) gives 200 and
 * setWidth(350) gives 350, and it reports 200 until a width is set.
 */
package com.zalralix.widgets.models.combo;

import com.zalralix.util.McText;

public class McFilterPanePickerColumnModelAdapter extends McComboPickerColumnModelAdapter {

	private static final int DEFAULT_MIN_WIDTH = 200;
	private int width;

	public McFilterPanePickerColumnModelAdapter() {
		super(McText.undefined());
	}

	@Override
	public int getWidth() {
		return Math.max(width, DEFAULT_MIN_WIDTH);
	}

	public void setWidth(final int width) {
		this.width = width;
	}

}
