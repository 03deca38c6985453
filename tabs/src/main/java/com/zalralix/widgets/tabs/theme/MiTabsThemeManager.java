/*
 * Declares a theme manager that holds the current theme and accepts colour property changes, plus
 * a no-argument listener type for being told of them.
 */
package com.zalralix.widgets.tabs.theme;

import org.eclipse.swt.graphics.RGB;

public interface MiTabsThemeManager {

	public static interface MiChangeListener {
		public void propertyChange();
	}

	public void propertyChange(String property, RGB oldValue, RGB newValue);
	public MiTabsTheme getCurrentTheme();
	public void setCurrentTheme(MiTabsTheme theme);

}
