/*
 * Checks the McUtils helpers that shorten text to a pixel width with an ellipsis on one or several
 * lines, double ampersands, find the deepest visible control at a display point, and centre a
 * shell on the primary monitor. Text is measured with a GC on a fresh 10 by 10 image for each
 * test. A font a test creates is kept in big, so it is disposed after the GC that used it.
 */
package com.zalralix.widgets.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.zalralix.widgets.McWidgetsTestSupport;

/**
 * Shortening text to a width, mnemonics, finding the control at a point, centring a shell.
 */
class McUtilsTest {

	/**
	 * The single-character ellipsis that shortened strings end with.
	 */
	private static final String ELLIPSIS = "\u2026";

	private Image canvas;
	private GC gc;
	private Font big;

	@BeforeEach
	void createGC() {
		canvas = new Image(Display.getDefault(), 10, 10);
		gc = new GC(canvas);
	}

	@AfterEach
	void disposeGC() {
		gc.dispose();
		canvas.dispose();
		if(big != null) {
			big.dispose();
		}
	}

	@Test
	void aTooLongTextIsCutToTheLongestPrefixThatFitsBeforeTheEllipsis() {
		// One pixel wider than "abc" and the ellipsis together, so "abc…" fits and "abcd…" does
		// not, as the two checks after the call confirm.
		final int width = gc.stringExtent("abc").x + gc.stringExtent(ELLIPSIS).x + 1;

		final String shortened = McUtils.getShortString(gc, "abcdefghij", width);

		assertEquals("abc" + ELLIPSIS, shortened);
		assertTrue(gc.stringExtent(shortened).x <= width);
		assertTrue(gc.stringExtent("abcd" + ELLIPSIS).x > width);
	}

	@Test
	void textThatFitsAndSingleLettersAreKeptAndTheGCFontIsMeasured() {
		assertEquals("abc", McUtils.getShortString(gc, "abc", 1000));
		// A single letter is kept whole even at a width of 1, and longer text at that width still
		// keeps its first letter before the ellipsis.
		assertEquals("W", McUtils.getShortString(gc, "W", 1));
		assertEquals("a" + ELLIPSIS, McUtils.getShortString(gc, "abcdef", 1));
		// Null text gives null.
		assertNull(McUtils.getShortString(gc, null, 10));

		big = new Font(Display.getDefault(), new FontData("Sans", 30, SWT.BOLD));
		gc.setFont(big);
		// The width is measured in the 30 point bold font, so the expected cut only results if
		// getShortString measures with the GC's current font.
		final int width = gc.stringExtent("abc" + ELLIPSIS).x + 1;
		assertEquals("abc" + ELLIPSIS, McUtils.getShortString(gc, "abcdefghij", width));
	}

	@Test
	void multilineTextIsCutOnItsLastAllowedLineInTheGCFont() {
		big = new Font(Display.getDefault(), new FontData("Sans", 24, SWT.NORMAL));
		gc.setFont(big);
		final String text = "one two three four five six seven eight nine ten";
		// Only about three words fit per line at this width, so the whole text needs more than two
		// lines and must be cut, ending in the ellipsis.
		final int width = gc.stringExtent("one two three").x + 2;

		final String shortened = McUtils.getMultilineShortString(gc, text, width, 2);

		assertTrue(shortened.endsWith(ELLIPSIS), shortened);
		// A TextLayout with the same font and width wraps the result to count the lines it really
		// takes.
		final org.eclipse.swt.graphics.TextLayout layout = new org.eclipse.swt.graphics.TextLayout(Display.getDefault());
		layout.setFont(big);
		layout.setWidth(width);
		layout.setText(shortened);
		assertTrue(layout.getLineCount() <= 2, shortened + " takes " + layout.getLineCount() + " lines");
		layout.dispose();
		// At a very large width the text fits within two lines and is returned unchanged.
		assertEquals(text, McUtils.getMultilineShortString(gc, text, 100000, 2));
	}

	@Test
	void ampersandsAreDoubledSoTheyShowAsText() {
		// A single ampersand marks a mnemonic in SWT labels; doubling it shows a literal
		// ampersand.
		assertEquals("Save && close", McUtils.stripMnemonics("Save & close"));
	}

	@Test
	void findControlReturnsTheDeepestVisibleControlAtADisplayPoint() {
		final Shell shell = McWidgetsTestSupport.shell();
		try {
			shell.setLayout(new GridLayout());
			final Composite panel = new Composite(shell, SWT.NONE);
			panel.setLayout(new GridLayout());
			final Label inner = new Label(panel, SWT.NONE);
			inner.setText("inner");
			// A fixed 80 by 20 size makes a point 5 pixels in from the corner fall inside the
			// label.
			inner.setLayoutData(new GridData(80, 20));
			final Label hidden = new Label(shell, SWT.NONE);
			hidden.setLayoutData(new GridData(80, 20));
			shell.open();
			shell.layout(true, true);

			final Rectangle bounds = McUtils.getDisplayBounds(inner);
			final Point inside = new Point(bounds.x + 5, bounds.y + 5);
			// The point lies in inner, which is inside panel inside shell, and the innermost
			// control is returned.
			assertSame(inner, McUtils.findControl(shell, inside));
			// Three pixels below inner's bottom edge lies inside panel's layout margin, so the
			// array form returns panel itself.
			assertSame(panel, McUtils.findControl(new org.eclipse.swt.widgets.Control[] {panel}, new Point(bounds.x + 5, bounds.y + bounds.height + 3)));
			hidden.setVisible(false);
			final Rectangle hiddenBounds = McUtils.getDisplayBounds(hidden);
			// Once hidden is made invisible, a point within its bounds finds no control at all.
			assertNull(McUtils.findControl(shell, new Point(hiddenBounds.x + 5, hiddenBounds.y + 5)));
		} finally {
			shell.dispose();
		}
	}

	@Test
	void centerShellPlacesTheShellInTheMiddleOfThePrimaryMonitor() {
		final Shell shell = new Shell(Display.getDefault());
		try {
			shell.setSize(300, 200);
			McUtils.centerShell(shell);

			final Rectangle monitor = Display.getDefault().getPrimaryMonitor().getBounds();
			// Integer division: on a 1920 pixel wide monitor at x 0, the shell's x is (1920 - 300)
			// / 2 = 810.
			assertEquals(new Point(monitor.x + (monitor.width - 300) / 2, monitor.y + (monitor.height - 200) / 2), shell.getLocation());
		} finally {
			shell.dispose();
		}
	}
}
