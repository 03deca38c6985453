package com.zalralix.widgets.models.table;

import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.util.MiIdentifier;

/** Provides access to necessary Id from a Table Row */
public interface MiTableRowIdentifier {
	/** returns the id belonging to the row */
	public MiIdentifier getId();

	/** might return the id belonging to the context node if this is a tree row. */
	public McDataValue getTreeContextId();
}
