package com.zalralix.util.icons;

import com.zalralix.util.MiKey;

/**
 * Provides the file name of an icon.
 */
public interface MiIconFilenameProvider {

	MiKey get();
}
