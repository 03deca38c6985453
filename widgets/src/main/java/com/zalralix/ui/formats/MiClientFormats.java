package com.zalralix.ui.formats;

import org.eclipse.jface.util.IPropertyChangeListener;

/**
 * The user's display formats for dates, times and numbers. A PropertyChangeEvent is fired to the
 * listeners whenever one of them changes, so widgets can reformat their values.
 */
public interface MiClientFormats {

	void addPropertyChangeListener(IPropertyChangeListener listener);

	void removePropertyChangeListener(IPropertyChangeListener listener);
}
