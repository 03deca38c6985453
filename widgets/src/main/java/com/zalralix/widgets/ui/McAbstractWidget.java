/*
 * Base SWT composite for the widget interface that reports a zero baseline and no extra size
 * beyond text, returns itself as its component, and tells every registered listener when SWT
 * disposes it.
 */
package com.zalralix.widgets.ui;

import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.widgets.MiZalralixWidget;
import com.zalralix.widgets.events.MiWidgetDisposedListener;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public abstract class McAbstractWidget extends Composite implements MiZalralixWidget {
	private final MiList<MiWidgetDisposedListener> disposedListeners = McTypeSafe.createArrayList();

	public McAbstractWidget(final Composite parent, final int style) {
		super(parent, style);
		// The listener is added in the constructor, so every instance relays its disposal to
		// listeners in the order they were added; a listener added twice is called twice.
		this.addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(final DisposeEvent e) {
				notifyDisposeListeners();
			}
		});
	}

	@Override
	public int getBaseline() {
		return 0;
	}

	@Override
	public int getNonTextWidth() {
		return 0;
	}

	@Override
	public int getNonTextHeight() {
		return 0;
	}

	@Override
	public Control getComponent() {
		return this;
	}

	@Override
	public void addWidgetDisposedListener(final MiWidgetDisposedListener listener) {
		this.disposedListeners.add(listener);
	}

	protected void notifyDisposeListeners() {
		for (final MiWidgetDisposedListener listener : this.disposedListeners) {
			listener.widgetDisposed();
		}
	}

}
