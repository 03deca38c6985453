/*
 * Callback that can veto selecting the tab at an index.
 */
package com.zalralix.widgets.tabs;

public interface SelectionValidator {

	boolean isValid(int index);

}
