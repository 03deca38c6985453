package com.zalralix.ui.table;

import com.zalralix.util.MiIdentifier;

/**
 * A table cell addressed by row and column id. Cells with the same ids are equal.
 */
public interface MiTableCell {

	MiIdentifier getRow();

	MiIdentifier getColumn();

	/** True only when both row and column are defined. */
	boolean isDefined();
}
