/*
 * Focus model that takes callbacks per type and receives focus requests from controls.
 */
package com.zalralix.widgets.focus;

public interface MiInternalWidgetFocusModel {

	public void requestFocus();

	public void registerCallback(MiInternalWidgetFocusCallback focusCallback, MeInternalWidgetFocusType type);

}
