/*
 * Direction of a chart's layout.
 */
package com.zalralix.ui.style;

/**
 * Chart orientation.
 */
public enum MeOrientation {
	HORIZONTAL,
	VERTICAL
}
