/*
 * Runs a workbench command by id through the command and handler services, with enablement and
 * handler checks.
 */
package com.zalralix.widgets.util;

import com.zalralix.util.errorhandling.McError;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.NotEnabledException;
import org.eclipse.core.commands.NotHandledException;
import org.eclipse.core.commands.common.NotDefinedException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;

public class McCommandsUtils {
	public static void execute(final String commandId) {
		final ICommandService commandService = PlatformUI.getWorkbench().getService(
				ICommandService.class);
		final Command cmd = commandService.getCommand(commandId);
		// Undefined ids are skipped silently; executeWithChecks then verifies definition,
		// enablement and an active handler.
		if (cmd.isDefined()) {
			IHandlerService hSrv = PlatformUI.getWorkbench().getService(IHandlerService.class);
			ExecutionEvent event = hSrv.createExecutionEvent(cmd, null);
			try {
				cmd.executeWithChecks(event);
			}
			catch (ExecutionException ev) {
				// Only handler execution failures propagate, wrapped as McError with their message
				// and cause; not defined, not enabled and not handled outcomes are ignored, so the
				// call then does nothing.
				throw McError.create(ev.getMessage(), ev.getCause());
			}
			catch (final NotDefinedException ev) {
				// Ignore
			}
			catch (final NotEnabledException e) {
				// Ignore
			}
			catch (final NotHandledException e) {
				// Ignore
			}
		}
	}
}
