/*
 * Builds the toolbar strip shown above a table viewer, with a tree show-level picker and two
 * row-height pickers (height style and line count). Each call to inputChanged with a non-null
 * table model throws away the old controls and creates a fresh McTableSelectorsModel, and
 * createLayout then adds whichever controls that model asks for. Picker selections write into that
 * shared selectors model. This class listens to the model and, on value changes, pushes the row
 * height into the viewer and redraws its grid. Opening or closing any popup picker switches
 * key-binding contexts between pane navigation and popup handling.
 */
package com.zalralix.widgets.ui.table.toolbar;

import com.zalralix.ui.contexts.McContextService;
import com.zalralix.ui.messages.McUITexts;
import com.zalralix.ui.resources.McResourceManager;
import com.zalralix.ui.style.MeTableRowHeightMode;
import com.zalralix.ui.style.MeTreeTableExpandLevel;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.listener.McAbstractChangeId;
import com.zalralix.util.listener.MiChange;
import com.zalralix.util.listener.MiListener;
import com.zalralix.widgets.focus.McInternalWidgetFocusUtil;
import com.zalralix.widgets.focus.MeInternalWidgetFocusType;
import com.zalralix.widgets.focus.MiInternalWidgetFocusModel;
import com.zalralix.widgets.models.MiBasicWidgetModel;
import com.zalralix.widgets.models.table.MiTableWidgetModel;
import com.zalralix.widgets.models.valuepicker.MiValuePickerWidgetModel;
import com.zalralix.widgets.ui.McPopupPickerWidget;
import com.zalralix.widgets.ui.MiShowHideDropDownListener;
import com.zalralix.widgets.ui.table.viewer.McAbstractViewer;
import com.zalralix.widgets.util.McStyleManager;
import com.zalralix.widgets.util.McUtils;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * Registers itself as listener on its McTableSelectorsModel, so changes made through any picker
 * come back through changed().
 */
public class McTableSelectors extends Composite implements MiListener {

	private final McAbstractViewer viewer;
	/**
	 * Null until the first inputChanged with a non-null model; it is replaced on every rebuild, so
	 * code must not keep an old reference.
	 */
	private McTableSelectorsModel model;
	private McPopupPickerWidget showLevelPicker;
	/**
	 * Holds a chooser only while the model reports multiline; updateVisibility creates or disposes
	 * it to follow that flag.
	 */
	private MiOpt<McRowHeightChooser> rowHeightChooser = McOpt.none();

	public McTableSelectors(final Composite parent, final McAbstractViewer tableViewer, final int style) {
		super(parent, style);
		// Fills the parent's width but does not grab extra vertical space.
		setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		this.viewer = tableViewer;

		final RGB toolbarBackgroundColor = McStyleManager.getInstance().getCurrentTheme().getTableToolbarBackgroundColor();
		setBackground(McResourceManager.getInstance().getColor(toolbarBackgroundColor));

		// A click on empty toolbar area hands focus to the table model, but only when the viewer
		// currently has one.
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(final MouseEvent e) {
				final MiOpt<MiTableWidgetModel> tableModel = tableViewer.getModel();
				if (tableModel.isDefined()) {
					tableModel.get().requestFocus();
				}
			}
		});

	}

	/**
	 * Only a non-null newModel causes a rebuild; with a null newModel the existing controls and
	 * selectors model stay as they are.
	 */
	public void inputChanged(final MiTableWidgetModel newModel, final MiTableWidgetModel oldModel) {
		if (oldModel != null) {
			oldModel.removeListener(this);
		}

		if (newModel != null) {
			if (model != null) {
				model.removeListener(this);
			}
			// Disposing every child first stops controls from the previous layout from piling up;
			// the chooser reference is reset next because its controls were just disposed.
			for (final Control child : getChildren()) {
				child.dispose();
			}
			rowHeightChooser = McOpt.none();
			model = new McTableSelectorsModel(newModel);
			model.addListener(this);
			createLayout(newModel, 4);

			syncGuiWithTableModel(newModel);
		}
	}

	/**
	 * Only applies when multiline is on; it copies the table's current row-height mode into the
	 * selectors model so the pickers start out matching the table.
	 */
	private void syncGuiWithTableModel(final MiTableWidgetModel newModel) {
		if (model.hasMultiline()) {
			model.setRowHeightStyle(convertToGridViewerMode(newModel.getRowHeightMode()), true);
		}
	}

	/**
	 * Maps each table row-height mode to a grid viewer mode, for example FIT_TO_CONTENTS becomes
	 * ADAPTIVE and ALL_MULTILINE becomes FIXED_HEIGHT; any other constant throws, and a null mode
	 * fails in the switch itself.
	 */
	static McGridViewerModeFactoryImpl.MeGridViewerMode convertToGridViewerMode(final MeTableRowHeightMode mode) {
		switch (mode) {
		case SINGLE_LINE: return McGridViewerModeFactoryImpl.MeGridViewerMode.SINGLE_LINE;
		case FIT_TO_CONTENTS: return McGridViewerModeFactoryImpl.MeGridViewerMode.ADAPTIVE;
		case ALL_MULTILINE: return McGridViewerModeFactoryImpl.MeGridViewerMode.FIXED_HEIGHT;
		case SELECTED_MULTILINE: return McGridViewerModeFactoryImpl.MeGridViewerMode.SELECTED_ROW;
		default: throw McError.create("Unknown mode: " + mode);
		}
	}

	/**
	 * Creation order sets the left-to-right order in the row layout: the show-level label and
	 * picker come first, then the row-height controls.
	 */
	public void createLayout(final MiTableWidgetModel tableModel, final int marginLeft) {
		if (model.isTree()) {
			createTreeShowLevel();
		}
		if (model.hasMultiline()) {
			rowHeightChooser = McOpt.opt(new McRowHeightChooser(this));
		}

		final RowLayout rowLayout = new RowLayout(SWT.HORIZONTAL);
		rowLayout.center = true;
		rowLayout.marginLeft = marginLeft;
		// No wrapping keeps all selectors on one horizontal row, even when space is short.
		rowLayout.wrap = false;
		this.setLayout(rowLayout);

		setVisible(model.isVisible());
		pack();
	}

	private void createTreeShowLevel() {
		final Label showLevelsLabel = new Label(this, SWT.NONE);
		showLevelsLabel.setBackground(McResourceManager.getInstance().getColor(McStyleManager.getInstance().getCurrentTheme().getGeneralBackground()));
		showLevelsLabel.setText(McUITexts.treeTableLevelChooserLabel().asString());
		connectControlWithFocusModel(showLevelsLabel, MeInternalWidgetFocusType.SHOW_LEVEL_CHOOSER_LABEL);

		showLevelPicker = createPopupPicker(this, model.showLevelPickerModel);
		showLevelPicker.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				// The picker's selection index is used as an ordinal into MeShowLevels, so index 2
				// selects TREE_LEVELS and the tree then expands to three levels.
				model.setShowLevel(MeShowLevels.values()[model.showLevelPickerModel.getSelectionIndex()].level);
				viewer.expandToLevel(model.getShowLevel(), isArrowKeysSelection(e));
			}
		});
		connectControlWithFocusModel(showLevelPicker, MeInternalWidgetFocusType.SHOW_LEVEL_CHOOSER);
	}

	/**
	 * Selection events mark arrow-key changes by putting Boolean.TRUE into e.data; any other data,
	 * including null, counts as a mouse or other selection.
	 */
	public static boolean isArrowKeysSelection(final SelectionEvent e) {
		if (e.data instanceof Boolean) {
			final Boolean result = (Boolean)e.data;
			return result.booleanValue();
		}
		return false;
	}

	/**
	 * When the popup opens, pane navigation is deactivated and the popup context activated. On
	 * close, the popup context is dropped, and pane navigation comes back only if focus is still
	 * in a pane control.
	 */
	private McPopupPickerWidget createPopupPicker(final Composite parent, final MiValuePickerWidgetModel pickerModel) {
		final McPopupPickerWidget picker = McPopupPickerWidget.createPopupPickerCardField(parent, pickerModel);
		picker.addShowHideDropDownListener(new MiShowHideDropDownListener() {
			@Override
			public void popupVisible(final boolean visible) {
				if (visible) {
					McContextService.getInstance().deactivateContext("com.zalralix.ui.contexts.InPaneControlsNavigation");
					McContextService.getInstance().activateContext("com.zalralix.ui.contexts.InPopup");
				} else {
					McContextService.getInstance().deactivateContext("com.zalralix.ui.contexts.InPopup");
					if (isFocusInPaneControl()) {
						McContextService.getInstance().activateContext("com.zalralix.ui.contexts.InPaneControlsNavigation");
					}
				}
			}
		});
		picker.releaseTraverse();
		return picker;
	}

	/**
	 * Returns false when the viewer has no table model.
	 */
	private boolean isFocusInPaneControl() {
		if (viewer.getModel().isDefined()) {
			if (viewer.getModel().get().isFocusInPaneControl()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Controls whose type has no focus model in the selectors model are left unconnected.
	 */
	private void connectControlWithFocusModel(final Control control, final MeInternalWidgetFocusType type) {
		final MiOpt<MiInternalWidgetFocusModel> focusModel = model.getFocusControlModel(type);
		if (focusModel.isDefined()) {
			McInternalWidgetFocusUtil.connectTableSelectorWithFocusModel(control, focusModel.get(), type, McOpt.<McAbstractViewer> opt(viewer));
		}
	}

	/**
	 * Measures each item's text width with a GC created on the control and returns the widest one,
	 * or -1 for an empty array; the GC is disposed in the finally block even if measuring throws.
	 */
	private int getMaxTextWidth(final Control control, final String[] items) {
		final GC gc = new GC(control);
		int maxWidth = -1;
		try {
			for (final String item : items) {
				final int width = gc.textExtent(item).x;
				if (maxWidth < width) {
					maxWidth = width;
				}
			}

			return maxWidth;
		} finally {
			gc.dispose();
		}
	}

	/**
	 * Brings the chooser in line with the current multiline flag, creating or disposing it as
	 * needed. The toolbar stays visible while either multiline or tree mode is on. It then
	 * notifies the model and re-lays out the parent, including all its descendants.
	 */
	public void updateVisibility() {
		final boolean multiline = model.hasMultiline();

		if (!multiline && rowHeightChooser.isDefined()) {
			rowHeightChooser.get().dispose();
			rowHeightChooser = McOpt.none();
		}

		if (multiline && rowHeightChooser.isNone()) {
			rowHeightChooser = McOpt.opt(new McRowHeightChooser(this));
		}

		setVisible(multiline || model.isTree());

		model.valueChanged(true);
		getParent().layout(true, true);

	}

	public McTableSelectorsModel getModel() {
		return model;
	}

	/**
	 * Does nothing before the first inputChanged, since model is still null then.
	 */
	public void updateModel(final McGridViewerModeFactoryImpl.MeGridViewerMode style, final int lines) {
		if (this.model != null) {
			model.setRowHeightStyle(style, false);
			model.setRowHeightLines(lines);
		}
	}

	@Override
	public void changed(final Map<McAbstractChangeId<?>, MiChange> changes) {
		// On a value or raw-value change, the viewer gets the chosen line count (or 1 when
		// multiline is off), every grid item's height is recalculated, and the grid is redrawn.
		if (changes.containsKey(MiBasicWidgetModel.VALUE_CHANGED) || changes.containsKey((MiBasicWidgetModel.RAW_VALUE_CHANGED))) {
			viewer.applyRowHeight(model.hasMultiline() ? model.getRowHeightLines() : 1);
			viewer.recalculateRowsHeight(viewer.getGrid().getItems());
			viewer.getGrid().redraw();
		}
	}

	@Override
	public Point computeSize(final int wHint, final int hHint, final boolean changed) {
		// Reports zero size when there is no model or the model is hidden, so the parent layout
		// reserves no space for it.
		return model == null || !model.isVisible() ? new Point(0, 0) : super.computeSize(wHint, hHint, changed);
	}

	/**
	 * Groups the label, style picker and lines picker, which are always created together and
	 * disposed together.
	 */
	private class McRowHeightChooser {

		private final McPopupPickerWidget rowHeightPicker;
		private final McPopupPickerWidget rowHeightLinesPicker;
		private final Label rowHeightLabel;

		public McRowHeightChooser(final Composite parent) {
			rowHeightLabel = new Label(parent, SWT.NONE);
			final RGB generalBackground = McStyleManager.getInstance().getCurrentTheme().getTableToolbarBackgroundColor();
			rowHeightLabel.setBackground(McResourceManager.getInstance().getColor(generalBackground));

			rowHeightLabel.setText(McUITexts.tableRowHeightChooserLabel().asString());
			connectControlWithFocusModel(rowHeightLabel, MeInternalWidgetFocusType.ROW_HEIGHT_LABEL);

			RowData layoutData = new RowData();
			rowHeightPicker = createPopupPicker(parent, model.rowHeightPickerModel);
			// Width is the widest mode title plus the picker's non-text width and a caret width,
			// so no title gets clipped; the lines picker below adds no caret width.
			layoutData.width = getMaxTextWidth(rowHeightPicker, McGridViewerModeFactoryImpl.MeGridViewerMode.toTitles()) + rowHeightPicker.getNonTextWidth() + McUtils.getCaretWidth(rowHeightPicker);
			rowHeightPicker.setLayoutData(layoutData);
			rowHeightPicker.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(final SelectionEvent e) {
					updateEnableState(true, isArrowKeysSelection(e));
				}
			});
			connectControlWithFocusModel(rowHeightPicker, MeInternalWidgetFocusType.ROW_HEIGHT_PICKER);

			layoutData = new RowData();
			rowHeightLinesPicker = createPopupPicker(parent, model.rowHeightLinesPickerModel);
			layoutData.width = getMaxTextWidth(rowHeightLinesPicker, MeRowHeightLines.toTitles()) + rowHeightLinesPicker.getNonTextWidth();
			rowHeightLinesPicker.setLayoutData(layoutData);
			rowHeightLinesPicker.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(final SelectionEvent e) {
					// Expansion is re-applied only for non-arrow-key selections, so arrow-key
					// browsing through line counts does not re-expand the tree on every step.
					model.valueChanged(true);
					if (!isArrowKeysSelection(e)) {
						viewer.expandToLevel(model.getShowLevel(), false);
					}
				}
			});
			connectControlWithFocusModel(rowHeightLinesPicker, MeInternalWidgetFocusType.ROW_HEIGHT_LINES_PICKER);
			// Sets the initial enabled state without moving focus or expanding.
			updateEnableState(false, false);
		}

		/**
		 * The lines picker is enabled only for FIXED_HEIGHT or SELECTED_ROW. ADAPTIVE or
		 * SINGLE_LINE, for example, disable it and set its model's closed state.
		 */
		private void updateEnableState(final boolean updateFocus, final boolean isArrowKeysSelection) {
			model.valueChanged(true);
			final boolean enabled = model.getRowHeightStyle() == McGridViewerModeFactoryImpl.MeGridViewerMode.FIXED_HEIGHT
					|| model.getRowHeightStyle() == McGridViewerModeFactoryImpl.MeGridViewerMode.SELECTED_ROW;
			model.rowHeightLinesPickerModel.setClosedState(!enabled);
			rowHeightLinesPicker.setEnabled(enabled);

			//If updateFocus then we know that we are changing row height picker by a click with the mouse.
			if (updateFocus && !isArrowKeysSelection) {
				viewer.expandToLevel(model.getShowLevel(), false);
			}
		}

		/**
		 * Disposes the three controls but leaves the fields set, so the caller must drop its
		 * reference to this chooser.
		 */
		public void dispose() {
			rowHeightPicker.dispose();
			rowHeightLinesPicker.dispose();
			rowHeightLabel.dispose();
		}
	}

	/**
	 * Line counts offered by the lines picker; each title is the count written as text.
	 */
	enum MeRowHeightLines {
		TWO_LINES("2", 2),
		THREE_LINES("3", 3),
		FOUR_LINES("4", 4),
		FIVE_LINES("5", 5),
		TEN_LINES("10", 10),
		FIFTEEN_LINES("15", 15),
		TWENTYFIVE_LINES("25", 25);
		private final String title;
		private final int lines;

		private MeRowHeightLines(final String title, final int lines) {
			this.title = title;
			this.lines = lines;
		}

		int getLines() {
			return lines;
		}

		/**
		 * Returns null for a count that is not offered, for example 6.
		 */
		static MeRowHeightLines getRowHeightLines(final int rowHeightLines) {
			for (final MeRowHeightLines item : values()) {
				if (item.lines == rowHeightLines) {
					return item;
				}
			}
			return null;
		}

		/**
		 * Fills the array by ordinal, so titles follow declaration order: "2", "3", "4", "5",
		 * "10", "15", "25".
		 */
		static String[] toTitles() {
			final String[] result = new String[values().length];
			for (final MeRowHeightLines item : values()) {
				result[item.ordinal()] = item.title;
			}
			return result;
		}
	}

	/**
	 * Tree expansion choices; NOT_SELECTED has an empty title and is left out of the picker
	 * titles.
	 */
	enum MeShowLevels {
		ONE_LEVEL(McUITexts.treeTableShowOneLevelLabel().asString(), MeTreeTableExpandLevel.ONE_LEVEL),
		TWO_LEVELS(McUITexts.treeTableShowTwoLevelsLabel().asString(), MeTreeTableExpandLevel.TWO_LEVELS),
		TREE_LEVELS(McUITexts.treeTableShowThreeLevelsLabel().asString(), MeTreeTableExpandLevel.TREE_LEVELS),
		FOUR_LEVELS(McUITexts.treeTableShowFourLevelsLabel().asString(), MeTreeTableExpandLevel.FOUR_LEVELS),
		FIVE_LEVELS(McUITexts.treeTableShowFiveLevelsLabel().asString(), MeTreeTableExpandLevel.FIVE_LEVELS),
		SIX_LEVELS(McUITexts.treeTableShowSixLevelsLabel().asString(), MeTreeTableExpandLevel.SIX_LEVELS),
		SEVEN_LEVELS(McUITexts.treeTableShowSevenLevelsLabel().asString(), MeTreeTableExpandLevel.SEVEN_LEVELS),
		ALL_LEVELS(McUITexts.treeTableShowAllLevelsLabel().asString(), MeTreeTableExpandLevel.ALL_LEVELS),
		NOT_SELECTED("", MeTreeTableExpandLevel.NOT_SELECTED);

		private final String title;
		private final MeTreeTableExpandLevel level;

		private MeShowLevels(final String title, final MeTreeTableExpandLevel level) {
			this.title = title;
			this.level = level;
		}

		public MeTreeTableExpandLevel getLevel() {
			return level;
		}

		/**
		 * Returns null when no constant has the given level.
		 */
		static MeShowLevels getShowLevel(final MeTreeTableExpandLevel level) {
			for (final MeShowLevels item : values()) {
				if (item.level == level) {
					return item;
				}
			}
			return null;
		}

		/**
		 * The array has one slot fewer than the number of constants and is indexed by ordinal, so
		 * this depends on NOT_SELECTED being declared last; any constant after it would index past
		 * the end.
		 */
		static String[] toTitles() {
			final String[] result = new String[values().length - 1];
			for (final MeShowLevels item : values()) {
				if (!item.equals(NOT_SELECTED)) {
					result[item.ordinal()] = item.title;
				}
			}
			return result;
		}
	}
}
