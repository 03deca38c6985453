/*
 * Represents one row of a test table tree. It maps column identifiers to cell models, links itself
 * into its parent row's children when it is constructed, and keeps expanded and selected flags.
 * Expanding or collapsing notifies observers through the inherited change mechanism. Selection
 * only stores the row flag, per-cell selection is always false, and multi-selection is ignored.
 */
package com.zalralix.widgets.models.internal.table;

import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.api.data.datavalue.McIntegerDataValue;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiOpt;
import com.zalralix.util.listener.McAbstractChangeId;
import com.zalralix.util.listener.McObserved;
import com.zalralix.util.listener.McRangeChange;
import com.zalralix.util.listener.MiChange;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiMap;
import com.zalralix.widgets.models.table.MiGuiDefaultTableCellModel;
import com.zalralix.widgets.models.table.MiTableRowIdentifier;
import com.zalralix.widgets.models.table.MiTableWidgetModel;
import com.zalralix.widgets.models.table.MiTableWidgetRecord;

import java.util.Collections;

public class McTestDefaultGuiTableRecord extends McObserved implements MiTableWidgetRecord<MiGuiDefaultTableCellModel<?>> {

	/**
	 * Kept as passed in, not copied, so getCells and getCellModel see later changes the caller
	 * makes to this map.
	 */
	private final MiMap<MiIdentifier, MiGuiDefaultTableCellModel<?>> cells;
	/**
	 * Filled only by child constructors calling addChild on this row, in the order the children
	 * were constructed.
	 */
	private final MiList<McTestDefaultGuiTableRecord> children = McTypeSafe.createArrayList();
	private final McTestDefaultGuiTableRecord parent;
	private final MiIdentifier rowId;
	private final int rowNumber;
	private boolean isExpanded;
	private boolean selected;

	public McTestDefaultGuiTableRecord(final MiMap<MiIdentifier, MiGuiDefaultTableCellModel<?>> cells) {
		this(cells, null, -1);
	}

	/**
	 * uniqueRowId becomes the row index unchanged and, plus one, the identifier. The one-argument
	 * constructor passes -1, which gives index -1 and identifier 0. A child appears in its
	 * parent's children as soon as it is constructed.
	 */
	public McTestDefaultGuiTableRecord(final MiMap<MiIdentifier, MiGuiDefaultTableCellModel<?>> cells, final McTestDefaultGuiTableRecord parent, final int uniqueRowId) {
		this.cells = cells;
		this.parent = parent;
		if(parent != null) {
			parent.addChild(this);
		}
		this.rowId = new McTestTableRowIdentifier(uniqueRowId + 1);
		this.rowNumber = uniqueRowId;
	}

	private void addChild(final McTestDefaultGuiTableRecord child) {
		this.children.add(child);
	}

	@Override
	public MiOpt<MiGuiDefaultTableCellModel<?>> getCellModel(final MiIdentifier columnName) {
		// A column missing from the map yields none; otherwise the stored model is wrapped in an
		// option.
		return this.cells.containsKeyTS(columnName) ? McOpt.opt(this.cells.getTS(columnName)) : McOpt.<MiGuiDefaultTableCellModel<?>> none();
	}

	@Override
	public boolean hasCellModel(final MiIdentifier columnName) {
		return this.cells.containsKeyTS(columnName);
	}

	@Override
	public MiTableWidgetRecord<MiGuiDefaultTableCellModel<?>>[] getChildren() {
		// A row without children gets a new empty array; otherwise the children come back in
		// insertion order.
		if(this.children.size() == 0) {
			return new McTestDefaultGuiTableRecord[0];
		} else {
			return this.children.toArray(new McTestDefaultGuiTableRecord[0]);
		}
	}

	@Override
	public MiTableWidgetRecord<?> getParent() {
		return this.parent;
	}

	@Override
	public boolean hasChildren() {
		if(this.children.size() > 0) {
			return true;
		}
		return false;
	}

	public MiMap<MiIdentifier, MiGuiDefaultTableCellModel<?>> getCells() {
		return this.cells;
	}

	@Override
	public MiTableRowIdentifier getRowId() {
		// Each call builds a new identifier wrapper around the same rowId, with the integer null
		// value as its tree context.
		return new MiTableRowIdentifier() {
			@Override
			public MiIdentifier getId() {
				return rowId;
			}

			@Override
			public McDataValue getTreeContextId() {
				return McIntegerDataValue.getNull();
			}
		};
	}

	@Override
	public int getRowIndex() {
		return this.rowNumber;
	}

	@Override
	public boolean isExpanded() {
		return this.isExpanded;
	}

	/**
	 * Tells the listening table model, which passes it on to the table as a one-row range.
	 */
	@Override
	public void setExpanded(final boolean expanded) {
		this.isExpanded = expanded;
		// The range starts and ends at rowNumber, and the new value picks the expanded or
		// collapsed key. The event fires even when the flag is unchanged, so calling
		// setExpanded(true) twice fires two expanded events.
		fireChanged(Collections.<McAbstractChangeId<?>, MiChange> singletonMap(expanded ? MiTableWidgetModel.ROWS_RANGE_EXPANDED : MiTableWidgetModel.ROWS_RANGE_COLLAPSED, new McRangeChange<Integer>(rowNumber, rowNumber)));
	}

	@Override
	public boolean isCellSelected(final MiIdentifier columnId) {
		// Cells are never reported as selected on their own; only the row-level flag below is
		// tracked.
		return false;
	}

	@Override
	public boolean isSelected() {
		return this.selected;
	}

	@Override
	public void setSelected(final boolean b) {
		this.selected = b;
	}

	@Override
	public boolean isEmpty() {
		return false;
	}

	/**
	 * Multi-selection is ignored, and clearCache likewise does nothing.
	 */
	@Override
	public void setMultiSelected(final boolean b) {

	}

	@Override
	public void clearCache() {}

}
