package com.zalralix.api.configuration.coupling;

import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.util.MiKey;

/**
 * Named and positional arguments of a browser widget. A missing argument is a value whose
 * getAsString() is "", never null.
 */
public interface MiBrowserWidgetArguments {

	McDataValue get(MiKey name);

	McDataValue get(int index);
}
