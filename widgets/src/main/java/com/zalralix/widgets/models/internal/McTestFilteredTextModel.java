/*
 * A text test model that removes line-separator characters from its text, both when reading it and
 * when setting it.
 */
package com.zalralix.widgets.models.internal;

import com.zalralix.api.data.type.MiDataType;
import com.zalralix.widgets.values.MiGuiValue;

public class McTestFilteredTextModel<S extends MiGuiValue<T>, T> extends McTestTextModel<S, T> {

	/**
	 * A character class built from the system line separator, so each character is removed on its
	 * own; with "\r\n", both CR and LF are stripped wherever they occur.
	 */
	private final static String LineDelimiterRegex = "[" + System.getProperty("line.separator") + "]";

	public McTestFilteredTextModel(MiDataType type, S initialValue, boolean mandatory, boolean closed, boolean isLink) {
		super(type, initialValue, mandatory, closed, isLink, (Runnable) null);
	}

	@Override
	public String getGuiValue(boolean useFormatting, boolean isEditMode) {
		String dirty = super.getGuiValue(useFormatting, isEditMode);
		return dirty.replaceAll(LineDelimiterRegex, "");
	}

	@Override
	public void setGuiValue(String value) {
		String woNewLines = value.replaceAll(LineDelimiterRegex, "");
		super.setGuiValue(woNewLines);
		// Fires an extra valueChanged(true) only if something was stripped; for example, "a\nb"
		// becomes "ab" on a "\n" system, and since 3 > 2, the event fires.
		if (value.length() > woNewLines.length()) {
			valueChanged(true);
		}
	}

}
