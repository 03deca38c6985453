/*
 * Mouse listener base that passes a mouse-up to subclasses only when an accepted mouse-down on the
 * same listener came before it. It also detaches itself from each control when that control is
 * disposed.
 */
package com.zalralix.widgets;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Control;

public abstract class McAbstractMouseAdapter extends MouseAdapter {

	private MouseEvent lastMouseDown = null;

	@SuppressWarnings("unused")
	private McAbstractMouseAdapter() {} // INFO: disallow no argument constructor

	/**
	 * A null widget is allowed and attaches nothing; addListenerTo can register the listener on a
	 * control later.
	 */
	public McAbstractMouseAdapter(final Control widget) {
		if (widget != null) {
			addListenerTo(widget);
		}
	}

	public void addListenerTo(final Control widget) {
		widget.addMouseListener(this);
		widget.addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(final DisposeEvent e) {
				widget.removeMouseListener(McAbstractMouseAdapter.this);
			}

		});
	}

	@Override
	public final void mouseDown(final MouseEvent e) {
		if (safeMouseDown(e)) {
			lastMouseDown = e;
		}
	}

	@Override
	public final void mouseUp(final MouseEvent e) {
		if (isEventLocal(e)) {
			safeMouseUp(e);
		}
	}

	public abstract boolean safeMouseDown(MouseEvent e);

	public abstract void safeMouseUp(MouseEvent e);

	// INFO: only consider mouse events if the mouse-down was on this widget
	protected boolean isEventLocal(final MouseEvent e) {
		// Consumes the stored mouse-down, so a second mouse-up without a new accepted mouse-down
		// is ignored.
		if (lastMouseDown == null) {
			return false;
		}
		lastMouseDown = null;
		return true;
	}
}
