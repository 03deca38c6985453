/*
 * Stand-in for the Eclipse workbench (org.eclipse.ui.handlers.IHandlerService).
 */
package org.eclipse.ui.handlers;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.swt.widgets.Event;

/**
 * Only createExecutionEvent of the workbench's handler service is offered here.
 */
public interface IHandlerService {

	ExecutionEvent createExecutionEvent(Command command, Event event);
}
