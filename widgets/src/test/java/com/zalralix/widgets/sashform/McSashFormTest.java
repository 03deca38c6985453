/*
 * Checks the split-pane form. The form lays out its children either by float weights, with a
 * draggable sash between neighbours, or by frozen pixel sizes, where one negative entry takes the
 * remaining space. Each test builds the form in a fresh shell below a label, lays it out and
 * asserts child bounds. Mouse events are sent straight to a sash to simulate dragging. Sizes that
 * do not fit the children are accepted by the setters but fail at the next layout with McError.
 */
package com.zalralix.widgets.sashform;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.zalralix.util.errorhandling.McError;
import com.zalralix.widgets.McWidgetsTestSupport;

/**
 * Split panes sized by weights or by frozen pixel sizes, resized by dragging a sash.
 */
class McSashFormTest {

	/**
	 * Set by form() and disposed after each test, so every test starts with a new shell.
	 */
	private Shell shell;

	@AfterEach
	void disposeShell() {
		// A test that never built a form leaves the shell null.
		if(shell != null) {
			McWidgetsTestSupport.dispose(shell);
		}
	}

	/** A form of the given size below a 30 px high label, so it does not sit at its parent's origin. */
	private McSashForm form(final int style, final int children, final int width, final int height) {
		shell = McWidgetsTestSupport.shell();
		final GridLayout layout = new GridLayout();
		// The 20 px margin and the 30 px label move the form away from the shell's origin, so
		// child bounds are checked relative to the form.
		layout.marginWidth = 20;
		shell.setLayout(layout);
		new Label(shell, SWT.NONE).setLayoutData(new GridData(100, 30));
		final McSashForm form = new McSashForm(shell, style);
		form.setLayoutData(new GridData(width, height));
		for(int i = 0; i < children; i++) {
			// One bordered label is added per child; sashes are added by the form itself.
			new Label(form, SWT.BORDER).setText("child " + i);
		}
		return form;
	}

	/**
	 * The shell is opened and laid out recursively, the form is laid out again, and pending events
	 * are flushed so that the bounds are final.
	 */
	private void show(final McSashForm form) {
		shell.open();
		shell.layout(true, true);
		form.layout(true);
		McWidgetsTestSupport.flush();
	}

	/**
	 * Counts only non-sash controls, so index 1 is the second pane, whatever sashes lie between.
	 */
	private static Control child(final McSashForm form, final int index) {
		int found = 0;
		for(final Control control : form.getChildren()) {
			if(!(control instanceof McSashForm.McSash)) {
				if(found++ == index) {
					return control;
				}
			}
		}
		throw new AssertionError("no child " + index);
	}

	/**
	 * Returns the first sash; each form with sashes here has two panes, so it has exactly one.
	 */
	private static McSashForm.McSash sash(final McSashForm form) {
		for(final Control control : form.getChildren()) {
			if(control instanceof McSashForm.McSash) {
				return (McSashForm.McSash)control;
			}
		}
		throw new AssertionError("no sash");
	}

	/**
	 * Builds a left-button event at coordinates relative to the control and delivers it to the
	 * control's listeners, with no real pointer.
	 */
	private static void mouse(final Control control, final int type, final int x, final int y) {
		final Event event = new Event();
		event.button = 1;
		event.x = x;
		event.y = y;
		control.notifyListeners(type, event);
	}

	@Test
	void weightsShareTheFormAndDraggingTheSashResizesBothNeighbours() {
		// The form is 412 px wide, which leaves 400 px for the panes after one sash.
		final McSashForm form = form(SWT.HORIZONTAL, 2, 412, 200);
		form.setWeights(new float[] {1, 3});
		show(form);

		// 412 - 12 px sash = 400, shared 1:3; both children fill the form's height from its top
		assertEquals(new Rectangle(0, 0, 100, 200), child(form, 0).getBounds());
		assertEquals(new Rectangle(112, 0, 300, 200), child(form, 1).getBounds());

		final McSashForm.McSash sash = sash(form);
		// The sash moves from x=5 to x=55, a 50 px drag: pane 0 grows from 100 to 150 and pane 1
		// shrinks from 300 to 250.
		mouse(sash, SWT.MouseDown, 5, 5);
		mouse(sash, SWT.MouseMove, 55, 5);
		mouse(sash, SWT.MouseUp, 55, 5);

		assertEquals(150, child(form, 0).getSize().x);
		assertEquals(250, child(form, 1).getSize().x);
		// After a drag the weights hold the pane sizes in pixels.
		assertArrayEquals(new float[] {150, 250}, form.getWeights());
	}

	@Test
	void aVerticalFormStacksItsChildrenWithAThinSash() {
		// 202 px high minus a 2 px vertical sash leaves 200, shared 1:1 as 100 and 100, so the
		// second pane starts at y=102.
		final McSashForm form = form(SWT.VERTICAL, 2, 300, 202);
		form.setWeights(new float[] {1, 1});
		show(form);

		assertEquals(new Rectangle(0, 0, 300, 100), child(form, 0).getBounds());
		assertEquals(new Rectangle(0, 102, 300, 100), child(form, 1).getBounds());
	}

	@Test
	void frozenPixelsHaveNoSashesAndTheNegativeEntryFillsTheRest() {
		final McSashForm form = form(SWT.HORIZONTAL, 3, 800, 100);
		// In an 800 px form, the -1 entry takes 800-200-100 = 500 px, and the panes sit side by
		// side with no sash between them.
		form.setPixels(new int[] {200, -1, 100});
		show(form);

		assertEquals(3, form.getChildren().length);
		assertEquals(new Rectangle(200, 0, 500, 100), child(form, 1).getBounds());
		assertEquals(new Rectangle(700, 0, 100, 100), child(form, 2).getBounds());
		// Weights cannot be read while the form holds pixel sizes.
		assertThrows(McError.class, form::getWeights);

		// Switching back to weights adds two sashes at layout, giving five children.
		form.setWeights(new float[] {1, 1, 2});
		form.layout(true);
		assertEquals(5, form.getChildren().length);
	}

	@Test
	void aBorderedFormKeepsItsLastChildInsideItsClientArea() {
		// With a border, the last pane's right edge matches the client area width, not the outer
		// width.
		final McSashForm form = form(SWT.HORIZONTAL | SWT.BORDER, 2, 412, 100);
		form.setWeights(new float[] {1, 1});
		show(form);

		final Rectangle last = child(form, 1).getBounds();
		assertEquals(form.getClientArea().width, last.x + last.width);
	}

	@Test
	void aSashCannotBeDraggedPastItsNeighbour() {
		// A 1:1 split of 412 px gives each pane 200 px.
		final McSashForm form = form(SWT.HORIZONTAL, 2, 412, 100);
		form.setWeights(new float[] {1, 1});
		show(form);

		final McSashForm.McSash sash = sash(form);
		mouse(sash, SWT.MouseDown, 5, 5);
		// A 1000 px drag is clamped, so pane 0 takes all 400 px, pane 1 shrinks to 0 and the sash
		// stops at x=400.
		mouse(sash, SWT.MouseMove, 5 + 1000, 5);

		assertEquals(400, child(form, 0).getSize().x);
		assertEquals(0, child(form, 1).getSize().x);
		assertEquals(400, sash.getBounds().x);
	}

	@Test
	void sizesThatDoNotMatchTheChildrenAreRefusedAtLayout() {
		final McSashForm form = form(SWT.HORIZONTAL, 2, 400, 100);
		form.setWeights(new float[] {1, 1});
		show(form);

		// The setters accept each bad size, and the error appears only at the next layout.
		form.setWeights(new float[] {1});
		assertThrows(McError.class, () -> form.layout(true));
		// Sizes are refused in four cases: one weight for two children, two -1 entries, pixel
		// sizes {100, 100} with no negative entry, and one pixel entry for two children.
		form.setPixels(new int[] {-1, -1});
		assertThrows(McError.class, () -> form.layout(true));
		form.setPixels(new int[] {100, 100});
		assertThrows(McError.class, () -> form.layout(true));
		form.setPixels(new int[] {-1});
		assertThrows(McError.class, () -> form.layout(true));
		// Valid weights again lay out without error and show the sash.
		form.setWeights(new float[] {1, 1});
		form.layout(true);
		assertTrue(sash(form).isVisible());
	}
}
