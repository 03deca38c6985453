package com.zalralix.widgets.ui.filterpane;

import com.zalralix.ui.contexts.McContextService;
import com.zalralix.ui.messages.McUITexts;
import com.zalralix.ui.resources.McResourceManager;
import com.zalralix.util.McKey;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiMap;
import com.zalralix.widgets.focus.McInternalWidgetFocusUtil;
import com.zalralix.widgets.focus.MeInternalWidgetFocusType;
import com.zalralix.widgets.focus.MiInternalWidgetFocusModel;
import com.zalralix.widgets.models.filterpane.MiFilterPaneWidgetModel;
import com.zalralix.widgets.models.filterpane.MiFilterWidgetModel;
import com.zalralix.widgets.ui.table.toolbar.McTableSelectors;
import com.zalralix.widgets.util.McStyleManager;
import com.zalralix.widgets.util.McUtils;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;

public final class McFilterPanelWidget extends Composite {
	protected final class FilterLayout extends Layout {
		private static final int HORIZONTAL_SPACE = 2;

		private int previousVisibleFilters = -1;

		@Override
		protected Point computeSize(final Composite composite, final int wHint, final int hHint, final boolean flushCache) {
			// Hints are ignored. The width is the sum of the children's preferred widths with
			// spacing between them. The label is always a child, so the trailing-space subtraction
			// never makes the width negative.
			int width = 0;
			int height = 0;
			for (final Control control : composite.getChildren()) {
				final Point size = control.computeSize(SWT.DEFAULT, SWT.DEFAULT);
				width += size.x + HORIZONTAL_SPACE;
				height = Math.max(height, size.y);
			}
			return new Point(width - HORIZONTAL_SPACE, height);
		}

		@Override
		protected void layout(final Composite composite, final boolean flushCache) {
			final int numberOfVisibleFilters = getNumberOfVisibleFilters(composite);
			// Stored so setSelection can later tell whether a filter has a button or sits in the
			// drop down.
			this.previousVisibleFilters = numberOfVisibleFilters;
			McFilterPanelWidget.this.setRedraw(false);
			try {
				final Rectangle clientArea = McFilterPanelWidget.this.getClientArea();
				int x = clientArea.x;
				final Control[] children = composite.getChildren();
				for (int index = 0; index < children.length; index++) {
					final Control control = children[index];
					// the others list is the last child of the composite, hence we have to skip it in the following if clause
					if (isNotOthersList(control)) {
						final Point controlSize = McFilterPanelWidget.this.controlSizes.getTS(control);
						final Point location = new Point(x, clientArea.y + (clientArea.height - controlSize.y) / 2);
						// run it the first time when we get to the first not visible filter
						if (index - 1 == numberOfVisibleFilters) {
							// the index - 1 is because the first element in the controls is the label
							final List<String> othersFiltersList = McFilterPanelWidget.this.filters.subList(numberOfVisibleFilters,
									McFilterPanelWidget.this.filters.size());
							// The title is hidden only when every filter is in the drop down,
							// matching how the sizes were measured in createOthers.
							McFilterPanelWidget.this.othersList.showTitle(othersFiltersList.size() != McFilterPanelWidget.this.filters
									.size());
							// The key is built exactly as in createOthers, so it finds the size
							// precomputed for this tail of the filters.
							final String key = McFilterWidgetList.getKey(false, othersFiltersList);
							final Point othersListSize = McFilterPanelWidget.this.othersListSizes.getTS(key);

							final String[] othersItems = othersFiltersList.toArray(new String[othersFiltersList.size()]);
							McFilterPanelWidget.this.othersList.setItems(othersItems);
							McFilterPanelWidget.this.othersList.layout();
							McFilterPanelWidget.this.othersList.setLocation(x, clientArea.y);
							// Only the width comes from the cache. The height always follows the
							// client area.
							McFilterPanelWidget.this.othersList.setSize(new Point(othersListSize.x, clientArea.height));
						}
						// The label at child 0 and buttons 1 to the visible count are shown.
						// Hidden buttons are still placed further right, only made invisible.
						control.setVisible(index <= numberOfVisibleFilters);
						control.setLocation(location);
						control.setSize(controlSize);
						x += controlSize.x + HORIZONTAL_SPACE;
					}
				}
				// the others list is the last child of the composite
				// it is visible only if some of the filters are not visible, i.e. number of visible filter is different
				// than the number of all declared fields
				McFilterPanelWidget.this.othersList
						.setVisible(numberOfVisibleFilters != McFilterPanelWidget.this.filters.size());
			} finally {
				// Redraw is turned back on in finally, so a failing size lookup cannot leave the
				// panel frozen.
				McFilterPanelWidget.this.setRedraw(true);
			}

			// set the toggle correct button - if it's in the 'others' lit or out of it
			// this is executed every time, because whenever a new control is added to the filter panel
			// the layout is called, so it should be called here
			if (McFilterPanelWidget.this.filterPaneModel.getSelectedItem() != null) {
				// get others filters
				final List<MiFilterWidgetModel> othersFiltersList = new LinkedList<MiFilterWidgetModel>();
				for (final MiFilterWidgetModel filter : McFilterPanelWidget.this.filterPaneModel.getFilters()) {
					if (getButtonIndex(filter) >= numberOfVisibleFilters) {
						othersFiltersList.add(filter);
					}
				}
				// if the selected button is in the 'others list' - then select this item
				if (othersFiltersList.contains(McFilterPanelWidget.this.filterPaneModel.getSelectedItem())) {
					// remove selection from the last one
					if ((McFilterPanelWidget.this.lastSelectedFilter != null) && !McFilterPanelWidget.this.lastSelectedFilter.isDisposed()) {
						// Buttons are disposed whenever updateButtons runs, so the stored
						// reference may be stale.
						McFilterPanelWidget.this.lastSelectedFilter.setSelection(false);
					}
					McFilterPanelWidget.this.othersList.setSelection(McFilterPanelWidget.this.filterPaneModel.getSelectedItem().getTitle()
							.asString());
				} else if (McFilterPanelWidget.this.filterPaneModel.getFilters()
						.containsTS(McFilterPanelWidget.this.filterPaneModel.getSelectedItem())) {
					// the selected filter is visible as a button:
					// we have to remove the selection from the 'others' list and set the selection to the correct button
					McFilterPanelWidget.this.othersList.setSelection(null);
					final int index = getButtonIndex(McFilterPanelWidget.this.filterPaneModel.getSelectedItem());
					if (index >= 0) {
						// plus 1 because the first is the label
						McFilterPanelWidget.this.lastSelectedFilter = (Button) McFilterPanelWidget.this.getChildren()[index + 1];
						McFilterPanelWidget.this.lastSelectedFilter.setSelection(true);
					}
				}
				// Tells the model which filters are currently reachable only through the drop
				// down.
				McFilterPanelWidget.this.filterPaneModel.updatePredefinedFilterFocus(getOtherListNames(othersFiltersList));
			}
		}

		private MiList<MiKey> getOtherListNames(final List<MiFilterWidgetModel> othersFiltersList) {
			final MiList<MiKey> result = McTypeSafe.createArrayList();
			for (final MiFilterWidgetModel filter : othersFiltersList) {
				result.add(filter.getName());
			}
			return result;
		}

		/**
		 * Counts how many filter buttons fit in the client area, leaving room for the drop down
		 * that holds the rest. It uses the sizes cached at creation, so text changed later is not
		 * measured again.
		 */
		private int getNumberOfVisibleFilters(final Composite composite) {
			final Rectangle clientArea = McFilterPanelWidget.this.getClientArea();
			int x = clientArea.x;
			final Control[] children = composite.getChildren();
			for (int index = 0; index < children.length; index++) {
				final Control control = children[index];
				// the others button is the latest control, we have to skip it
				// also the first control is the label
				if (isNotOthersList(control)) {
					final Point controlSize = McFilterPanelWidget.this.controlSizes.getTS(control);
					if (x + controlSize.x > clientArea.x + clientArea.width) {
						// Step back one button at a time: with i buttons left before x, the drop
						// down would hold filters i-1 to the end and start at x. If it fits, i-1
						// buttons stay visible. Otherwise the width of child i-1 is freed and the
						// next smaller set is tried. Example: with 4 filters, child 3 overflows,
						// and the drop down for filters 2 and 3 fits at x, so 2 is returned.
						for (int i = index; i > 0; i--) {
							final List<String> othersFiltersList = McFilterPanelWidget.this.filters.subList(i - 1,
									McFilterPanelWidget.this.filters.size());
							final String key = McFilterWidgetList.getKey(false, othersFiltersList);
							final Point othersListSize = McFilterPanelWidget.this.othersListSizes.getTS(key);

							if (x + othersListSize.x <= clientArea.x + clientArea.width) {
								return i - 1;
							}

							final Control previousControl = children[i - 1];
							final Point point = McFilterPanelWidget.this.controlSizes.getTS(previousControl);
							x -= HORIZONTAL_SPACE + point.x;
						}
						// Even the drop down holding every filter does not fit, so no button is
						// shown.
						return 0;
					} else {
						x += controlSize.x + HORIZONTAL_SPACE;
					}
				}
			}
			// Everything fits. The count leaves out the label and the drop down, so a label, 3
			// buttons and the drop down give 3.
			return children.length - 1 - 1;
		}

		private boolean isNotOthersList(final Control control) {
			return !(control instanceof McFilterWidgetList);
		}

		protected int getVisibleFilters() {
			return this.previousVisibleFilters;
		}

	}

	private static final int ADDITIONAL_LABEL_SPACE = 5;
	private final List<String> filters = new LinkedList<String>();
	private McFilterWidgetList othersList;
	private Button lastSelectedFilter;
	private final MiFilterPaneWidgetModel filterPaneModel;
	private final MiMap<Control, Point> controlSizes = McTypeSafe.createLinkedHashMap();
	private final MiMap<String, Point> othersListSizes = McTypeSafe.createHashMap();
	final RGB toolbarBackground;
	private final McFilterPaneWidget.SelectionManager selectionManager;
	private final MiList<Control> buttons;

	McFilterPanelWidget(final Composite parent, final McFilterPaneWidget filterPane, final McFilterPaneWidget.SelectionManager selectionManager) {
		// NO_RADIO_GROUP stops SWT from keeping only one radio child selected. This class clears
		// the previously selected button itself.
		super(parent, SWT.NO_RADIO_GROUP);
		this.filterPaneModel = filterPane.getModel();
		final FilterLayout layout = new FilterLayout();
		// Goes to the superclass because this class's setLayout always throws.
		super.setLayout(layout);
		this.toolbarBackground = McStyleManager.getInstance().getCurrentTheme().getTableToolbarBackgroundColor();
		this.selectionManager = selectionManager;
		setBackground(McResourceManager.getInstance().getColor(this.toolbarBackground));

		// Created first so it is child 0. All index arithmetic on getChildren relies on that.
		final Label legendLabel = new Label(this, 0);
		final MiText filtersTitle = this.filterPaneModel.getFiltersTitle();
		if (filtersTitle.isDefined()) {
			legendLabel.setText(filtersTitle.asString());
		} else {
			legendLabel.setText(McUITexts.filterLegend().asString());
		}
		legendLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, true));
		legendLabel.setBackground(McResourceManager.getInstance().getColor(this.toolbarBackground));
		final Point labelSize = legendLabel.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		// proper alignment in the border
		this.controlSizes.put(legendLabel, new Point(labelSize.x + ADDITIONAL_LABEL_SPACE, labelSize.y));
		connectControlWithFocusModel(legendLabel, MeInternalWidgetFocusType.FILTER_LIST_LEGEND_LABEL, McKey.undefined());

		this.buttons = McTypeSafe.createArrayList();
		updateButtons(this.filterPaneModel.getFilters());

		// Created after the buttons, so the drop down follows them among the children.
		createOthers();
		createSearchFavoritesButton(filterPane);
	}

	private Button createFilterButton(final MiFilterWidgetModel filterModel) {
		final Button filterButton = new Button(this, SWT.RADIO);
		// The stripped text is shown, but the unstripped title is stored in filters and compared
		// with drop down items.
		final String filter = filterModel.getTitle().asString();
		final String widgetText = McUtils.stripMnemonics(filter);
		filterButton.setText(widgetText);

		filterButton.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(final FocusEvent e) {
				// Focusing a button must not change the selection, so it is reset to match the
				// model.
				keepButtonSelection(filterButton, filterModel);
			}
		});

		// do not allow the SPACE keystroke selection
		filterButton.addKeyListener(new KeyListener() {
			@Override
			public void keyReleased(final KeyEvent e) {
				if (e.keyCode == SWT.SPACE) {
					e.doit = false;
				}
			}

			@Override
			public void keyPressed(final KeyEvent e) {
				if (e.keyCode == SWT.SPACE) {
					e.doit = false;
				}
			}
		});

		filterButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(final MouseEvent e) {
				if (e.button == 1) { // left mouse button
					handleFilterButton(filterButton, filterModel);
				}
			}
		});

		filterButton.addTraverseListener(new TraverseListener() {

			@Override
			public void keyTraversed(final TraverseEvent e) {
				if ((e.detail == SWT.TRAVERSE_ARROW_NEXT) || (e.detail == SWT.TRAVERSE_ARROW_PREVIOUS)
						|| (e.detail == SWT.TRAVERSE_TAB_NEXT) || (e.detail == SWT.TRAVERSE_TAB_PREVIOUS)) {
					// Arrow and tab keys are kept from moving focus through SWT traversal.
					e.doit = false;
				}
			}

		});
		filterButton.setBackground(McResourceManager.getInstance().getColor(this.toolbarBackground));
		filterButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, true));
		filterButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				handleFilterButton(filterButton, filterModel);
			}
		});

		// Measured once here. The layout reads this cache instead of asking the button again.
		this.controlSizes.put(filterButton, filterButton.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		this.filters.add(filter);
		connectControlWithFocusModel(filterButton, MeInternalWidgetFocusType.RADIO_BUTTON, filterModel.getName());
		return filterButton;
	}

	void createOthers() {
		final boolean firstCreation = this.othersList == null;
		if (this.othersList != null) {
			this.othersList.dispose();
		}
		// This reads the current filters, so it must run after updateButtons. The cached drop down
		// sizes match only the filter set present when it last ran.
		this.othersList = new McFilterWidgetList(this, this.filterPaneModel, McUITexts.othersLabel().asString(),
				this.filters.toArray(new String[this.filters.size()]));

		this.othersList.setVisible(false);
		this.othersList.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				// Deferred so the drop down has finished its own selection handling before the
				// model is updated. The item is matched by full title, which is why filters stores
				// titles before mnemonics are stripped.
				Display.getDefault().asyncExec(() -> {
					McFilterPanelWidget.this.selectionManager.approve(true);
					final String item = McFilterPanelWidget.this.othersList.getSelectedItem();
					for (final MiFilterWidgetModel filter : McFilterPanelWidget.this.filterPaneModel.getFilters()) {
						if (filter.getTitle().asString().equals(item)) {
							McFilterPanelWidget.this.selectionManager.updateSelection(filter, McTableSelectors.isArrowKeysSelection(e));
							break;
						}
					}
				});
			}

		});

		// compute and store the size of the drop down for every possible set of hidden filters,
		// so the layout can look it up instead of computing it again
		for (int i = this.filters.size(); i > 0; i--) {
			final List<String> othersItemsList = this.filters.subList(i - 1, this.filters.size());
			final String[] othersItems = othersItemsList.toArray(new String[othersItemsList.size()]);
			this.othersList.setItems(othersItems);
			// the title is not shown when all filters are in the drop down
			this.othersList.showTitle(i > 1);
			// Measured collapsed, because the layout sizes the closed drop down.
			this.othersList.setExpanded(false);
			this.othersList.layout();
			this.othersListSizes.put(McFilterWidgetList.getKey(false, othersItemsList), this.othersList.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		}

		this.othersList.showTitle(true);
		this.othersList.layout();

		if (firstCreation) {
			addMouseListener(new MouseAdapter() {
				@Override
				public void mouseDown(final MouseEvent e) {
					McFilterPanelWidget.this.filterPaneModel.requestFocus();
				}
			});
		}

	}

	void createSearchFavoritesButton(final McFilterPaneWidget filterPane) {
		if (this.filterPaneModel.areSearchFavoritesEnabled()) {
			filterPane.createSearchFavoritesButton(getParent());
		}
	}

	private void handleFilterButton(final Button filterButton, final MiFilterWidgetModel filterModel) {
		if (filterButton.getSelection()) {
			// setting the selection again keeps the button shown correctly
			filterButton.setSelection(true);
			// Only a selected button reports to the selection manager.
			this.selectionManager.updateSelection(filterModel, false);
		} else if (filterButton.isFocusControl()) {
			/*
			 * Pressing a button which is already selected deselects it without notifying the selection manager,
			 * so the selection is restored from the model before the focus is moved to the parent.
			 */
			keepButtonSelection(filterButton, filterModel);
			// Focus returns to the parent only outside in-pane navigation.
			if (!McContextService.getInstance()
					.isActive("com.zalralix.ui.contexts.InPaneControlsNavigation")) {
				getParent().setFocus();
			}
		} else {
			// keep the button selection in line with the model
			keepButtonSelection(filterButton, filterModel);
		}
	}

	private void connectControlWithFocusModel(final Control control, final MeInternalWidgetFocusType type, final MiKey name) {
		final MiOpt<MiInternalWidgetFocusModel> focusModel = this.filterPaneModel.getFocusControlModel(type, name);
		if (focusModel.isDefined()) {
			McInternalWidgetFocusUtil.connectControlAndFocusModelUp(control, focusModel.get(), type);
		}
	}

	private void keepButtonSelection(final Button filterButton, final MiFilterWidgetModel filterModel) {
		// Selection follows the model: only the model's selected item keeps its button selected.
		if (!filterModel.equals(this.filterPaneModel.getSelectedItem())) {
			filterButton.setSelection(false);
		} else {
			filterButton.setSelection(true);
		}
	}

	@Override
	public void setLayout(final Layout layout) {
		// the layout is only set in the constructor
		throw McError.createNotSupported();
	}

	public void setSelectedItem(final MiFilterWidgetModel selectedItem) {
		if ((this.lastSelectedFilter != null) && !this.lastSelectedFilter.isDisposed()) {
			this.lastSelectedFilter.setSelection(false);
		}
		this.othersList.setSelection(null);
		if ((selectedItem != null) && this.filterPaneModel.getFilters().containsTS(selectedItem)) {
			// find out the index of the selected:
			final int selectedIndex = getButtonIndex(selectedItem);

			// find out if the button is visible or not - from the 'others' list
			final FilterLayout layout = (FilterLayout) getLayout();
			if ((selectedIndex >= 0) && (selectedIndex < layout.getVisibleFilters())) {
				final Button filterButton = (Button) getChildren()[selectedIndex + 1];
				filterButton.setSelection(true); // the first control is the label
			} else {
				// if selected item is in the drop down - just set it as selected in it and show it
				this.othersList.setSelection(selectedItem.getTitle().asString());
			}
		}
	}

	public void setSelection(final MiFilterWidgetModel selectedFilter) {
		if (selectedFilter != null) {
			// find the index of the filter
			final int selectedIndex = getButtonIndex(selectedFilter);

			// is visible or not
			final FilterLayout layout = getFilterLayout();
			// A filter is shown either as a button or in the drop down, never both, so the other
			// place is cleared.
			if ((selectedIndex >= 0) && (selectedIndex < layout.getVisibleFilters())) {
				if (this.othersList.isSelected()) {
					this.othersList.setSelection(null);
				}
				if ((this.lastSelectedFilter != null) && !this.lastSelectedFilter.isDisposed() && (this.lastSelectedFilter.getSelection())) {
					this.lastSelectedFilter.setSelection(false);
				}
				final Button filterButton = (Button) getChildren()[selectedIndex + 1]; // plus one because the first is label
				filterButton.setSelection(true);
				this.lastSelectedFilter = filterButton;
			} else {
				// remove selection from the last one, do it before, because the othersList.setSelection(...) will fire an event
				if ((this.lastSelectedFilter != null) && !this.lastSelectedFilter.isDisposed() && (this.lastSelectedFilter.getSelection())) {
					this.lastSelectedFilter.setSelection(false);
					this.lastSelectedFilter = null;
				}
				this.othersList.setSelection(selectedFilter.getTitle().asString());
			}
		} else {
			if ((this.lastSelectedFilter != null) && !this.lastSelectedFilter.isDisposed() && (this.lastSelectedFilter.getSelection())) {
				this.lastSelectedFilter.setSelection(false);
			}
			if (this.othersList.isSelected()) {
				this.othersList.setSelection(null);
			}
		}
	}

	public FilterLayout getFilterLayout() {
		return (FilterLayout) getLayout();
	}

	public List<String> getFilters() {
		// The internal list itself is returned, so changes by callers also change what the layout
		// measures.
		return this.filters;
	}

	public void updateButtons(final MiList<MiFilterWidgetModel> updatedFilters) {
		// Old buttons are disposed and filters cleared, because createFilterButton appends to
		// both.
		for (final Control button : this.buttons) {
			button.dispose();
		}
		this.buttons.clear();
		this.filters.clear();
		for (final MiFilterWidgetModel updatedFilter : updatedFilters) {
			if (shouldAddFilter(updatedFilter)) {
				final Button updatedFilterButton = createFilterButton(updatedFilter);
				this.buttons.add(updatedFilterButton);
			}
		}
	}

	private boolean shouldAddFilter(final MiFilterWidgetModel filter) {
		// search favorites are only added when the pane has search favorites enabled
		if (this.filterPaneModel.areSearchFavoritesEnabled() || isNotSearchFavorite(filter)) {
			return true;
		}
		return false;
	}

	private boolean isNotSearchFavorite(final MiFilterWidgetModel filter) {
		return !this.filterPaneModel.isSearchFavorite(filter.getName());
	}

	private int getButtonIndex(final MiFilterWidgetModel filter) {
		int index = 0;
		for (final MiFilterWidgetModel model : this.filterPaneModel.getFilters()) {
			if (model.equals(filter)) {
				return shouldAddFilter(model) ? index : -1;
			}
			if (shouldAddFilter(model)) {
				index++;
			}
		}
		return -1;
	}

	@Override
	public void setEnabled(final boolean enabled) {
		// Children are disabled one by one so each button also shows the disabled state.
		for (final Control control : getChildren()) {
			control.setEnabled(enabled);
		}
		super.setEnabled(enabled);
	}

	@Override
	public boolean setFocus() {
		this.filterPaneModel.requestFocus();
		// Always reports success, whether or not the model actually moved focus.
		return true;
	}

}
