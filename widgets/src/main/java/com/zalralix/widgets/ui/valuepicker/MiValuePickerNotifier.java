/*
 * Registration of notify listeners, plus a method that fires a notification to them.
 */
package com.zalralix.widgets.ui.valuepicker;

public interface MiValuePickerNotifier {

	void addValuePickerNotifyListener(MiValuePickerNotifyListener listener);

	void removeValuePickerNotifyListener(MiValuePickerNotifyListener listener);

	void notifyValuePickerListeners();

}
