/*
 * Content of a browser widget; it takes model callbacks and control-bar operations, and initialize
 * hands it the owning widget.
 */
package com.zalralix.widgets.ui;

import com.zalralix.widgets.models.MiBrowserControlBarOperations;
import com.zalralix.widgets.models.MiBrowserWidgetModel;

public interface MiBrowserWidgetContent extends MiBrowserWidgetModel.MiCallback, MiBrowserControlBarOperations{
	
	void initialize(final McBrowserWidget browserWidget);
	
}
