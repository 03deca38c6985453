/*
 * Combo box text model whose items are selected by index.
 */
package com.zalralix.widgets.models;

public interface MiComboBoxWidgetModel extends MiTextWidgetModel {
	void setSelectedItem(int selected);
	int getSelectedItem();
	String[] getItems();
	void prepareItems();
}
