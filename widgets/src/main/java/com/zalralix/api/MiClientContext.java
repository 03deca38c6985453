package com.zalralix.api;

import com.zalralix.api.environment.MiEnvironment;

/**
 * The signed-in client session.
 */
public interface MiClientContext {

	MiEnvironment getEnvironment();
}
