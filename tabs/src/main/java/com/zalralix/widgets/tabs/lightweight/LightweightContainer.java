/*
 * Paints child controls that have no native widget of their own on one shared SWT canvas, and
 * routes mouse input to them. Children join through addControl, which LightweightControl's
 * constructor calls. Repaints go to every child whose bounds meet the damaged area. Mouse events
 * go to the first child containing the point, shifted to that child's origin. mouseOverChild
 * carries hover state between move and exit events.
 */
package com.zalralix.widgets.tabs.lightweight;

import com.zalralix.widgets.tabs.theme.McTabsThemeManager;
import com.zalralix.widgets.tabs.theme.MiTabsTheme;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

public class LightweightContainer extends Canvas {


	/**
	 * Kept in the order added, so later children paint over earlier ones, and hit tests pick the
	 * earliest child that contains the point.
	 */
	private final List<LightweightControl> children = new ArrayList<LightweightControl>();
	private LightweightControl mouseOverChild = null;

	public LightweightContainer(Composite parent, int style) {
		super(parent, style);
		// Read once here, so a theme set later through the manager does not change how this
		// container draws its outline.
		final MiTabsTheme currentTheme = McTabsThemeManager.getInstance().getCurrentTheme();

		addPaintListener(new PaintListener() {
			// As fields, all four start at zero; x and y are never changed, so the outline is
			// always drawn from the origin.
			int x, y, width, height = 0;

			@Override
			public void paintControl(PaintEvent e) {
				// width and height keep the largest damage size seen so far: repaints of 200x30
				// and then 80x30 leave 200x30, so the outline spans the biggest area painted yet.
				width = Math.max(e.width, width);
				height = Math.max(e.height, height);
				Rectangle rect = new Rectangle(e.x, e.y, e.width, e.height);
				for (LightweightControl child : children) {
					if ( rect.intersects(child.getBounds()) ) {
						// The child gets the event unshifted, so it paints in container
						// coordinates.
						child.paintControl(e);
					}
				}
				if ( currentTheme.isModernTabStyle() ) {
					e.gc.drawRectangle(x, y, width - 1, height - 1);
				}
			}
		});
		addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent e) {
				// Iterate over a copy, since disposing a child removes it from the list.
				for (LightweightControl child : new ArrayList<LightweightControl>(children)) {
					child.dispose();
				}
			}
		});
		addMouseListener(new MouseListener() {

			@Override
			public void mouseUp(MouseEvent e) {
				// The event is moved to the child's origin before dispatch. For example, a release
				// at (50, 10) over a child at x = 40 arrives as (10, 10). The event object itself
				// is changed, so dispatch stops at the first matching child.
				for (LightweightControl child : children) {
					if ( child.getBounds().contains(e.x, e.y) ) {
						e.x -= child.getBounds().x;
						e.y -= child.getBounds().y;
						child.fireMouseUp(e);
						break;
					}
				}

			}

			@Override
			public void mouseDown(MouseEvent e) {
				for (LightweightControl child : children) {
					if ( child.getBounds().contains(e.x, e.y) ) {
						e.x -= child.getBounds().x;
						e.y -= child.getBounds().y;
						child.fireMouseDown(e);
						break;
					}
				}

			}

			@Override
			public void mouseDoubleClick(MouseEvent e) {
				for (LightweightControl child : children) {
					if ( child.getBounds().contains(e.x, e.y) ) {
						e.x -= child.getBounds().x;
						e.y -= child.getBounds().y;
						child.fireMouseDoubleClick(e);
						break;
					}
				}
			}
		});
		addMouseMoveListener(new MouseMoveListener() {

			@Override
			public void mouseMove(MouseEvent e) {
				// Separates moves over a child from moves over empty space, which end the current
				// hover.
				boolean found = false;
				for (LightweightControl child : children) {
					if ( child.getBounds().contains(e.x, e.y) ) {
						e.x -= child.getBounds().x;
						e.y -= child.getBounds().y;
						child.fireMouseMove(e);
						found = true;
						// On a change, the old child's exit fires before the new child's enter and
						// hover, all with the event already shifted to the new child's origin.
						if ( child != mouseOverChild ) {
							if ( mouseOverChild != null ) {
								mouseOverChild.fireMouseExit(e);
							}
							child.fireMouseEnter(e);
							child.fireMouseHover(e);
							mouseOverChild = child;
						}
						break;
					}
				}
				if ( !found ) {
					if ( mouseOverChild != null ) {
						// Shifted to the former child's origin, so its exit handler sees its own
						// coordinates.
						e.x -= mouseOverChild.getBounds().x;
						e.y -= mouseOverChild.getBounds().y;
						mouseOverChild.fireMouseExit(e);
						mouseOverChild = null;
					}
				}

			}
		});
		addMouseTrackListener(new MouseTrackAdapter() {

			@Override
			public void mouseExit(MouseEvent e) {
				// Leaving the canvas ends hover the same way as moving onto empty space inside it.
				if ( mouseOverChild != null ) {
					e.x -= mouseOverChild.getBounds().x;
					e.y -= mouseOverChild.getBounds().y;
					mouseOverChild.fireMouseExit(e);
					mouseOverChild = null;
				}

			}
		});
	}

	/**
	 * There is no duplicate check, so a control added twice is painted twice.
	 */
	public void addControl(LightweightControl control) {
		children.add(control);
	}

	public void removeControl(LightweightControl control) {
		children.remove(control);
	}

}
