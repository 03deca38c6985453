package com.zalralix.api.configuration.coupling;

/**
 * The configuration the host hands to a browser widget.
 */
public interface MiBrowserWidgetConfiguration {

	MiBrowserWidgetArguments getArguments();
}
