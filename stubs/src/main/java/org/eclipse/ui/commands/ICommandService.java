/*
 * Stand-in for the Eclipse workbench (org.eclipse.ui.commands.ICommandService).
 */
package org.eclipse.ui.commands;

import org.eclipse.core.commands.Command;

public interface ICommandService {

	/**
	 * The command with the id; it stays undefined until someone defines it.
	 */
	Command getCommand(String commandId);
}
