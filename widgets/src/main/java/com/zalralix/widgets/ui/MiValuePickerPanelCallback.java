/*
 * Calls a value-picker panel makes to its owner for keys, selection, typing, scrolling and
 * incoming data.
 */
package com.zalralix.widgets.ui;

public interface MiValuePickerPanelCallback {

	void onESCPressed(int defaultSelectedIndex);

	void advancedSearchInvoked();

	void dataReceived();

	void selectNext();

	void selectPrevious();

	void confirmSelection();

	void textModified(String text);

	void scroll(int numberOfLines);
}
