/*
 * Paints a tab item toolbar composite with the supplied GC.
 */
package com.zalralix.widgets.tabs;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Composite;

public interface ITabItemToolbarRenderer {

	void paint(GC gc, Composite toolbar);
}
