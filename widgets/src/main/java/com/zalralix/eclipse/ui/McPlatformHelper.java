package com.zalralix.eclipse.ui;

import com.zalralix.util.McText;
import com.zalralix.util.MiText;

import org.eclipse.jface.bindings.Trigger;
import org.eclipse.jface.bindings.TriggerSequence;
import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.bindings.keys.SWTKeySupport;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.keys.IBindingService;

/**
 * Key bindings of workbench commands, through the workbench's binding service.
 */
public final class McPlatformHelper {

	private McPlatformHelper() {
	}

	/** The formatted active key binding of the command, e.g. "Ctrl+F3"; undefined if there is none. */
	public static MiText getCommandBindingFormatted(final String commandId) {
		final IBindingService bindingService = getBindingService();
		final String binding = bindingService == null ? null : bindingService.getBestActiveBindingFormattedFor(commandId);
		return binding == null ? McText.undefined() : McText.text(binding);
	}

	/** True when the key event is an active key binding of the command. */
	public static boolean isCommandKeyPressed(final String commandId, final KeyEvent e) {
		final IBindingService bindingService = getBindingService();
		if (bindingService == null) {
			return false;
		}
		final KeyStroke keyStroke = SWTKeySupport.convertAcceleratorToKeyStroke(SWTKeySupport.convertEventToUnmodifiedAccelerator(e));
		for (final TriggerSequence binding : bindingService.getActiveBindingsFor(commandId)) {
			final Trigger[] triggers = binding.getTriggers();
			if (triggers.length == 1 && keyStroke.equals(triggers[0])) {
				return true;
			}
		}
		return false;
	}

	private static IBindingService getBindingService() {
		return PlatformUI.isWorkbenchRunning() ? PlatformUI.getWorkbench().getService(IBindingService.class) : null;
	}
}
