/*
 * Operating-system families McOSToolbox tells apart; OTHER is any unmatched os.name.
 */
package com.zalralix.os;

public enum MeOS {
	WINDOWS, MACOS, LINUX, OTHER
}
