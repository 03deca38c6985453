package com.zalralix.widgets.tooltip;

import org.eclipse.jface.window.DefaultToolTip;
import org.eclipse.swt.widgets.Control;

/**
 * Text hover tooltip used instead of the native one. Owners keep it deactivated and activate it
 * only after setting a non-empty text.
 */
public class McDefaultToolTip extends DefaultToolTip {

	public McDefaultToolTip(Control control) {
		super(control);
	}
}
