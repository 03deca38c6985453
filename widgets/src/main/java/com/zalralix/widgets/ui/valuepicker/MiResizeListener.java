/*
 * Callback for column width changes that also reports the minimum grid width.
 */
package com.zalralix.widgets.ui.valuepicker;

import com.zalralix.util.MiIdentifier;

public interface MiResizeListener {

	public abstract void columnResized(final MiIdentifier columnId, final int newSize);

	public abstract int getMinGridWidth();

}
