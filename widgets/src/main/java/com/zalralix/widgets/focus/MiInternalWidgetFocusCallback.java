/*
 * Hooks a focus model calls to focus, unfocus, test and select a control.
 */
package com.zalralix.widgets.focus;

public interface MiInternalWidgetFocusCallback {

	public void applyFocus(boolean parentHasFocus);

	public void retrieveFocus();

	public boolean isVisible();

	public void select();
}
