/*
 * Base for drawn-only controls inside a LightweightContainer. The constructor puts the control in
 * the container's child list and registers a dispose listener, so the control leaves the list when
 * it or the container is disposed. The container paints the control through paintControl, which
 * subclasses supply. It delivers mouse events through the package-private fire methods in
 * control-local coordinates, and these reach each listener registered here in the order added.
 */
package com.zalralix.widgets.tabs.lightweight;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Rectangle;

public abstract class LightweightControl implements PaintListener {

	protected final LightweightContainer parent;
	protected Rectangle bounds;
	protected Object layoutData;
	private final List<MouseListener> mouseListeners = new ArrayList<MouseListener>();
	private final List<MouseMoveListener> mouseMoveListeners = new ArrayList<MouseMoveListener>();
	private final List<MouseTrackListener> mouseTrackListeners = new ArrayList<MouseTrackListener>();
	protected Color background;
	protected Color foreground;
	private DisposeListener parentDisposeListener;

	public LightweightControl(LightweightContainer parent) {
		this.parent = parent;
		// Starts as the container's own bounds until setBounds is called; the container paints and
		// hit-tests by these bounds.
		bounds = parent.getBounds();
		this.parent.addControl(this);
		parentDisposeListener = new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent e) {
				dispose();
			}
		};
		this.parent.addDisposeListener(parentDisposeListener);
	}

	public void dispose() {
		parent.removeControl(this);
		// removeDisposeListener would throw on a disposed widget, so it is skipped then;
		// removeControl does nothing if the control is already gone from the list.
		if (!parent.isDisposed()) {
			parent.removeDisposeListener(parentDisposeListener);
		}
	}

	public void setBounds(Rectangle bounds) {
		// Stored as given, not copied, so later changes to the same rectangle move the control.
		this.bounds = bounds;
	}

	public Rectangle getBounds() {
		return bounds;
	}

	public void setLayoutData(Object layoutData) {
		this.layoutData = layoutData;
	}

	public void addMouseListener(MouseListener listener) {
		mouseListeners.add(listener);
	}

	public void removeMouseListener(MouseListener listener) {
		mouseListeners.remove(listener);
	}

	public void addMouseMoveListener(MouseMoveListener listener) {
		mouseMoveListeners.add(listener);
	}

	public void removeMouseMoveListener(MouseMoveListener listener) {
		mouseMoveListeners.remove(listener);
	}

	public void addMouseTrackListener(MouseTrackListener listener) {
		mouseTrackListeners.add(listener);
	}

	public void removeMouseTrackListener(MouseTrackListener listener) {
		mouseTrackListeners.remove(listener);
	}

	/**
	 * Called by the container with e already shifted to this control's origin.
	 */
	void fireMouseUp(MouseEvent e) {
		for (MouseListener listener : mouseListeners) {
			listener.mouseUp(e);
		}
	}

	void fireMouseDown(MouseEvent e) {
		for (MouseListener listener : mouseListeners) {
			listener.mouseDown(e);
		}
	}

	void fireMouseDoubleClick(MouseEvent e) {
		for (MouseListener listener : mouseListeners) {
			listener.mouseDoubleClick(e);
		}
	}

	void fireMouseMove(MouseEvent e) {
		for (MouseMoveListener listener : mouseMoveListeners) {
			listener.mouseMove(e);
		}
	}

	/**
	 * The container fires hover together with enter, once each time the pointer moves onto this
	 * control, not after a pause.
	 */
	void fireMouseHover(MouseEvent e) {
		for (MouseTrackListener listener : mouseTrackListeners) {
			listener.mouseHover(e);
		}
	}

	void fireMouseExit(MouseEvent e) {
		for (MouseTrackListener listener : mouseTrackListeners) {
			listener.mouseExit(e);
		}
	}

	void fireMouseEnter(MouseEvent e) {
		for (MouseTrackListener listener : mouseTrackListeners) {
			listener.mouseEnter(e);
		}
	}

	public void setBackground(Color color) {
		background = color;
	}

	public void setForeground(Color color) {
		foreground = color;
	}

	public Color getBackground() {
		return background;
	}

	public Color getForeground() {
		return foreground;
	}

	public void redraw() {
		// Damages only this control's area of the container; the resulting paint reaches this
		// control and any other child overlapping that area.
		parent.redraw(bounds.x, bounds.y, bounds.width, bounds.height, true);
	}


}
