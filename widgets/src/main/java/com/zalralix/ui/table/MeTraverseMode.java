package com.zalralix.ui.table;

/**
 * How the current cell moves at the table edge. WALL: it stops there instead of wrapping.
 */
public enum MeTraverseMode {
	WALL
}
