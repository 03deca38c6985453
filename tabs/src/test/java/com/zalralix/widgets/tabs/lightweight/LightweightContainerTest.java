/*
 * Checks that a LightweightContainer paints its lightweight children and routes each click to the
 * one child whose bounds hold it. The point is shifted into that child's coordinates.
 */
package com.zalralix.widgets.tabs.lightweight;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import com.zalralix.widgets.tabs.TabsTestSupport;

class LightweightContainerTest {

	/** A light control is painted and gets the clicks inside its bounds, in its own coordinates. */
	@Test
	void routesClicksByBoundsAndPaints() {
		final Shell shell = TabsTestSupport.shell();
		try {
			final LightweightContainer container = new LightweightContainer(shell, SWT.NONE);
			final List<Point> downs = new ArrayList<>();
			final boolean[] painted = new boolean[1];
			final LightweightControl control = new LightweightControl(container) {
				@Override
				public void paintControl(final PaintEvent e) {
					painted[0] = true;
				}
			};
			// Bounds at 20,10 sized 40 by 20 cover x 20 to 59 and y 10 to 29. The click at 25,15
			// becomes 5,5 for the child, and 100,100 falls outside and reaches nothing.
			control.setBounds(new Rectangle(20, 10, 40, 20));
			control.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseDown(final MouseEvent e) {
					downs.add(new Point(e.x, e.y));
				}
			});
			shell.open();
			container.redraw();
			// Calling update after redraw paints at once, so painted is set before the assertions
			// without running the event loop.
			container.update();

			TabsTestSupport.click(container, 25, 15);
			TabsTestSupport.click(container, 100, 100);

			assertTrue(painted[0]);
			assertEquals(List.of(new Point(5, 5)), downs);
		} finally {
			shell.dispose();
		}
	}

	/** A click on a child goes to that child alone, though its shifted point lies in a later child nearer the origin. */
	@Test
	void clickReachesOnlyTheChildUnderIt() {
		final Shell shell = TabsTestSupport.shell();
		try {
			final LightweightContainer container = new LightweightContainer(shell, SWT.NONE);
			final List<String> clicks = new ArrayList<>();
			// The first child sits at x 40 and the second at the origin. The click at 45,5,
			// shifted into the first child, is 5,5, which also lies inside the second child's
			// bounds, so a second lookup after the shift would reach it too.
			for(final Rectangle bounds : new Rectangle[] {new Rectangle(40, 0, 20, 20), new Rectangle(0, 0, 20, 20)}) {
				final LightweightControl control = new LightweightControl(container) {
					@Override
					public void paintControl(final PaintEvent e) {
					}
				};
				control.setBounds(bounds);
				control.addMouseListener(new MouseAdapter() {
					@Override
					public void mouseDown(final MouseEvent e) {
						clicks.add("down " + bounds.x);
					}

					@Override
					public void mouseUp(final MouseEvent e) {
						clicks.add("up " + bounds.x);
					}
				});
			}

			TabsTestSupport.click(container, 45, 5);

			assertEquals(List.of("down 40", "up 40"), clicks);
		} finally {
			shell.dispose();
		}
	}
}
