package com.zalralix.widgets.models;

/**
 * Text widget model that can have a picker attached, opened through doAdvancedSearch.
 */
public interface MiPickerModel extends MiTextWidgetModel {

	/**
	 * This method handles command for widget that can have attached picker
	 *
	 * @param displayAs
	 * 			If <code>true</code> "Display As" flowform should be opened based on current selection
	 * 			if <code>false</code> picker flowform should be open based on current selection
	 */
	void doAdvancedSearch(final boolean displayAs);

}
