/*
 * Declares no methods; types use it purely as a marker.
 */
package com.zalralix.widgets.models.valuepicker;

public interface MiPopupPickerWidgetModel
{
}
