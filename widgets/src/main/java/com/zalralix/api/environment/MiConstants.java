package com.zalralix.api.environment;

/**
 * Path segments of the environment.
 */
public interface MiConstants {
	String SYSTEM_PATH = "system";
	String BO_PATH = "bo";
	String DISABLE_BO_PERFORMANCE_FIX = "disablePerformanceFix";
}
