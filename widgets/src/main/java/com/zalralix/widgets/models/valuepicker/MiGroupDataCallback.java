/*
 * Receives a restriction value together with the identifier of the group data it belongs to.
 */
package com.zalralix.widgets.models.valuepicker;

import com.zalralix.util.McGroupDataIdentifier;
import com.zalralix.widgets.values.MiRestrictionGuiValue;

/**
 * Special callback for group data.
 */
public interface MiGroupDataCallback<T>
{
	void groupDataAvailable(MiRestrictionGuiValue<T> restriction, McGroupDataIdentifier groupDataId);
}
