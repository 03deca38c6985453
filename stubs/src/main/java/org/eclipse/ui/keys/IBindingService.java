/*
 * Stand-in for the Eclipse workbench (org.eclipse.ui.keys.IBindingService): the active key
 * bindings of commands.
 */
package org.eclipse.ui.keys;

import org.eclipse.jface.bindings.TriggerSequence;

public interface IBindingService {

	/**
	 * The best active binding of the command formatted for display, e.g. "Ctrl+F3"; null if none.
	 */
	String getBestActiveBindingFormattedFor(String commandId);

	TriggerSequence[] getActiveBindingsFor(String commandId);
}
