/*
 * Tests how McInternalWidgetFocusUtil wires controls to a focus model. Each connect call registers
 * one callback and its focus type with the model; mouse or selection listeners then call
 * requestFocus on the model, and the model drives focus back through the callback's applyFocus,
 * isVisible and select. Mouse events are sent straight to the control's listeners, so nothing
 * moves focus except the callbacks.
 */
package com.zalralix.widgets.focus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.jupiter.api.Test;

import com.zalralix.util.McOpt;
import com.zalralix.widgets.McWidgetsTestSupport;
import com.zalralix.widgets.McWidgetsTestSupport.McFieldTest;

/**
 * Controls wired to a focus model; clicks ask the model for focus and the model moves it.
 */
class McInternalWidgetFocusUtilTest extends McFieldTest {

	/**
	 * Built per test instance, so every test starts with empty lists.
	 */
	private final McFocusModel model = new McFocusModel();

	/** A host's focus model: records requests and keeps the callbacks by type. */
	private static class McFocusModel implements MiInternalWidgetFocusModel {
		/**
		 * Holds one entry per requestFocus call, so its size counts the requests.
		 */
		final List<String> requests = new ArrayList<>();
		/**
		 * Parallel to types: index i is the i-th registered control, in the order the connect
		 * calls ran.
		 */
		final List<MiInternalWidgetFocusCallback> callbacks = new ArrayList<>();
		final List<MeInternalWidgetFocusType> types = new ArrayList<>();

		@Override
		public void requestFocus() {
			requests.add("request");
		}

		@Override
		public void registerCallback(final MiInternalWidgetFocusCallback focusCallback, final MeInternalWidgetFocusType type) {
			callbacks.add(focusCallback);
			types.add(type);
		}
	}

	/**
	 * The shell must be open and laid out, with its events flushed, before isFocusControl or
	 * visibility checks mean anything.
	 */
	private void show() {
		shell.open();
		shell.layout(true, true);
		McWidgetsTestSupport.flush();
	}

	/**
	 * notifyListeners calls the control's own listeners directly, without going through the window
	 * system, so the click itself cannot move focus.
	 */
	private static void mouse(final org.eclipse.swt.widgets.Control control, final int type) {
		final Event event = new Event();
		event.button = 1;
		control.notifyListeners(type, event);
	}

	@Test
	void aClickOnTheUrlFieldAsksTheModelAndTheModelFocusesIt() {
		final Text url = new Text(shell, SWT.BORDER);
		final Text other = new Text(shell, SWT.BORDER);
		McInternalWidgetFocusUtil.connectControlAndFocusModel(url, model, MeInternalWidgetFocusType.URL_FIELD, McOpt.none());
		show();
		// Focus starts elsewhere, so only applyFocus can have put it on the URL field.
		other.setFocus();

		mouse(url, SWT.MouseDown);
		assertEquals(List.of("request"), model.requests);
		assertEquals(List.of(MeInternalWidgetFocusType.URL_FIELD), model.types);

		model.callbacks.get(0).applyFocus(true);
		assertTrue(url.isFocusControl());
	}

	@Test
	void theUpVariantRequestsOnReleaseOnly() {
		final Text content = new Text(shell, SWT.BORDER);
		McInternalWidgetFocusUtil.connectControlAndFocusModelUp(content, model, MeInternalWidgetFocusType.BROWSER_CONTENT);
		show();

		// The Up variant ignores the press; only the release below produces a request.
		mouse(content, SWT.MouseDown);
		assertEquals(List.of(), model.requests);
		mouse(content, SWT.MouseUp);
		assertEquals(List.of("request"), model.requests);
	}

	@Test
	void aGeneralControlCountsAsHiddenWhenDisabledOrNotFocusableAndEnablesItsParentOnFocus() {
		final Composite parent = new Composite(shell, SWT.NONE);
		parent.setLayout(new GridLayout());
		final Text picker = new Text(parent, SWT.BORDER);
		final Text next = new Text(shell, SWT.BORDER);
		McInternalWidgetFocusUtil.connectControlAndFocusModel(picker, model, MeInternalWidgetFocusType.PAGE_SIZE_DROPDOWN, McOpt.opt(parent));
		McInternalWidgetFocusUtil.connectControlAndFocusModel(next, model, MeInternalWidgetFocusType.NEXT_BUTTON, McOpt.none());
		show();

		final MiInternalWidgetFocusCallback pickerFocus = model.callbacks.get(0);
		assertTrue(pickerFocus.isVisible());
		// The next field is enabled and shown, yet its callback reports it hidden because of the
		// NEXT_BUTTON type.
		assertFalse(model.callbacks.get(1).isVisible(), "NEXT_BUTTON is not focusable");
		picker.setEnabled(false);
		assertFalse(pickerFocus.isVisible());
		picker.setEnabled(true);

		parent.setEnabled(false);
		// applyFocus(false) leaves the disabled parent as it is; only applyFocus(true) enables the
		// parent passed in the McOpt and then focuses the picker.
		pickerFocus.applyFocus(false);
		assertFalse(parent.getEnabled());
		pickerFocus.applyFocus(true);
		assertTrue(parent.getEnabled());
		assertTrue(picker.isFocusControl());
	}

	@Test
	void aRadioIsSelectedLaterWithASelectionEventAndNotAgainOnceSelected() {
		final Button first = new Button(shell, SWT.RADIO);
		final Button radio = new Button(shell, SWT.RADIO);
		first.setSelection(true);
		final List<String> selections = new ArrayList<>();
		radio.addListener(SWT.Selection, e -> selections.add("selected"));
		McInternalWidgetFocusUtil.connectControlAndFocusModel(radio, model, MeInternalWidgetFocusType.RADIO_BUTTON, McOpt.none());
		show();

		mouse(radio, SWT.MouseDown);
		// Radio buttons get no mouse listener, so a press asks nothing of the model.
		assertEquals(List.of(), model.requests, "radios get no click listener");

		final MiInternalWidgetFocusCallback radioFocus = model.callbacks.get(0);
		// select is deferred: the radio stays unselected until the event loop runs, and only then
		// is it selected and its Selection listener notified once.
		radioFocus.select();
		assertFalse(radio.getSelection());
		McWidgetsTestSupport.flush();
		assertTrue(radio.getSelection());
		assertEquals(List.of("selected"), selections);

		// An already selected radio is not selected again, so no second Selection event is fired.
		radioFocus.select();
		McWidgetsTestSupport.flush();
		assertEquals(List.of("selected"), selections);
	}

	@Test
	void aToolItemAsksForFocusWhenSelected() {
		final ToolBar bar = new ToolBar(shell, SWT.NONE);
		final ToolItem item = new ToolItem(bar, SWT.PUSH);
		McInternalWidgetFocusUtil.connectToolItemAndFocusModel(item, model, MeInternalWidgetFocusType.SEARCH_BUTTON);
		show();

		// For a tool item, a Selection event rather than a mouse event is what triggers the
		// request.
		item.notifyListeners(SWT.Selection, new Event());

		assertEquals(List.of("request"), model.requests);
		assertTrue(model.callbacks.get(0).isVisible());
	}
}
