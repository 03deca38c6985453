/*
 * Receiver side: doNotify takes no arguments, so it carries no event data.
 */
package com.zalralix.widgets.ui.valuepicker;

public interface MiValuePickerNotifyListener {

	void doNotify();

}
