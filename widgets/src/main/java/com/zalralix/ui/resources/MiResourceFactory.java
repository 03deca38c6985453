package com.zalralix.ui.resources;

import com.zalralix.util.MiKey;

public interface MiResourceFactory {

	/** The icon of the file named by the key. */
	MiIcon createIcon(MiKey iconKey);
}
