/*
 * Checks that the display event scanner reports the modifier state after each modifier key press
 * or release to its listeners, ignores other keys, and stops reporting to a removed listener. Keys
 * are simulated by notifying key events on a shell. Each test's listener records every state mask
 * it is given, so the masks list is the sequence of reported states.
 */
package com.zalralix.widgets.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Modifier key presses and releases anywhere on the display reach the modifier key listeners.
 */
class McDisplayEventScannerTest {

	private Shell shell;
	private final List<Integer> masks = new ArrayList<>();
	private final MiModifierKeyListener listener = status -> masks.add(status.getCurrentStateMask());

	@BeforeEach
	void listen() {
		shell = new Shell(Display.getDefault());
		McDisplayEventScanner.getInstance().addModifierKeyListener(listener);
	}

	@AfterEach
	void stopListening() {
		McDisplayEventScanner.getInstance().removeModifierKeyListener(listener);
		shell.dispose();
	}

	/** A key event as the display delivers it to a widget, passing the display's filters. */
	private void key(final int type, final int keyCode, final int stateMask) {
		final Event event = new Event();
		event.keyCode = keyCode;
		event.stateMask = stateMask;
		// The event's stateMask is the modifier state before the key; the reported mask adds a
		// pressed modifier or removes a released one, so a KeyUp of CONTROL with mask CONTROL
		// reports 0.
		shell.notifyListeners(type, event);
	}

	@Test
	void pressingAndReleasingCtrlReportsTheNewModifierState() {
		key(SWT.KeyDown, SWT.CONTROL, 0);
		key(SWT.KeyUp, SWT.CONTROL, SWT.CONTROL);

		assertEquals(List.of(SWT.CONTROL, 0), masks);
	}

	@Test
	void otherKeysAreIgnoredAndModifiersCombine() {
		key(SWT.KeyDown, SWT.SHIFT, 0);
		// A letter is not a modifier, so no mask is recorded for it.
		key(SWT.KeyDown, 'a', SWT.SHIFT);
		key(SWT.KeyDown, SWT.ALT, SWT.SHIFT);
		// Releasing SHIFT from SHIFT | ALT leaves ALT, the last recorded mask.
		key(SWT.KeyUp, SWT.SHIFT, SWT.SHIFT | SWT.ALT);

		assertEquals(List.of(SWT.SHIFT, SWT.SHIFT | SWT.ALT, SWT.ALT), masks);
	}

	@Test
	void aRemovedListenerHearsNothingAndTheScannerIsPerDisplay() {
		McDisplayEventScanner.getInstance().removeModifierKeyListener(listener);

		key(SWT.KeyDown, SWT.CONTROL, 0);

		assertEquals(List.of(), masks);
		// The no-argument getInstance returns the same scanner as the one for the default display.
		assertSame(McDisplayEventScanner.getInstance(), McDisplayEventScanner.getInstance(Display.getDefault()));
	}
}
