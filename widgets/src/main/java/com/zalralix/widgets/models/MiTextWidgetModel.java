/*
 * Base contract of text-like widget models: a string GUI value with validity and emptiness checks,
 * links, caret tracking, a default alignment and an optional maximum length. It also carries an
 * optional secondary text field with its own alignment. A touched flag is set, read and cleared
 * through touch, wasTouched and untouch.
 */
package com.zalralix.widgets.models;

import com.zalralix.ui.style.MeTextJustification;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.listener.McSimpleChangeId;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.widgets.ui.link.McLink;

public interface MiTextWidgetModel extends MiBasicWidgetModel {
	/**
	 * Shared change id labelled for selecting text.
	 */
	public static final McSimpleChangeId SELECT_TEXT = new McSimpleChangeId("Select text");

	/* generic */
	boolean isValueValid();
	boolean isValueEmpty();

	/* shared */
	String getGuiValue(boolean displayLink, boolean allowSporadicWidget);
	void setGuiValue(String newValue);
	MiText getShadowTitle();
	void linkActivated();
	MiList<McLink> getLinks(boolean calc, boolean ignoreShowOnDemand);
	void updateCaretPosition(int caretPosition);
	int getFieldCaretPosition();
	MeTextJustification getDefaultTextAlignment();

	/* decorations */
	void setSecondaryField(MiTextWidgetModel secondaryField);
	MiOpt<MiTextWidgetModel> getSecondaryField();
	void setSecondaryFieldAlignment(int alignment);
	int getSecondaryFieldAlignment();

	/* textual */
	MiOpt<Integer> getMaxLength();
	boolean isLinkEnabled();

	void touch(); // mark the value has been touched
	boolean wasTouched(); // Return true if the value has been touched
	void untouch(); // Mark the value as un-touched

}
