/*
 * Holds the single manager instance, created on the first getInstance call, with the current theme
 * and a list of change listeners. The theme stays null until setCurrentTheme is called.
 * propertyChange ignores its arguments and tells each listener, in the order added, that something
 * changed.
 */
package com.zalralix.widgets.tabs.theme;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.RGB;

public class McTabsThemeManager implements MiTabsThemeManager {

    private static McTabsThemeManager instance = null;

    private final List<MiChangeListener> changeListeners = new ArrayList<MiChangeListener>();
    private MiTabsTheme currentTheme;

    private McTabsThemeManager() {

    }

    public static McTabsThemeManager getInstance() {
        if ( instance == null ) {
            instance = new McTabsThemeManager();
        }
        return instance;
    }

    public void addChangeListener(MiChangeListener listener) {
        // Null is skipped; the same listener may be added twice and is then notified twice.
        if ( listener != null ) {
            changeListeners.add(listener);
        }
    }

    public void removeChangeListener(MiChangeListener listener) {
        if ( listener != null ) {
            // Only one occurrence is removed per call.
            if ( changeListeners.contains(listener) ) {
                changeListeners.remove(listener);
            }
        }
    }

    @Override
    public void propertyChange(String property, RGB oldValue, RGB newValue) {
        for (MiChangeListener listener : changeListeners) {
            listener.propertyChange();
        }
    }

	@Override
	public MiTabsTheme getCurrentTheme() {
		return currentTheme;
	}

	@Override
	public void setCurrentTheme(MiTabsTheme theme) {
		currentTheme = theme;
	}


}
