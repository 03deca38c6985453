/*
 * Textual widget contract that lets callers add and remove SWT modify listeners for text changes.
 */
package com.zalralix.widgets.events;

import com.zalralix.widgets.MiTextualWidget;

import org.eclipse.swt.events.ModifyListener;

public interface MiModifiableWidget extends MiTextualWidget {

	public void addModifyListener(ModifyListener l);

	public void removeModifyListener(ModifyListener l);

}
