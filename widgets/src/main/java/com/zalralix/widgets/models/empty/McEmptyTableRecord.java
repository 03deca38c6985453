/*
 * Represents one table row whose cells are fixed placeholder models: it looks cells up by column
 * id in the map it is given and answers every tree, selection and expansion query with a constant.
 * It has no parent or children and reports itself empty. The setters and clearCache discard their
 * input, so its state never changes after construction.
 */
package com.zalralix.widgets.models.empty;

import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.api.data.datavalue.McIntegerDataValue;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiOpt;
import com.zalralix.util.listener.McObserved;
import com.zalralix.util.typesafe.MiMap;
import com.zalralix.widgets.models.MiBasicWidgetModel;
import com.zalralix.widgets.models.internal.table.McTestTableRowIdentifier;
import com.zalralix.widgets.models.table.MiTableRowIdentifier;
import com.zalralix.widgets.models.table.MiTableWidgetRecord;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class McEmptyTableRecord<T extends MiBasicWidgetModel> extends  McObserved implements MiTableWidgetRecord<T> {
	private static final Logger logger = LoggerFactory.getLogger(McEmptyTableRecord.class);

	/**
	 * Holds the caller's map by reference; getCells hands back that same map.
	 */
	private final MiMap<MiIdentifier, T> cells;
	private final MiIdentifier rowId;
	private final int rowNumber;

	public McEmptyTableRecord(MiMap<MiIdentifier, T> cells)
	{
		this(cells, 0);
	}

	/**
	 * The identifier is uniqueRowId plus one, while the index keeps uniqueRowId: uniqueRowId 3
	 * gives identifier 4 and getRowIndex 3. The one-argument constructor passes 0, giving
	 * identifier 1 and index 0.
	 */
	public McEmptyTableRecord(MiMap<MiIdentifier, T> cellsToUse, int uniqueRowId)
	{
		this.cells = cellsToUse;
		this.rowId = new McTestTableRowIdentifier(uniqueRowId + 1);
		this.rowNumber = uniqueRowId;
	}

	/**
	 * Checks the key first, so a missing column yields none instead of a wrapped lookup result;
	 * the miss is logged only at debug level.
	 */
	@Override
	public MiOpt<T> getCellModel(MiIdentifier columnName)
	{
		if(cells.containsKeyTS(columnName)) {
			return McOpt.opt(cells.getTS(columnName));
		}
		else {
			if(logger.isDebugEnabled()) {
				logger.debug("Column '" + columnName + "' not found");
			}
			return McOpt.none();
		}
	}

	@Override
	public boolean hasCellModel(MiIdentifier columnId)
	{
		return cells.containsKeyTS(columnId);
	}

	/**
	 * hasChildren reports false to match this method and getParent both returning null.
	 */
	@Override
	public MiTableWidgetRecord<T>[] getChildren()
	{
		return null;
	}

	@Override
	public MiTableWidgetRecord<?> getParent()
	{
		return null;
	}

	@Override
	public boolean hasChildren()
	{
		return false;
	}

	public MiMap<MiIdentifier, T> getCells()
	{
		return this.cells;
	}

	@Override
	public MiTableRowIdentifier getRowId()
	{
		// Builds a new identifier object on each call. Its id is the stored row identifier and its
		// tree context is a null integer value, matching a record with no parent.
		return new MiTableRowIdentifier() {

			@Override
			public MiIdentifier getId()
			{
				return McEmptyTableRecord.this.rowId;
			}

			@Override
			public McDataValue getTreeContextId()
			{
				return McIntegerDataValue.getNull();
			}
		};
	}

	@Override
	public int getRowIndex()
	{
		return this.rowNumber;
	}

	@Override
	public boolean isExpanded()
	{
		//false as these are empty
		return false;
	}

	@Override
	public void setExpanded(boolean expanded)
	{
		//ignore
	}

	@Override
	public boolean isCellSelected(MiIdentifier columnId)
	{
		return false;
	}

	@Override
	public boolean isSelected()
	{
		return false;
	}

	@Override
	public void setSelected(boolean b) {
	}

	@Override
	public boolean isEmpty()
	{
		return true;
	}

	@Override
	public void clearCache()
	{
		// ignore
	}

	@Override
	public void setMultiSelected(boolean selected) {
	}

}
