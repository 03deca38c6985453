/*
 * Exercises the link label card field against McTestLinkModel: clicks and Enter on the text, the
 * link cursor, the link context on focus, disabling, icon placement, a focused multi-line title
 * and disposal. show builds and opens the field and flushes pending events so that its children
 * have bounds. text and image find those children, and clickText sends a full click to the centre
 * of the text. The model's counters record what the widget did.
 */
package com.zalralix.widgets.ui.link;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.junit.jupiter.api.Test;

import com.zalralix.util.McOpt;
import com.zalralix.widgets.McWidgetsTestSupport;
import com.zalralix.widgets.McWidgetsTestSupport.McFieldTest;
import com.zalralix.widgets.ui.McTextWidget;
import com.zalralix.widgets.util.McStyleManager;

/**
 * The link label, with the link model the caller supplies.
 */
class McLinkLabelWidgetTest extends McFieldTest {

	/**
	 * Lays out and opens the shell and flushes events, so child bounds are known before any events
	 * are sent.
	 */
	private McLinkLabelWidget show(final McTestLinkModel model) {
		final McLinkLabelWidget link = McLinkLabelWidget.createLinkLabelCardField(shell, model);
		shell.layout();
		shell.open();
		McWidgetsTestSupport.flush();
		return link;
	}

	/**
	 * Returns the first child that is a text widget, or null when there is none.
	 */
	private static McTextWidget<?> text(final McLinkLabelWidget link) {
		for(final Control child : link.getChildren()) {
			if(child instanceof McTextWidget) {
				return (McTextWidget<?>)child;
			}
		}
		return null;
	}

	/**
	 * Only a label that carries an image counts, so for a model without an icon this returns null.
	 */
	private static Label image(final McLinkLabelWidget link) {
		for(final Control child : link.getChildren()) {
			if(child instanceof Label && ((Label)child).getImage() != null) {
				return (Label)child;
			}
		}
		return null;
	}

	/** Moves the mouse onto the middle of the link text and clicks there. */
	private static void clickText(final McLinkLabelWidget link) {
		final McTextWidget<?> text = text(link);
		// These are the bounds of the whole text, from the first character to the last; the click
		// goes to their centre.
		final Rectangle bounds = text.getTextBounds(0, text.getCharCount() - 1);
		final Event at = new Event();
		at.x = bounds.x + bounds.width / 2;
		at.y = bounds.y + bounds.height / 2;
		at.button = 1;
		// Enter and move come before the press, as they would from a real mouse, so the widget
		// knows the pointer is over the link.
		text.notifyListeners(SWT.MouseEnter, at);
		text.notifyListeners(SWT.MouseMove, at);
		text.notifyListeners(SWT.MouseDown, at);
		text.notifyListeners(SWT.MouseUp, at);
	}

	@Test
	void clickingTheLinkOrPressingEnterOnItActivatesIt() {
		final McTestLinkModel model = new McTestLinkModel("Open the order", McOpt.none(), SWT.LEFT);
		final McLinkLabelWidget link = show(model);
		assertEquals("Open the order", link.getText());
		clickText(link);
		assertEquals(1, model.activations);
		assertSame(McStyleManager.getInstance().getLinkCursor(), text(link).getCursor());

		// Focusing the text enables the link context once; a key-up of Return then activates the
		// link a second time.
		text(link).setFocus();
		McWidgetsTestSupport.flush();
		assertEquals(1, model.linkContexts);
		final Event enter = new Event();
		enter.keyCode = SWT.CR;
		enter.character = '\r';
		text(link).notifyListeners(SWT.KeyUp, enter);
		assertEquals(2, model.activations);
	}

	@Test
	void disabledLinkIgnoresClicksAndShowsAGreyedIcon() {
		final McTestLinkModel model = new McTestLinkModel("Open the order", McOpt.opt("magnifier"), SWT.LEFT);
		final McLinkLabelWidget link = show(model);
		// The icon shown while enabled, kept to compare with the greyed one that replaces it.
		final org.eclipse.swt.graphics.Image icon = image(link).getImage();
		model.setEnabled(false);
		clickText(link);
		final Event up = new Event();
		// A click on the icon is tried as well as one on the text; neither counts while the link
		// is disabled.
		up.button = 1;
		image(link).notifyListeners(SWT.MouseUp, up);
		assertEquals(0, model.activations);
		assertNotSame(icon, image(link).getImage());
		model.setEnabled(true);
		image(link).notifyListeners(SWT.MouseUp, up);
		assertEquals(1, model.activations);
		assertSame(icon, image(link).getImage());
	}

	@Test
	void theIconStandsBeforeOrAfterTheText() {
		final McLinkLabelWidget before = show(new McTestLinkModel("Before", McOpt.opt("magnifier"), SWT.LEFT));
		// The second field shares the shell, so a deep layout places both fields before their
		// bounds are compared.
		final McLinkLabelWidget after = McLinkLabelWidget.createLinkLabelCardField(shell, new McTestLinkModel("After", McOpt.opt("magnifier"), SWT.RIGHT));
		shell.layout(true, true);
		McWidgetsTestSupport.flush();
		assertTrue(image(before).getBounds().x < text(before).getBounds().x);
		assertTrue(image(after).getBounds().x > text(after).getBounds().x);
	}

	@Test
	void aFocusedLinkOfSeveralLinesPaintsItsFocusFrame() {
		// The trailing newline gives a third, empty line; the test passes when painting the focus
		// frame raises nothing.
		final McLinkLabelWidget link = show(new McTestLinkModel("Open the\norder\n", McOpt.none(), SWT.LEFT));
		text(link).setFocus();
		text(link).redraw();
		McWidgetsTestSupport.flush();
		assertEquals(3, text(link).getLineCount());
	}

	@Test
	void aClosedLinkIsLeftAloneByLaterChangesOfItsModel() {
		final McTestLinkModel model = new McTestLinkModel("Open the order", McOpt.none(), SWT.LEFT);
		// After disposal, the style change that setEnabled fires from the model must raise
		// nothing.
		show(model).dispose();
		model.setEnabled(false);
	}
}
