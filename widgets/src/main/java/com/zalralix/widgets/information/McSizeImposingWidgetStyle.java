/*
 * Wraps a widget style so that only its size-affecting attributes take part in equality and
 * hashing: font name, font height, bold, italic, underline and multiline row height. Each getter
 * reads straight through to the wrapped style, and equals and hashCode are built from those same
 * six values. Two styles that agree on these six compare equal even if they differ in anything
 * else. McWidgetInfoMap uses this in its cache key, so widgets whose styles match on these
 * attributes share one cached measurement.
 */
package com.zalralix.widgets.information;

import com.zalralix.ui.style.MiWidgetStyle;
import com.zalralix.util.MiOpt;

public class McSizeImposingWidgetStyle implements MiSizeImposingWidgetStyle {

	private final MiWidgetStyle widgetStyle;

	public McSizeImposingWidgetStyle(MiWidgetStyle widgetStyle) {
		super();
		this.widgetStyle = widgetStyle;
	}

	/**
	 * Each option is hashed as a whole; the null checks only cover a getter that returns no option
	 * object at all.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((widgetStyle.getFontHeight() == null) ? 0 : widgetStyle.getFontHeight().hashCode());
		result = prime * result + ((widgetStyle.getFontName() == null) ? 0 : widgetStyle.getFontName().hashCode());
		result = prime * result + ((widgetStyle.isBold() == null) ? 0 : widgetStyle.isBold().hashCode());
		result = prime * result + ((widgetStyle.isItalic() == null) ? 0 : widgetStyle.isItalic().hashCode());
		result = prime * result + ((widgetStyle.isUnderline() == null) ? 0 : widgetStyle.isUnderline().hashCode());
		result = prime * result + ((widgetStyle.getMultilineRowHeight() == null) ? 0 : widgetStyle.getMultilineRowHeight().hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		// Any MiSizeImposingWidgetStyle implementation can compare equal, not only this class.
		if (!(obj instanceof MiSizeImposingWidgetStyle)) {
			return false;
		}
		MiSizeImposingWidgetStyle r = (MiSizeImposingWidgetStyle) obj;
		// For every attribute, presence is compared first and then the option values, so an empty
		// option never equals a defined one.
		if (getFontName().isNone() != r.getFontName().isNone()) {
			return false;
		}
		if (!getFontName().equals(r.getFontName())) {
			return false;
		}
		if (getFontHeight().isNone() != r.getFontHeight().isNone()) {
			return false;
		}
		if (!getFontHeight().equals(r.getFontHeight())) {
			return false;
		}
		if (isBold().isNone() != r.isBold().isNone()) {
			return false;
		}
		if (!isBold().equals(r.isBold())) {
			return false;
		}
		if (isItalic().isNone() != r.isItalic().isNone()) {
			return false;
		}
		if (!isItalic().equals(r.isItalic())) {
			return false;
		}
		if (isUnderline().isNone() != r.isUnderline().isNone()) {
			return false;
		}
		if (!isUnderline().equals(r.isUnderline())) {
			return false;
		}
		// getHeight is the multiline row height, not the font height.
		if (getHeight().isNone() != r.getHeight().isNone()) {
			return false;
		}
		if (!getHeight().equals(r.getHeight())) {
			return false;
		}
		return true;
	}

	@Override
	public MiWidgetStyle getWidgetStyle() {
		return this.widgetStyle;
	}

	@Override
	public MiOpt<Integer> getFontHeight() {
		return this.widgetStyle.getFontHeight();
	}

	@Override
	public MiOpt<String> getFontName() {
		return this.widgetStyle.getFontName();
	}

	@Override
	public MiOpt<Boolean> isBold() {
		return this.widgetStyle.isBold();
	}

	@Override
	public MiOpt<Boolean> isItalic() {
		return this.widgetStyle.isItalic();
	}

	@Override
	public MiOpt<Boolean> isUnderline() {
		return this.widgetStyle.isUnderline();
	}

	@Override
	public MiOpt<Integer> getHeight() {
		return this.widgetStyle.getMultilineRowHeight();
	}
}
