/*
 * Contract for a checkbox view bound to a text-based widget model. It combines the common widget
 * and has-model interfaces with focus, visibility, bounds and listener-registration methods whose
 * signatures match SWT Control, so a Composite subclass such as McPlainCheckboxView gets most of
 * them by inheritance. The drop-down listener and activate hooks let checkbox views follow the
 * same protocol as other widgets.
 */
package com.zalralix.widgets.ui.checkboxViews;

import com.zalralix.widgets.MiHasModel;
import com.zalralix.widgets.MiZalralixWidget;
import com.zalralix.widgets.models.MiTextWidgetModel;
import com.zalralix.widgets.ui.MiShowHideDropDownListener;

import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.graphics.Rectangle;

public interface MiCheckboxView<T extends MiTextWidgetModel> extends MiZalralixWidget, MiHasModel<T> {

	/**
	 * Returns whether focus was taken. McPlainCheckboxView tries its text widget before the
	 * composite.
	 */
	boolean setFocus();

	boolean isFocused();

	void addTraverseListener(org.eclipse.swt.events.TraverseListener listener);

	void removeTraverseListener(org.eclipse.swt.events.TraverseListener listener);

	void addFocusListener(org.eclipse.swt.events.FocusListener focusListener);

	void addMouseListener(org.eclipse.swt.events.MouseListener mouseListener);

	void removeFocusListener(org.eclipse.swt.events.FocusListener focusListener);

	void removeMouseListener(org.eclipse.swt.events.MouseListener mouseListener);

	void addMenuDetectListener(org.eclipse.swt.events.MenuDetectListener menuListener);

	void removeMenuDetectListener(org.eclipse.swt.events.MenuDetectListener menuListener);

	void addShowHideDropDownListener(MiShowHideDropDownListener listener);

	void removeShowHideDropDownListener(MiShowHideDropDownListener listener);

	void addDisposeListener(org.eclipse.swt.events.DisposeListener disposeListener);

	void setBounds(Rectangle bounds);

	void setVisible(boolean visible);

	boolean isVisible();

	void addKeyListener(KeyListener keyListener);

	void removeKeyListener(KeyListener keyListener);

	/**
	 * McPlainCheckboxView implements this with an empty body.
	 */
	void activate();

}
