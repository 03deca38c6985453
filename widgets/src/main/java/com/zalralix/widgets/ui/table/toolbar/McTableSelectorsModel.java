/*
 * Keeps the state of the table toolbar's three combo pickers (tree show level, row height mode and
 * row height lines) and keeps it in step with a table model. The constructor fills each picker
 * with titles from an enum and selects the entry that matches the table's current expand level,
 * row height mode and row height. It then listens to the table model so that expanding or
 * collapsing rows and replacing all rows update the show-level picker. Each picker's selection
 * index is used as the ordinal of its enum, so the title lists and the enum value order must
 * match. Most widget-model callbacks do nothing here, and valueChanged fires VALUE_CHANGED to this
 * model's observers.
 */
package com.zalralix.widgets.ui.table.toolbar;

import com.zalralix.ui.style.MeTreeTableExpandLevel;
import com.zalralix.ui.style.MiWidgetStyle;
import com.zalralix.util.McKey;
import com.zalralix.util.McText;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.listener.McAbstractChangeId;
import com.zalralix.util.listener.McObserved;
import com.zalralix.util.listener.MiChange;
import com.zalralix.util.listener.MiListener;
import com.zalralix.widgets.focus.MeInternalWidgetFocusType;
import com.zalralix.widgets.focus.MiInternalWidgetFocusModel;
import com.zalralix.widgets.models.MeDirection;
import com.zalralix.widgets.models.MeGuiWidgetType;
import com.zalralix.widgets.models.MiBasicWidgetModel;
import com.zalralix.widgets.models.combo.McComboPickerWidgetModel;
import com.zalralix.widgets.models.table.MiTableWidgetColumnModel;
import com.zalralix.widgets.models.table.MiTableWidgetModel;
import com.zalralix.widgets.ui.table.toolbar.McGridViewerModeFactoryImpl.MeGridViewerMode;
import com.zalralix.widgets.ui.table.toolbar.McTableSelectors.MeRowHeightLines;
import com.zalralix.widgets.ui.table.toolbar.McTableSelectors.MeShowLevels;

import java.util.Iterator;
import java.util.Map;

public class McTableSelectorsModel extends McObserved implements MiBasicWidgetModel {

	private final MiTableWidgetModel tableModel;
	/**
	 * These pickers have package visibility, so other classes in this package can reach them
	 * directly.
	 */
	final McComboPickerWidgetModel showLevelPickerModel;
	final McComboPickerWidgetModel rowHeightPickerModel;
	final McComboPickerWidgetModel rowHeightLinesPickerModel;

	public McTableSelectorsModel(final MiTableWidgetModel tableModel) {
		this.tableModel = tableModel;

		showLevelPickerModel = new McComboPickerWidgetModel();
		showLevelPickerModel.setItems(MeShowLevels.toTitles());
		// Only showLevelPickerModel is touched here, so this call is safe before the other two
		// pickers are created.
		setShowLevel(tableModel.getExpandLevel());

		rowHeightPickerModel = new McComboPickerWidgetModel();
		rowHeightPickerModel.setItems(MeGridViewerMode.toTitles());
		// The converted mode's ordinal is the picker index, because the items come from
		// MeGridViewerMode.toTitles().
		rowHeightPickerModel.select(McTableSelectors.convertToGridViewerMode(tableModel.getRowHeightMode()).ordinal());

		rowHeightLinesPickerModel = new McComboPickerWidgetModel();
		rowHeightLinesPickerModel.setItems(MeRowHeightLines.toTitles());
		// A null result means the table's row height matches no entry, so nothing is selected and
		// getRowHeightLines falls back to the table's raw row height.
		final MeRowHeightLines initialLines = MeRowHeightLines.getRowHeightLines(getTableModel().getRowHeight());
		if (initialLines != null) {
			rowHeightLinesPickerModel.select(initialLines.ordinal());
		}

		tableModel.addListener(new MiListener() {
			@Override
			public void changed(final Map<McAbstractChangeId<?>, MiChange> changes) {
				// After a user expands or collapses a range, the tree no longer shows a single
				// uniform level, so the picker is set to the NOT_SELECTED entry.
				if (changes.containsKey(MiTableWidgetModel.ROWS_RANGE_COLLAPSED)
					|| changes.containsKey(MiTableWidgetModel.ROWS_RANGE_EXPANDED)) {
					showLevelPickerModel.select(MeShowLevels.NOT_SELECTED.ordinal());
				}
				// When the whole row set is replaced, the picker is synced again from the table's
				// expand level.
				if (changes.containsKey(MiTableWidgetModel.ALL_ROWS_CHANGED)) {
					setShowLevel(tableModel.getExpandLevel());
				}
			}
		});
	}

	public MiTableWidgetModel getTableModel() {
		return tableModel;
	}

	/**
	 * Returns at the first visible LONG_TEXT_FIELD column; a table with no visible columns gives
	 * false.
	 */
	public boolean hasMultiline() {
		final Iterable<MiTableWidgetColumnModel> visibleColumns = tableModel.getVisibleColumns();
		for (final MiTableWidgetColumnModel columnModel : visibleColumns) {
			if (columnModel.getType() == MeGuiWidgetType.LONG_TEXT_FIELD) { return true; }
		}
		return false;
	}

	public void setRowHeightGuiValue() {
		final MeGridViewerMode rowHeightStyle = getRowHeightStyle();
		// The lines picker is closed for SINGLE_LINE and ADAPTIVE and open for every other mode;
		// observers are always notified, even if nothing changed.
		final boolean close = rowHeightStyle == MeGridViewerMode.SINGLE_LINE || rowHeightStyle == MeGridViewerMode.ADAPTIVE;
		rowHeightLinesPickerModel.setClosedState(close);
		valueChanged(true);
	}

	public MeGridViewerMode getRowHeightStyle() {
		final int selectionIndex = rowHeightPickerModel.getSelectionIndex();
		// With no selection (index below zero) the mode defaults to SINGLE_LINE; index 2 would map
		// to MeGridViewerMode.values()[2].
		return selectionIndex >= 0 ? MeGridViewerMode.values()[selectionIndex] : MeGridViewerMode.SINGLE_LINE;
	}

	public void setRowHeightStyle(final MeGridViewerMode rowHeightStyle, final boolean update) {
		// This does nothing when the mode is already selected, so neither the closed state nor any
		// event changes.
		if (rowHeightPickerModel.getSelectionIndex() != rowHeightStyle.ordinal()) {
			rowHeightPickerModel.select(rowHeightStyle.ordinal());
			final boolean enabled = rowHeightStyle != MeGridViewerMode.SINGLE_LINE && rowHeightStyle != MeGridViewerMode.ADAPTIVE;
			rowHeightLinesPickerModel.setClosedState(!enabled);
			// Passing update as false changes the selection and the lines picker without firing
			// VALUE_CHANGED.
			if (update) {
				valueChanged(true);
			}
		}
	}

	public int getRowHeightLines() {
		final int selectionIndex = rowHeightLinesPickerModel.getSelectionIndex();
		// With no selection the table's own row height is returned, not a picker value.
		return selectionIndex >= 0 ? MeRowHeightLines.values()[selectionIndex].getLines() : getTableModel().getRowHeight();
	}

	public void setRowHeightLines(final int rowHeightLines) {
		// A count that matches no MeRowHeightLines entry is ignored, and the previous selection
		// stays.
		if (getRowHeightLines() != rowHeightLines) {
			final MeRowHeightLines item = MeRowHeightLines.getRowHeightLines(rowHeightLines);
			if (item != null) {
				rowHeightLinesPickerModel.select(item.ordinal());
			}
		}
	}

	public boolean isTree() {
		return tableModel.isTree();
	}

	/**
	 * The selectors are shown for tree tables or when any visible column holds long text.
	 */
	public boolean isVisible() {
		boolean show = false;
		final boolean tree = tableModel.isTree();
		if (hasMultiline() || tree) {
			show = true;
		}
		return show;
	}

	public MeTreeTableExpandLevel getShowLevel() {
		final int selectedIndex = showLevelPickerModel.getSelectionIndex();
		// With no selection this returns MeTreeTableExpandLevel.NOT_SELECTED.
		return selectedIndex >= 0 ? MeShowLevels.values()[selectedIndex].getLevel() : MeTreeTableExpandLevel.NOT_SELECTED;
	}

	public void setShowLevel(final MeTreeTableExpandLevel level) {
		// A level that has no MeShowLevels entry is ignored and leaves the current selection
		// unchanged.
		if (getShowLevel() != level) {
			final MeShowLevels item = MeShowLevels.getShowLevel(level);
			if (item != null) {
				showLevelPickerModel.select(item.ordinal());
			}
		}
	}

	/**
	 * This model has no id, style, closed, mandatory or waiting state of its own, so these
	 * overrides return fixed answers or do nothing.
	 */
	@Override
	public void closeStateChanged() {}

	@Override
	public String getId() {
		return null;
	}

	@Override
	public MiText getTooltip() {
		return McText.undefined();
	}

	@Override
	public MiWidgetStyle getWidgetStyle() {
		return null;
	}

	@Override
	public boolean isClosed() {
		return false;
	}

	@Override
	public boolean isMandatory() {
		return false;
	}

	@Override
	public boolean isWaiting() {
		return false;
	}

	@Override
	public void mandatoryStateChanged() {}

	@Override
	public void shiftTabPressed() {

	}

	@Override
	public void tabPressed() {

	}

	@Override
	public void updateCaretPosition() {

	}

	@Override
	public void valueChanged(final boolean useFormatting) {
		// useFormatting is not used here; observers only receive VALUE_CHANGED.
		fireSimpleChanged(VALUE_CHANGED);
	}

	@Override
	public void waitingStateChanged() {}

	@Override
	public void shadowTitleChanged() {

	}

	@Override
	public void endEditing() {

	}

	@Override
	public void acquireFocus(final MeDirection direction) {

	}

	@Override
	public void acquireFocusWithoutSelection() {

	}

	@Override
	public void retrieveFocus() {

	}

	@Override
	public void widgetStyleChanged() {

	}

	@Override
	public void focusGained() {

	}

	@Override
	public void selectionChanged() {

	}

	@Override
	public void selectText() {

	}

	@Override
	public String getGuiValue() {
		// The selectors have no single text value, so reading or copying one throws a
		// not-supported error.
		throw McError.createNotSupported();
	}

	@Override
	public String copyValue() {
		throw McError.createNotSupported();
	}

	MiOpt<MiInternalWidgetFocusModel> getFocusControlModel(final MeInternalWidgetFocusType type) {
		// Focus models are looked up on the table with an undefined key.
		return tableModel.getFocusControlModel(type, McKey.undefined());
	}
}
