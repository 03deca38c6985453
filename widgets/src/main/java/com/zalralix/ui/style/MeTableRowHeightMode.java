package com.zalralix.ui.style;

/**
 * Row height mode of a table. The multiline modes take their line count from the table model's
 * row height.
 */
public enum MeTableRowHeightMode {
	SINGLE_LINE,
	FIT_TO_CONTENTS,
	ALL_MULTILINE,
	SELECTED_MULTILINE
}
