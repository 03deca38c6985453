/*
 * Watches a display's key events for modifier keys and forwards each press or release of one to
 * registered listeners. One scanner is kept in a static field, and the factories replace it when a
 * different display is requested. The constructor installs display-wide KeyDown and KeyUp filters,
 * plus a Dispose filter that removes the key filters once the display is disposed. Listeners are
 * called synchronously inside the filter, in the order they were added.
 */
package com.zalralix.widgets.util;

import com.zalralix.util.McWeakReference;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiWeakReference;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Special singleton class to monitor changes to the Display. It is used
 * by for example modifier keys.
 */
public final class McDisplayEventScanner {

	private static McDisplayEventScanner instance;

	/**
	 * Gets the <code>McDisplayEventScanner</code> instance for the specified
	 * display, creating a new one if needed.
	 *
	 * @return the default <code>McDisplayEventScanner</code> instance for the
	 *         specified display
	 */
	public static McDisplayEventScanner getInstance(Display display) {
		// A null display returns the current instance unchanged, which is null if none was created
		// yet; a new scanner is created only when the display differs from the one held.
		if (display != null && (instance == null || !instance.display.equals(display))) {
			instance = new McDisplayEventScanner(display);
		}
		return instance;
	}

	/**
	 * Gets the default <code>McDisplayEventScanner</code> instance.
	 *
	 * @return the default <code>McDisplayEventScanner</code> instance
	 */
	public static McDisplayEventScanner getInstance() {
		// Falls back to the default display when the calling thread has no current display.
		if (instance == null) {
			Display display = Display.getCurrent();
			if (display == null) {
				display = Display.getDefault();
			}
			instance = new McDisplayEventScanner(display);
		}
		return instance;
	}

	private final MiList<MiModifierKeyListener> modifierListeners;
	private final ModifierKeysFilter modifierKeysFilter;
	private final Display display;
	private MiWeakReference<McModifierKeyStatus> keyStateMask;
	/**
	 * Strong reference to the status while listeners run, which keeps the weakly referenced status
	 * in keyStateMask reachable until notification ends.
	 */
	private McModifierKeyStatus pendingStatus;

	private class ModifierKeysFilter implements Listener {
		@Override
		public void handleEvent(Event event) {
			// Only key codes equal to SHIFT, CONTROL, ALT or COMMAND get past here; pressing Shift
			// passes, while pressing a letter returns.
			if (!isKeyModifier(event.keyCode)) return;
			pendingStatus = new McModifierKeyStatus(event);
			keyStateMask = McWeakReference.create(pendingStatus);
			try {
				notifyModifierKeyStatusChanged();
			} finally {
				// Cleared in finally, so a listener that throws does not leave the status strongly
				// held.
				pendingStatus = null;
			}
		}
	}

	@SuppressWarnings("unused")
	private McDisplayEventScanner() {
		modifierListeners = null;
		display = null;
		modifierKeysFilter = null;
		keyStateMask = null;
	}

	private McDisplayEventScanner(Display currentDisplay) {
		this.display = currentDisplay;
		modifierListeners = McTypeSafe.createArrayList();

		modifierKeysFilter = new ModifierKeysFilter();
		display.addFilter(SWT.KeyDown, modifierKeysFilter);
		display.addFilter(SWT.KeyUp, modifierKeysFilter);

		display.addFilter(SWT.Dispose, new Listener() {
			@Override
			public void handleEvent(Event event) {
				// This filter sees Dispose events from any widget, so it acts only once the
				// display itself reports disposed.
				if (display != null && display.isDisposed()) {
					doDispose();
				}
			}

		});
	}

	/*
	* If display gets disposed, it removes the key filters from the display.
	*/
	private void doDispose() {
		display.removeFilter(SWT.KeyUp, modifierKeysFilter);
		display.removeFilter(SWT.KeyDown, modifierKeysFilter);
	}

	public void addModifierKeyListener(MiModifierKeyListener listener) {
		// There is no duplicate check: a listener added twice is notified twice per event.
		modifierListeners.add(listener);
	}

	public void removeModifierKeyListener(MiModifierKeyListener listener) {
		modifierListeners.removeTS(listener);
	}

	private static final int[] MODIFIER_KEYS = { SWT.SHIFT, SWT.CONTROL, SWT.ALT, SWT.COMMAND };

	private static final boolean isKeyModifier(int keyCode) {
		for (int x : MODIFIER_KEYS) {
			if (x == keyCode) {
				return true;
			}
		}
		return false;
	}

	private void notifyModifierKeyStatusChanged() {
		final MiOpt<McModifierKeyStatus> statusOpt = keyStateMask.get();
		// If the weak reference has already been cleared, there is no status to send.
		if (!statusOpt.isDefined()) {
			return;
		}
		final McModifierKeyStatus status = statusOpt.get();
		for (final MiModifierKeyListener listener : modifierListeners) {
			listener.modifierKeyStatusChanged(status);
		}
	}

	public final Display getDisplay() {
		return display;
	}

}
