package com.zalralix.ui.style;

/**
 * How many levels of a tree table are expanded.
 */
public enum MeTreeTableExpandLevel {
	ONE_LEVEL,
	TWO_LEVELS,
	/** Three levels. */
	TREE_LEVELS,
	FOUR_LEVELS,
	FIVE_LEVELS,
	SIX_LEVELS,
	SEVEN_LEVELS,
	ALL_LEVELS,
	NOT_SELECTED;

	private static final MeTreeTableExpandLevel[] NUMBERED = {
			ONE_LEVEL, TWO_LEVELS, TREE_LEVELS, FOUR_LEVELS, FIVE_LEVELS, SIX_LEVELS, SEVEN_LEVELS };

	/**
	 * A JFace-style level: 1..7 give ONE_LEVEL..SEVEN_LEVELS, -1 (all levels) or more than 7 give
	 * ALL_LEVELS, anything else NOT_SELECTED.
	 */
	public static MeTreeTableExpandLevel byNumber(final int level) {
		if (level >= 1 && level <= NUMBERED.length) {
			return NUMBERED[level - 1];
		}
		if (level == -1 || level > NUMBERED.length) {
			return ALL_LEVELS;
		}
		return NOT_SELECTED;
	}
}
