/*
 * Binds SWT controls and tool items to a focus navigation model. For each control a callback
 * object is chosen by focus type and registered with the model, which calls it to give or take
 * focus, test visibility and trigger selection. In the other direction, a mouse or selection
 * listener on the control asks the model for focus. Radio buttons draw their own dotted focus
 * rectangle from a flag that applyFocus, retrieveFocus and select switch, and get no mouse
 * listener here.
 */
package com.zalralix.widgets.focus;

import com.zalralix.logging.markers.McStandardMarkers;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;
import com.zalralix.widgets.ui.table.viewer.McAbstractViewer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ToolItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class implements functionality for management (connect) focus between widgets and the focus navigation model 
 */

public final class McInternalWidgetFocusUtil {

	/**
	 * Requests focus from the model on mouse-down; the optional parent control is enabled whenever
	 * a general control receives focus.
	 */
	public static void connectControlAndFocusModel(final Control control, final MiInternalWidgetFocusModel focusControlModel, final MeInternalWidgetFocusType type,
			final MiOpt<Control> parentControl) {
		connect(control, focusControlModel, type, McOpt.<McAbstractViewer> none(), McOpt.opt(true), parentControl);
	}

	/**
	 * Same binding, but focus is requested on mouse-up and no parent control is enabled.
	 */
	public static void connectControlAndFocusModelUp(final Control control, final MiInternalWidgetFocusModel focusControlModel, final MeInternalWidgetFocusType type) {
		connect(control, focusControlModel, type, McOpt.<McAbstractViewer> none(), McOpt.opt(false), McOpt.<Control> none());
	}

	/**
	 * For table selectors the viewer's active cell edit is cancelled when focus moves onto the
	 * control, unless the viewer's grid is disposed.
	 */
	public static void connectTableSelectorWithFocusModel(final Control control, final MiInternalWidgetFocusModel focusControlModel, final MeInternalWidgetFocusType type,
			final MiOpt<McAbstractViewer> viewer) {
		connect(control, focusControlModel, type, viewer, McOpt.opt(true), McOpt.<Control> none());
	}

	private static void connect(final Control control, final MiInternalWidgetFocusModel focusControlModel, final MeInternalWidgetFocusType type,
			final MiOpt<McAbstractViewer> viewer,
			final MiOpt<Boolean> useDown, final MiOpt<Control> parentControl) {
		// add focusable controls (SWT controls)
		MiInternalWidgetFocusCallback focusControlGui;
		// RADIO_BUTTON requires the control to be a Button, otherwise the cast throws
		// ClassCastException; URL_FIELD gets a callback that ignores selection; all other types
		// share the general callback.
		if (type == MeInternalWidgetFocusType.RADIO_BUTTON) {
			focusControlGui = new McInternalGuiRadioControl((Button) control);
		} else if (type == MeInternalWidgetFocusType.URL_FIELD) {
			focusControlGui = new McInternalGuiBrowserUrlControl(control);
		} else {
			focusControlGui = new McInternalGuiFocusControl(control, type, viewer, parentControl);
		}
		focusControlModel.registerCallback(focusControlGui, type);
		// All three public entry points pass a defined flag, so every non-radio control gets a
		// mouse listener; for example connectControlAndFocusModelUp passes false, and focus is
		// requested on mouse-up.
		if (useDown.isDefined() && type != MeInternalWidgetFocusType.RADIO_BUTTON) {
			addMouseListener(control, focusControlModel, useDown.get());
		}
	}

	/**
	 * Each call adds a new anonymous listener, so connecting the same control twice requests focus
	 * twice per click.
	 */
	private static void addMouseListener(final Control control, final MiInternalWidgetFocusModel focusControlModel, final boolean useDown) {
		if (useDown) {
			control.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseDown(final MouseEvent e) {
					focusControlModel.requestFocus();
				}
			});
		} else {
			control.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseUp(final MouseEvent e) {
					focusControlModel.requestFocus();
				}
			});
		}
	}

	/**
	 * Tool items request focus when selected and register a callback whose methods do nothing and
	 * which always reports visible.
	 */
	public static void connectToolItemAndFocusModel(final ToolItem toolItem, final MiInternalWidgetFocusModel focusControlModel, final MeInternalWidgetFocusType type) {
		toolItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				focusControlModel.requestFocus();
			}
		});
		// add focusable controls (SWT controls)
		final MiInternalWidgetFocusCallback focusControlGui = new McInternalGuiToolItem();
		focusControlModel.registerCallback(focusControlGui, type);
	}

	static class McInternalGuiRadioControl implements MiInternalWidgetFocusCallback {
		private final static Logger logger = LoggerFactory.getLogger(McInternalGuiRadioControl.class); // OK
		final Button radio;
		/**
		 * Read by the paint listener; it is true only between applyFocus with a focused parent and
		 * the next retrieveFocus or select.
		 */
		boolean isDrawFocus = false;

		McInternalGuiRadioControl(final Button radio) {
			this.radio = radio;
			addPaintListener();
		}

		private void addPaintListener() {
			this.radio.addPaintListener(new PaintListener() {
				@Override
				public void paintControl(final PaintEvent e) {
					if (isDrawFocus) {
						e.gc.setLineStyle(SWT.LINE_DOT);
						e.gc.setLineWidth(1);
						// drawRectangle covers width plus one pixels, so subtracting one keeps the
						// outline inside the control; an 80 by 20 button gets x 0 to 79 and y 0 to
						// 19.
						e.gc.drawRectangle(0, 0, radio.getSize().x - 1, radio.getSize().y - 1);
					}
				}
			});
		}

		@Override
		public void applyFocus(final boolean parentHasFocus) {
			if (parentHasFocus) {
				if (logger.isDebugEnabled(McStandardMarkers.FOCUS)) {
					logger.debug(McStandardMarkers.FOCUS, "{}({})", MeInternalWidgetFocusType.RADIO_BUTTON.toString(), radio.getText());
				}
				// redraw the focus rectangle immediately
				radio.setRedraw(false);
				radio.forceFocus();
				isDrawFocus = true;
				radio.setRedraw(true);
				radio.redraw();
			}
		}

		@Override
		public void retrieveFocus() {
			if (logger.isDebugEnabled(McStandardMarkers.FOCUS)) {
				logger.debug(McStandardMarkers.FOCUS, "{}({})", MeInternalWidgetFocusType.RADIO_BUTTON.toString(), radio.getText());
			}
			isDrawFocus = false;
			radio.redraw();
		}

		@Override
		public boolean isVisible() {
			// isDisposed is checked first because calling isVisible on a disposed SWT widget
			// throws.
			if (radio.isDisposed() || !radio.isVisible()) {
				return false;
			}
			return true;
		}

		/**
		 * If the radio button is not selected yet, selects it asynchronously and fires a selection event.
		 */
		@Override
		public void select() {
			if (!radio.getSelection()) {
				// The selection is deferred to a later event-loop turn; setSelection does not fire
				// a Selection event by itself, so one is built and sent to the button's listeners.
				radio.getDisplay().asyncExec(new Runnable() {
					@Override
					public void run() {
						isDrawFocus = false;
						radio.forceFocus();
						radio.redraw();
						final Event event = new Event();
						event.widget = radio;
						event.display = radio.getDisplay();
						event.type = SWT.Selection;
						radio.setSelection(true);
						radio.notifyListeners(SWT.Selection, event);
					}
				});
			} else {
				// Already selected: only the flag is cleared, and the rectangle disappears at the
				// next paint.
				isDrawFocus = false;
			}
		}
	}

	private static class McInternalGuiBrowserUrlControl implements MiInternalWidgetFocusCallback {
		private final static Logger logger = LoggerFactory.getLogger(McInternalGuiBrowserUrlControl.class); // OK
		private final Control control;

		McInternalGuiBrowserUrlControl(final Control control) {
			this.control = control;
		}

		/**
		 * Reports visible unconditionally; applyFocus does its own disposal check before setFocus.
		 */
		@Override
		public boolean isVisible() {
			return true;
		}

		@Override
		public void select() {
			// intentionally ignored
		}

		@Override
		public void applyFocus(final boolean parentHasFocus) {
			if (parentHasFocus && !control.isDisposed()) {
				if (logger.isDebugEnabled(McStandardMarkers.FOCUS)) {
					logger.debug(McStandardMarkers.FOCUS, "{}", MeInternalWidgetFocusType.URL_FIELD.toString());
				}
				control.setFocus();
			}
		}

		@Override
		public void retrieveFocus() {
			// not handled
		}
	}

	// TODO: add spy mode
	private static class McInternalGuiFocusControl implements MiInternalWidgetFocusCallback {
		private final static Logger logger = LoggerFactory.getLogger(McInternalGuiFocusControl.class); // OK

		private final Control control;
		private final MeInternalWidgetFocusType type;
		private final MiOpt<McAbstractViewer> viewer;
		private final MiOpt<Control> parentControl;

		McInternalGuiFocusControl(final Control control, final MeInternalWidgetFocusType type, final MiOpt<McAbstractViewer> viewer, final MiOpt<Control> parentControl) {
			this.control = control;
			this.type = type;
			this.viewer = viewer;
			this.parentControl = parentControl;
		}

		@Override
		public boolean isVisible() {
			// Hidden, disabled or disposed controls and types marked not focusable all report not
			// visible; a RANGE_LABEL control, for example, always does.
			if (control.isDisposed() || !control.isVisible() || !control.isEnabled() || !type.isFocusable()) {
				return false;
			}
			return true;
		}

		@Override
		public void select() {
			// Sends an empty Selection event straight to the control's listeners without changing
			// any control state.
			control.notifyListeners(SWT.Selection, new Event());
		}

		@Override
		public void applyFocus(final boolean parentHasFocus) {
			if (parentHasFocus && !control.isDisposed()) {
				if (logger.isDebugEnabled(McStandardMarkers.FOCUS)) {
					logger.debug(McStandardMarkers.FOCUS, "{}", type.toString());
				}
				// The parent is enabled first because a control inside a disabled parent cannot
				// take focus.
				enableParentControl();
				control.setFocus();
				if (viewer.isDefined() && !viewer.get().getGrid().isDisposed()) { // the grid may already be disposed
					viewer.get().cancelEditing();
				}
			}
		}

		// make sure the parent control is enabled when focus is moved to this control
		private void enableParentControl() {
			if (parentControl.isDefined()) {
				parentControl.get().setEnabled(true);
			}
		}

		@Override
		public void retrieveFocus() {
			if (logger.isDebugEnabled(McStandardMarkers.FOCUS)) {
				logger.debug(McStandardMarkers.FOCUS, "{}", type.toString());
			}
		}

	}

	/**
	 * Callback for tool items: always visible, and every other method does nothing.
	 */
	private static class McInternalGuiToolItem implements MiInternalWidgetFocusCallback {

		@Override
		public void applyFocus(final boolean parentHasFocus) {
			// intentionally ignored
		}

		@Override
		public void retrieveFocus() {
			// intentionally ignored
		}

		@Override
		public boolean isVisible() {
			return true;
		}

		@Override
		public void select() {
			// intentionally ignored
		}

	}
}
