/*
 * A TypedEvent for PTabFolderListener callbacks, carrying a public item widget and a doit flag.
 */
package com.zalralix.widgets.tabs;

import org.eclipse.swt.events.TypedEvent;
import org.eclipse.swt.widgets.Widget;

public class PTabFolderEvent extends TypedEvent {

	private static final long serialVersionUID = 4089726968913127257L;
	public transient Widget item;
	public boolean doit;

	/**
	 * TypedEvent(Object) sets only the source, so widget is assigned here as well.
	 */
	PTabFolderEvent(Widget widget) {
		super(widget);
		this.widget = widget;
	}
	@Override
	public String toString() {
		return "PTabFolderEvent"; //$NON-NLS-1$
	}

}
