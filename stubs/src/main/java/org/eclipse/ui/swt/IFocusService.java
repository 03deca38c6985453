/*
 * Stand-in for the Eclipse workbench (org.eclipse.ui.swt.IFocusService): keeps the controls whose
 * focus the workbench tracks, with their ids.
 */
package org.eclipse.ui.swt;

import org.eclipse.swt.widgets.Control;

public interface IFocusService {

	void addFocusTracker(Control control, String controlId);

	void removeFocusTracker(Control control);
}
