/*
 * Provides a text-style widget with a drop-down popup Shell that is built each time it opens and
 * disposed each time it closes, with the content control, layout, border, position and confirm
 * action supplied by subclasses. Keys (Alt+Down toggles, Esc closes), Tab traversal, focus changes
 * and parent-shell moves all flow through handleEvent or the inner shell listener into
 * setPopupVisible, which runs open or close synchronously on the display thread. openPopup builds,
 * positions and shows the shell, notifies show/hide listeners and then installs listeners that
 * close it when the parent shell deactivates or is restored. closePopup marks the popup as closing
 * at once but disposes it later through asyncExec. The isPopupOpening and isPopupClosing flags
 * cover these gaps so focus and visibility checks give the right answer while the popup is
 * changing state.
 */
package com.zalralix.widgets.ui;

import com.zalralix.ui.style.MiWidgetStyle;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.widgets.models.MiPickerModel;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.ShellListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

public abstract class McAbstractPickerWidget<T extends MiPickerModel, X extends Control>
		extends McTextWidget<T>
		implements Listener {
	protected Shell popup;
	protected X popupContent;

	/**
	 * A borderless, always-on-top shell that does not take focus, so the text widget keeps
	 * keyboard focus while the popup is shown.
	 */
	private static final int SHELL_STYLE = SWT.NO_FOCUS | SWT.ON_TOP | SWT.NO_TRIM;
	private final MiList<MiShowHideDropDownListener> showHideListeners = McTypeSafe.createArrayList();
	private final McShellListener shellListener;
	/**
	 * Stays true while the popup is shown or opening, even if SWT moves focus away, so the widget
	 * still draws as focused.
	 */
	private boolean isFocused = false;
	private final Listener popupHideShellListener;
	/**
	 * Set at the start of closePopup and cleared by its deferred runnable or by createPopup; while
	 * set, isPopupVisible returns false.
	 */
	private boolean isPopupClosing;
	/**
	 * True only inside openPopup, so focus changes caused by opening the shell are not treated as
	 * focus loss.
	 */
	private boolean isPopupOpening;

	/**
	 * Attached to the parent shell in processFocusIn. The popup is positioned only once in
	 * updatePopup, so moving, resizing, minimizing or restoring the parent closes it instead of
	 * leaving it out of place.
	 */
	private class McShellListener implements ShellListener, ControlListener {

		@Override
		public void shellActivated(final ShellEvent e) {
		}

		@Override
		public void shellClosed(final ShellEvent e) {
			handleShellEvent();
		}

		@Override
		public void shellDeactivated(final ShellEvent e) {
		}

		@Override
		public void shellDeiconified(final ShellEvent e) {
			McAbstractPickerWidget.this.setPopupVisible(false);
		}

		@Override
		public void shellIconified(final ShellEvent e) {
			McAbstractPickerWidget.this.setPopupVisible(false);
		}

		@Override
		public void controlMoved(final ControlEvent e) {
			McAbstractPickerWidget.this.setPopupVisible(false);
		}

		@Override
		public void controlResized(final ControlEvent e) {
			McAbstractPickerWidget.this.setPopupVisible(false);
		}

		private void handleShellEvent() {
			// On macOS a parent shell close event leaves the popup alone; on other systems it
			// closes it.
			if (!"macosx".equals(Platform.getOS())) { //$NON-NLS-1$
				McAbstractPickerWidget.this.setPopupVisible(false);
			}
		}
	}

	protected McAbstractPickerWidget(final Composite parent, final T pickerWidgetModel, final MiWidgetStyle defaultStyle) {
		super(parent, SWT.NONE, pickerWidgetModel, defaultStyle);

		final GridLayout gridLayout = new GridLayout();
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.numColumns = 1;
		setLayout(gridLayout);

		shellListener = new McShellListener();
		hookControl();

		// Installed on the parent shell and the popup only while the popup is open (see
		// setPopupHideListeners), so it closes the popup when either shell loses activation or the
		// parent is restored.
		popupHideShellListener = new Listener() {
			@Override
			public void handleEvent(final Event event) {
				switch (event.type) {
				case SWT.Deactivate:
					// On GTK the parent's Deactivate from the popup's own activation arrives after
					// opening, with the popup already the active shell: it leaves the popup open.
					if (event.widget != popup && event.display.getActiveShell() == popup) break;
					//$FALL-THROUGH$
				case SWT.Deiconify:
					// Deiconify, and any Deactivate not caught by the GTK case above, close the
					// popup through the deferred close path.
					closePopup();
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * Routes key, traversal, focus, modify and move events of the widget to handleEvent. On
	 * disposal, the widget stops listening to the parent shell and disposes the popup content
	 * before its shell, then clears both fields.
	 */
	void hookControl() {
		addListener(SWT.KeyDown, this);
		addListener(SWT.Traverse, this);
		addListener(SWT.FocusIn, this);
		addListener(SWT.FocusOut, this);
		addListener(SWT.Modify, this);
		addListener(SWT.Move, this);
		addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(final DisposeEvent e) {
				McAbstractPickerWidget.this.removeListener(SWT.KeyDown, this);
				McAbstractPickerWidget.this.removeListener(SWT.Traverse, this);
				McAbstractPickerWidget.this.removeListener(SWT.FocusIn, this);
				McAbstractPickerWidget.this.removeListener(SWT.FocusOut, this);
				McAbstractPickerWidget.this.removeListener(SWT.Modify, this);
				McAbstractPickerWidget.this.removeListener(SWT.Move, this);
				setPopupHideListeners(false);
				getShell().removeShellListener(shellListener);
				getShell().removeControlListener(shellListener);
				if (popupContent != null && !popupContent.isDisposed()) {
					popupContent.dispose();
				}
				if (popup != null && !popup.isDisposed()) {
					popup.dispose();
				}
				popup = null;
				popupContent = null;
			}
		});
	}

	@Override
	public void handleEvent(final Event event) {
		// Events already vetoed by another listener are ignored.
		if (!event.doit) return;
		// Tabbing away closes the popup so it does not stay open after focus leaves the widget.
		if (event.type == SWT.Traverse
				&& ((event.detail == SWT.TRAVERSE_TAB_NEXT) || (event.detail == SWT.TRAVERSE_TAB_PREVIOUS))) {
			setPopupVisible(false);
		}

		if (event.type == SWT.KeyDown) {
			processKeyboardEvent(event);

		} else if (popup == event.widget) {
			// Events whose source is the popup shell go to popupEvent; focus events count only
			// when the widget itself is the source.
			popupEvent(event);

		} else if (this == event.widget) {

			switch (event.type) {
			case SWT.FocusIn:
				processFocusIn();
				isFocused = true;
				redraw();
				break;
			case SWT.FocusOut:
				focusLost();
				redraw();
				break;
			default:
				break;
			}
		}

	}

	private void processKeyboardEvent(final Event event) {

		// While the model is closed or waiting, Esc and Alt+Down do nothing.
		if (getModel().isClosed() || getModel().isWaiting()) return;

		if (event.keyCode == SWT.ESC) {
			setPopupVisible(false);
		}
		// The state mask must be exactly ALT, so Alt+Shift+Down does not toggle the popup.
		if (event.keyCode == SWT.ARROW_DOWN
				&& event.stateMask == SWT.ALT) {
			requestOpenPopupFromKeyboard();
		}
	}

	protected void requestOpenPopupFromKeyboard() {
		setPopupVisible(!isPopupVisible());
	}

	private void focusLost() {
		// Focus moving into the popup while it is shown or opening does not count as a loss; only
		// a real loss releases the button.
		isFocused = isPopupVisible() || isPopupOpening;
		if (!isFocused) {
			setButtonReleased();
		}
	}

	@Override
	public boolean isFocused() {
		return isFocused;
	}

	@Override
	public synchronized void addShowHideDropDownListener(final MiShowHideDropDownListener showHideDropDownListener) {
		showHideListeners.add(showHideDropDownListener);
	}

	@Override
	public void removeShowHideDropDownListener(final MiShowHideDropDownListener l) {
		showHideListeners.removeTS(l);
	}

	/**
	 * Listeners are told in the order they were added; the popup dispose listener reports false.
	 */
	protected void firePopupEvent(final boolean visible) {
		for (final MiShowHideDropDownListener showHideDropDownListener : showHideListeners) {
			showHideDropDownListener.popupVisible(visible);
		}
	}

	protected int getPopupShellStyle() {
		return SHELL_STYLE;
	}

	protected Layout getPopupPanelLayout() {
		return new FillLayout();
	}

	/**
	 * If a close is still pending, the old popup is disposed here, and clearing the flag makes the
	 * queued close runnable skip its own dispose, so it cannot destroy the popup created next.
	 */
	protected void createPopup() {
		if (isPopupClosing) {
			if (popup != null) {
				popup.dispose();
			}
			isPopupClosing = false;
		}
		popup = new Shell(getShell(), getPopupShellStyle());
		setPopupLayout();
		// setPopupLayout must have set popupContent by this point, because it is used right away
		// to attach the border painter.
		getPopupContent()
				.addPaintListener(new PaintListener() {
					@Override
					public void paintControl(final PaintEvent e) {
						paintBorder(e.gc);
					}
				});
		popup.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(final PaintEvent e) {
				paintBorder(e.gc);
			}
		});
		// All teardown happens on dispose, so listeners are told and the button is released
		// whichever path disposes the shell: closePopup, createPopup or widget disposal.
		popup.addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(final DisposeEvent e) {
				firePopupEvent(false);
				setButtonReleased();
				updateBorder();
				afterClosePopup();
				setPopupHideListeners(false);
			}
		});
		popup.addKeyListener(new KeyAdapter() {

			@Override
			public void keyPressed(final KeyEvent e) {
				// Enter pressed while the popup has key input confirms the current selection.
				if (e.character == SWT.CR) {
					confirmSelection();
				}
			}

		});

	}

	abstract protected void confirmSelection();

	abstract protected void paintBorder(GC gc);

	abstract protected void setPopupLayout();

	abstract protected X createPopupContent(Composite parent);

	protected Composite createHeader(final Composite parent) {
		return null;
	}

	protected Composite createFooter(final Composite parent) {
		return null;
	}

	public boolean isPopupVisible() {
		// A popup that is still on screen but has a close pending counts as hidden, so a reopen is
		// not blocked by it.
		if ((popup != null) && (!popup.isDisposed()) && popup.isVisible() && !isPopupClosing()) {
			return true;
		}

		return false;
	}

	protected void requestOpenPopup() {
		openPopup();
	}

	/**
	 * Ignored when already visible or while the model is waiting. pack comes before updatePopup so
	 * the size is known when placing it, and the hide listeners are added only after open so the
	 * popup's own activation cannot close it right away.
	 */
	public void openPopup() {
		if (isPopupVisible()) return;
		if (getModel().isWaiting()) return;
		isPopupOpening = true;
		createPopup();
		beforeOpenPopup();
		popup.pack();
		popupContent.addListener(SWT.Selection, this);

		updatePopup();

		firePopupEvent(true);

		popup.setActive();
		popup.open();

		setButtonPressed();

		updateBorder();

		afterOpenPopup();

		setPopupHideListeners(true);
		isPopupOpening = false;
	}

	/**
	 * Adding requires a live popup. Removing also runs after the popup is gone, from its dispose
	 * listener and from widget disposal, so the popup side is guarded.
	 */
	void setPopupHideListeners(final boolean set) {
		final Shell shell = getShell();
		if (set) {
			shell.addListener(SWT.Deactivate, popupHideShellListener);
			shell.addListener(SWT.Deiconify, popupHideShellListener);
			popup.addListener(SWT.Deactivate, popupHideShellListener);
			popup.addListener(SWT.Close, popupHideShellListener);
		} else {
			shell.removeListener(SWT.Deactivate, popupHideShellListener);
			shell.removeListener(SWT.Deiconify, popupHideShellListener);
			if (popup != null && !popup.isDisposed()) {
				popup.removeListener(SWT.Deactivate, popupHideShellListener);
				popup.removeListener(SWT.Close, popupHideShellListener);
			}
		}
	}

	public void closePopup() {
		closePopup(false);
	}

	/**
	 * The hide listeners are removed at once, but disposal waits for the event loop. The runnable
	 * does nothing if createPopup has since cleared the flag, the widget is disposed or the
	 * content is gone; when focus is not back afterwards, focusLost finds no popup and clears
	 * isFocused.
	 */
	public void closePopup(final boolean restoreFocus) {
		isPopupClosing = true; // prevents isPopupVisible() and focusLost()
		final Display d = getDisplay();
		d.asyncExec(new Runnable() {

			@Override
			public void run() {
				if (isPopupClosing && !isDisposed()
						&& popupContent != null && !popupContent.isDisposed()) {
					beforeClosePopup();
					if (popup != null) {
						popup.dispose();
						popupContent = null;
						popup = null;
					}
					if (restoreFocus) setFocus();
					if (!isFocusControl()) focusLost();
				}
				isPopupClosing = false;
			}
		});
		setPopupHideListeners(false);
	}

	protected void beforeOpenPopup() {
	}

	protected void afterOpenPopup() {
	}

	protected void beforeClosePopup() {
	}

	protected void afterClosePopup() {
	}

	/**
	 * syncExec runs the change on the display thread and blocks a calling thread until it
	 * finishes; called from that thread, it runs at once. Closing still finishes later through
	 * closePopup's asyncExec.
	 */
	public void setPopupVisible(final boolean visible) {
		final Display d = getDisplay();
		d.syncExec(new Runnable() {
			@Override
			public void run() {
				if (visible) {
					requestOpenPopup();
				} else {
					closePopup();
				}
			}
		});
	}

	protected void setButtonPressed() {
	}

	protected void setButtonReleased() {
	}

	protected void updatePopup() {
		// Only the location is set here; the size comes from the pack done in openPopup.
		popup.setLocation(getPopupLocation());
	}

	abstract protected Point getPopupLocation();

	public Shell getPopup() {
		return popup;
	}

	public X getPopupContent() {
		return popupContent;
	}

	/**
	 * Removing before adding keeps repeated focus-ins from registering the shell listener more
	 * than once.
	 */
	private void processFocusIn() {
		if (isDisposed()) return;
		updateBorder();
		final Shell shell = getShell();
		shell.removeShellListener(shellListener);
		shell.removeControlListener(shellListener);
		shell.addShellListener(shellListener);
		shell.addControlListener(shellListener);
	}

	protected void popupEvent(final Event event) {
		switch (event.type) {
		case SWT.Close:
			// Vetoing the shell's own close lets the deferred close path dispose it, so the
			// teardown listeners and focus handling still run.
			event.doit = false;
			setPopupVisible(false);
			setFocus();
			break;
		case SWT.Deactivate:
			setPopupVisible(false);
			setFocus();
			break;
		default:
			break;
		}
	}

	@Override
	public void setVisible(final boolean visible) {
		super.setVisible(visible);
		if (isDisposed()) return;
		if (!visible) {
			// Hiding the widget also closes its popup so the popup does not stay on screen alone.
			setPopupVisible(false);
		}
	}

	@Override
	public boolean setFocus() {
		// While the widget counts as focused, this returns false without moving focus, unless a
		// close is pending, in which case focus can be taken back.
		if ((isFocused() && !isPopupClosing()) || isDisposed()) {
			return false;
		}
		return super.setFocus();
	}

	boolean isPopupClosing() {
		return isPopupClosing;
	}

	@Override
	public void activate() {
		// Activation goes through requestOpenPopup, so subclasses that override it also change how
		// activation opens the popup.
		requestOpenPopup();
	}
}
