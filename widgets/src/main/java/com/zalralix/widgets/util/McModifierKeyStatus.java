/*
 * Derives the modifier mask as it stands once a key event has been applied: on a key press the key
 * code is ORed into the event's state mask, and on any other event type those bits are cleared.
 */
package com.zalralix.widgets.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;

public final  class McModifierKeyStatus {
	private final Event event;
	private final int currentStateMask;

	public McModifierKeyStatus(final Event theEvent) {
		this.event = theEvent;
		final boolean keyDown = theEvent.type == SWT.KeyDown;
		if (keyDown) {
			this.currentStateMask = theEvent.stateMask | theEvent.keyCode;
		}
		else {
			this.currentStateMask = theEvent.stateMask & (~theEvent.keyCode);
		}
	}

	public int getCurrentStateMask() {
		return this.currentStateMask;
	}

	public Event getEvent() {
		return this.event;
	}

}
