/*
 * Defines the contract for an editor control laid over a cell and typed by the model value it
 * edits. A caller positions and shows the control through its bounds and visibility, moves focus,
 * and subscribes to dispose, key, traverse, menu detect, drop-down show/hide and invalid state
 * events. Every add method except dispose has a matching remove.
 */
package com.zalralix.widgets.util;

import com.zalralix.widgets.MiHasModel;
import com.zalralix.widgets.ui.MiShowHideDropDownListener;

import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;

public interface MiCellEditor<T> extends MiHasModel<T> {
	/**
	 * The callback carries no arguments, so a listener has to query the editor itself to learn the
	 * new validity.
	 */
	public interface MiInvalidStateChangeListener {
		void invalidStateChanged();
	}

	public Control getComponent();

	public void setBounds(Rectangle bounds);

	public void setVisible(boolean show);

	public boolean isVisible();

	public boolean setFocus();

	public boolean isFocused();

	public void addDisposeListener(DisposeListener listener);

	public void addKeyListener(KeyListener listener);

	public void removeKeyListener(KeyListener listener);

	public void addTraverseListener(TraverseListener listener);

	public void removeTraverseListener(TraverseListener listener);

	void addMenuDetectListener(MenuDetectListener listener);

	void removeMenuDetectListener(MenuDetectListener listener);

	public void addShowHideDropDownListener(MiShowHideDropDownListener listener);

	public void removeShowHideDropDownListener(MiShowHideDropDownListener listener);

	public void addInvalidStateListener(MiInvalidStateChangeListener listener);

	public void removeInvalidStateListener(MiInvalidStateChangeListener listener);

	/**
	 * This will force flush and grab keyboard focus and mouse exclusivity for the component
	 */
	public void activate();

	public void selectAll();
}
