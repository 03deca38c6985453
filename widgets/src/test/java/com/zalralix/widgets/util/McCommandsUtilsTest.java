/*
 * Checks that McCommandsUtils.execute runs the handler of a workbench command found by id.
 * Commands that are undefined, have no handler or have a disabled handler are skipped without
 * error. An ExecutionException thrown by a handler comes out as an McError that keeps its message
 * and cause. Commands are defined through the workbench command service, with handlers that record
 * the id of each command they run in runs.
 */
package com.zalralix.widgets.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.CommandManager;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.junit.jupiter.api.Test;

import com.zalralix.util.errorhandling.McError;

/**
 * Running a workbench command by id through the workbench's command and handler services.
 */
class McCommandsUtilsTest {

	private final List<String> runs = new ArrayList<>();

	/** Defines the command in the workbench, as a plug-in contribution would, with the given handler. */
	private static Command define(final String id, final AbstractHandler handler) {
		// Makes sure a display exists on the test thread before the workbench services are asked
		// for.
		Display.getDefault();
		final Command command = PlatformUI.getWorkbench().getService(ICommandService.class).getCommand(id);
		// The command must be defined with some category to count as defined; the category comes
		// from a separate, fresh CommandManager.
		command.define(id, null, new CommandManager().getCategory("test"));
		command.setHandler(handler);
		return command;
	}

	private AbstractHandler recording(final boolean enabled) {
		return new AbstractHandler() {
			@Override
			public Object execute(final ExecutionEvent event) {
				// Recording the id taken from the event shows which command actually reached the
				// handler.
				runs.add(event.getCommand().getId());
				return null;
			}

			@Override
			public boolean isEnabled() {
				// A false value makes the command disabled, which execute must skip without
				// running it.
				return enabled;
			}
		};
	}

	@Test
	void executeRunsTheHandlerOfTheCommand() {
		define("com.zalralix.client.command.selectrecord", recording(true));

		McCommandsUtils.execute("com.zalralix.client.command.selectrecord");

		assertEquals(List.of("com.zalralix.client.command.selectrecord"), runs);
	}

	@Test
	void undefinedUnhandledAndDisabledCommandsAreSkippedSilently() {
		McCommandsUtils.execute("test.undefined");
		// A defined command with a null handler stands for the unhandled case.
		define("test.unhandled", null);
		McCommandsUtils.execute("test.unhandled");
		define("test.disabled", recording(false));
		McCommandsUtils.execute("test.disabled");

		assertEquals(List.of(), runs);
	}

	@Test
	void aFailingHandlerBecomesAnErrorWithItsMessageAndCause() {
		final IllegalStateException cause = new IllegalStateException("no record");
		define("test.failing", new AbstractHandler() {
			@Override
			public Object execute(final ExecutionEvent event) throws ExecutionException {
				throw new ExecutionException("select failed", cause);
			}
		});

		// The error carries the ExecutionException's message, and its cause is the handler's
		// original exception, not the ExecutionException itself.
		final McError error = assertThrows(McError.class, () -> McCommandsUtils.execute("test.failing"));

		assertEquals("select failed", error.getMessage());
		assertSame(cause, error.getCause());
	}
}
