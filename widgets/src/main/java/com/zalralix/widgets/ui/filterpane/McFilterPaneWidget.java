/*
 * Builds a composite that shows a filter model either as a full-height view or as a compact view,
 * and switches between them when the model reports a mode change. The full-height view stacks a
 * filter panel, a paging row and a table in one column. The compact view holds a legend, a popup
 * picker and a navigation panel. The constructor creates the parts the model needs, registers as
 * the model's listener and picks the starting mode from isCompacted. The table is created once,
 * and the picker side is built lazily on the first switch to compact mode. changed() is the single
 * entry point for model events; visibility is switched in updateFilterPane, and user actions flow
 * back to the model through focus listeners, the search-favorites menu and SelectionManager.
 */
package com.zalralix.widgets.ui.filterpane;

import com.zalralix.ui.attributes.McFontDescriptor;
import com.zalralix.ui.contexts.McContextService;
import com.zalralix.ui.messages.McUITexts;
import com.zalralix.ui.resources.McResourceFactory;
import com.zalralix.ui.resources.McResourceManager;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.icons.MeGeneralIconsProvider;
import com.zalralix.util.listener.McAbstractChangeId;
import com.zalralix.util.listener.MiChange;
import com.zalralix.util.listener.MiListener;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.widgets.MiZalralixWidget;
import com.zalralix.widgets.focus.McInternalWidgetFocusUtil;
import com.zalralix.widgets.focus.MeInternalWidgetFocusType;
import com.zalralix.widgets.focus.MiInternalWidgetFocusModel;
import com.zalralix.widgets.models.combo.McFilterPaneCompactViewModelAdapter;
import com.zalralix.widgets.models.combo.McFilterPanePickerColumnModelAdapter;
import com.zalralix.widgets.models.filterpane.MiFilterPaneWidgetModel;
import com.zalralix.widgets.models.filterpane.MiFilterWidgetModel;
import com.zalralix.widgets.models.table.MiTableWidgetColumnModel;
import com.zalralix.widgets.ui.McAbstractWidget;
import com.zalralix.widgets.ui.McPopupPickerWidget;
import com.zalralix.widgets.ui.MiShowHideDropDownListener;
import com.zalralix.widgets.ui.table.McTableWidget;
import com.zalralix.widgets.ui.theme.MiWidgetsTheme;
import com.zalralix.widgets.util.McStyleManager;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements MiListener to receive the model's change maps in changed(). Implements FocusListener
 * because it is added as the table's focus listener, so focus entering or leaving the table
 * notifies the model.
 */
public final class McFilterPaneWidget extends McAbstractWidget implements MiZalralixWidget, MiListener, FocusListener {
	private static final Logger logger = LoggerFactory.getLogger(McFilterPaneWidget.class);

	/**
	 * Model backing every part; set once and shared with the table, picker adapter, navigation
	 * panel and search-favorites actions.
	 */
	private final MiFilterPaneWidgetModel filterPaneModel;
	/**
	 * Empty until createTableWidget runs; the constructor always fills it, and getTableWidget
	 * hands out this same option.
	 */
	private MiOpt<McTableWidget> tableWidget = McOpt.none();
	/**
	 * Filled only once the compact view has been built, either at construction for a compacted
	 * model or on the first switch to compact mode.
	 */
	private MiOpt<McPopupPickerWidget> pickerWidgetPtr = McOpt.none();
	/**
	 * Null until createPickerWidget runs. Every use is either inside that method or behind the
	 * COMPACT mode, and that mode is only set where the picker is also created.
	 */
	private McFilterPaneCompactViewModelAdapter pickerModel;

	private McCompactFilterPaneContainer compactViewContainer;
	private McFilterContainer filterPanel;
	private final McPagingWidget pagingWidget;
	/**
	 * Empty whenever the model has no filters; the constructor and the search-favorites handler
	 * keep it in step with areAnyFilterOptionsPresent.
	 */
	private MiOpt<McFilterPanelWidget> filtersWidgetPtr;
	private McFilterWidgetList toDosWidget;
	private McNavigationPanel navigationPanel;
	/**
	 * Last value passed to setEnabledFilterPanel; starts true and is what isFilterPanelEnabled
	 * reports.
	 */
	private boolean isEnabledFilterPanel = true;

	/**
	 * Current view mode, written by updateFilterPane and the mode-change handlers. changed,
	 * applyFocus and setFocus read it to decide which parts to touch.
	 */
	private MeFilterPaneMode filterPaneMode;

	/**
	 * Drop-down listeners are stored here so they can be attached to a table or picker that is
	 * created after the listener was added.
	 */
	private final MiList<MiShowHideDropDownListener> showHideDropDownListeners = McTypeSafe.createArrayList();
	/**
	 * Handed to every McFilterPanelWidget this pane creates, so all of them share one approval
	 * flag.
	 */
	private final SelectionManager selectionManager;

	/**
	 * Holds the current search-favorites tool bar so it can be disposed before a new one is built.
	 */
	private MiOpt<Composite> searchFavoritesButtonPtr = McOpt.none();

	public McFilterPaneWidget(Composite parent, MiFilterPaneWidgetModel filterModel) {
		// NO_FOCUS keeps this composite from taking focus itself; setFocus below forwards focus to
		// the table or picker instead.
		super(parent, SWT.NO_FOCUS);
		this.filterPaneModel = filterModel;
		// One column with no spacing or margins, so the filter panel, paging row, table and
		// compact container stack as full-width rows in child order.
		GridLayout layout = new GridLayout(1, false);
		layout.horizontalSpacing = 0;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.verticalSpacing = 0;
		// super.setLayout is used because this class's own setLayout override rejects every call.
		super.setLayout(layout);

		selectionManager = new SelectionManager();

		boolean displayPredefinedRestrictions = areAnyFilterOptionsPresent();
		if (displayPredefinedRestrictions || !filterModel.getTodos().isEmpty()) {
			createFilterPanel();
		}
		if (displayPredefinedRestrictions) {
			createFilterPanelWidget();
		} else {
			this.filtersWidgetPtr = McOpt.none();
		}

		pagingWidget = new McPagingWidget(this);
		pagingWidget.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		// Always created, even for a compacted model, so the last line of the constructor and the
		// full-height switch can rely on tableWidget.get().
		createTableWidget();

		// The picker is built before updateFilterPane(COMPACT), so the compact container already
		// exists when it is made visible and taken into the layout.
		if (!filterPaneModel.isCompacted()) {
			updateFilterPane(MeFilterPaneMode.FULL_HEIGHT);
		} else {
			createPickerWidget();
			updateFilterPane(MeFilterPaneMode.COMPACT);
		}

		// Registered only after all parts exist, so no change can reach a half-built pane. The
		// dispose listener below removes the registration and deactivates the InFilter context.
		filterModel.addListener(this);
		addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				filterModel.removeListener(McFilterPaneWidget.this);
				McContextService.getInstance().deactivateContext("com.zalralix.ui.contexts.InFilter");
			}
		});
		tableWidget.get().getTableViewer().updateSearchRowIcon();
	}

	public MiFilterPaneWidgetModel getModel() {
		return this.filterPaneModel;
	}

	boolean areAnyFilterOptionsPresent() {
		if (this.filterPaneModel.getFilters().size() >= 1) {
			return true;
		}
		return false;
	}

	private void createTableWidget() {
		// Guarded so the table is created at most once.
		if (tableWidget.isNone()) {
			tableWidget = McOpt.opt(new McTableWidget(this, this.filterPaneModel));
			// This pane listens for the table's focus changes, which reach focusGained and
			// focusLost below.
			tableWidget.get().addFocusListener(this);
			tableWidget.get().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			// Listeners added before the table existed are attached to it now.
			updateShowHideDropDownListeners();
		}
	}

	private void createPickerWidget() {
		// Builds the compact view only once; later switches to compact mode reuse it and just
		// refresh its column and items.
		if (pickerWidgetPtr.isNone()) {
			MiWidgetsTheme currentTheme = McStyleManager.getInstance().getCurrentTheme();
			// pickerModel must be assigned before setPickerColumn, which writes the model's picker
			// column into it.
			this.pickerModel = new McFilterPaneCompactViewModelAdapter(this.filterPaneModel);
			setPickerColumn();
			this.pickerModel.setItems(this.filterPaneModel);

			McFilterPanePickerColumnModelAdapter pickerColumnModelAdapter = new McFilterPanePickerColumnModelAdapter();
			this.pickerModel.setPickerColumnModelAdapter(pickerColumnModelAdapter);

			compactViewContainer = new McCompactFilterPaneContainer(this);
			compactViewContainer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 0, 0));

			// The legend uses the theme's font increment and compact background, the same
			// increment applied to the picker's font below.
			StyledText legendLabel = new StyledText(compactViewContainer.getContentPanel(), SWT.NONE);
			legendLabel.setFont(McFontDescriptor.createAndIncreaseFontSize(legendLabel.getFont(), currentTheme.getCompactFilterFontSizeIncrement()));
			legendLabel.setText(McUITexts.filterLegend().asString());
			legendLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, true));
			legendLabel.setBackground(McResourceManager.getInstance().getColor(currentTheme.getCompactFilterWidgetBackground()));

			final McPopupPickerWidget compactFilter = McPopupPickerWidget.createPopupPickerForFilter(compactViewContainer.getContentPanel(), this.pickerModel, false);
			compactFilter.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 0, 0));
			Font largerFont = McFontDescriptor.createAndIncreaseFontSize(compactFilter.getFont(), currentTheme.getCompactFilterFontSizeIncrement());
			compactFilter.setFont(largerFont);

			// Key, resize, focus and popup listeners are added before pickerWidgetPtr is set. The
			// stored drop-down listeners are then attached directly, since
			// updateShowHideDropDownListeners is not called on this path.
			setupCompactFilterKeyListener(compactFilter);
			setupCompactFilterControlListener(compactFilter);
			setupCompactFilterFocusListener(compactFilter);
			setupCompactFilterPopupListener(compactFilter);
			pickerWidgetPtr = McOpt.opt(compactFilter);
			for (MiShowHideDropDownListener listener : this.showHideDropDownListeners) {
				compactFilter.addShowHideDropDownListener(listener);
			}

			// The navigation panel is given the same pickerModel as the picker, and it is
			// refreshed once the items have been loaded above.
			navigationPanel = new McNavigationPanel(compactViewContainer.getContentPanel(), this.filterPaneModel, this.pickerModel);
			navigationPanel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 0, 0));
			navigationPanel.updateToolbar();

			// Runs last because it reads pickerWidgetPtr, which is set above.
			connectCompactFilterWithFocusModel();

		}
	}

	private void createFilterPanel() {
		this.filterPanel = new McFilterContainer(this);
		this.filterPanel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		// moveAbove(pagingWidget) puts the panel before the paging row in the child order that
		// GridLayout follows. This way a panel created later by a search-favorites change still
		// appears above the paging row.
		this.filterPanel.moveAbove(pagingWidget);
	}

	private void createFilterPanelWidget() {
		// Requires filterPanel to exist; both callers create it first when it is missing.
		McFilterPanelWidget filtersWidget = new McFilterPanelWidget(this.filterPanel.getContentPanel(), this, selectionManager);
		filtersWidget.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		this.filtersWidgetPtr = McOpt.opt(filtersWidget);
	}

	/**
	 * Package-private builder for the search-favorites button in a given parent. Any earlier
	 * button is disposed first, so only one exists at a time.
	 */
	Control createSearchFavoritesButton(Composite parent) {
		disposeCurrentSearchFavoritesButton();

		ToolBar searchFavoritesToolBar = new ToolBar(parent, SWT.VERTICAL);
		// Grabbing keeps the tool bar from setting the row height: on GTK this drop-down tool bar
		// is 57 px high, which centred the filter buttons below the 32 px filter container.
		searchFavoritesToolBar.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, true));
		ToolItem searchFavoritesToolItem = createSearchFavoritesToolItem(searchFavoritesToolBar);
		createSearchFavoritesMenuWhenItemSelected(parent, searchFavoritesToolBar, searchFavoritesToolItem);

		// pack sizes the tool bar to its single drop-down item before it is stored and returned.
		searchFavoritesToolBar.pack();
		searchFavoritesButtonPtr = McOpt.opt(searchFavoritesToolBar);
		return searchFavoritesToolBar;
	}

	private void disposeCurrentSearchFavoritesButton() {
		if (searchFavoritesButtonPtr.isDefined()) {
			searchFavoritesButtonPtr.get().dispose();
			searchFavoritesButtonPtr = McOpt.none();
			// The pointer is cleared so a second call does nothing, and the paging widget is asked
			// to remove its favorites button if present.
			pagingWidget.removeFavoritesButtonIfPresent();
		}
	}

	private ToolItem createSearchFavoritesToolItem(ToolBar searchFavoritesToolBar) {
		ToolItem searchFavoritesToolItem = new ToolItem(searchFavoritesToolBar, SWT.DROP_DOWN);
		MiKey searchFavoritesIconName = MeGeneralIconsProvider.SEARCH_FAVORITE.get();
		// Unwraps the option returned by createIcon, so the icon resource must be available.
		Image searchFavoritesImage = McResourceFactory.getInstance().createIcon(searchFavoritesIconName).get();
		searchFavoritesToolItem.setImage(searchFavoritesImage);
		return searchFavoritesToolItem;
	}

	private void createSearchFavoritesMenuWhenItemSelected(Composite parent, final ToolBar searchFavoritesToolBar, ToolItem searchFavoritesItem) {
		// The menu is built fresh on every click of the item rather than once, which keeps its
		// contents in step with the current model.
		searchFavoritesItem.addSelectionListener(new SelectionAdapter() {
			// Most recent pop-up menu for this tool item. Menus are owned by the shell, so without
			// disposing it before the next click each click would leave another menu on the shell.
			private Menu lastSearchFavoritesMenu;

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				createSearchFavoritesMenu(parent, searchFavoritesToolBar);
			}

			private void createSearchFavoritesMenu(Composite parent, final ToolBar searchFavoritesToolBar) {
				if (lastSearchFavoritesMenu != null && !lastSearchFavoritesMenu.isDisposed()) {
					lastSearchFavoritesMenu.dispose();
				}
				Menu searchFavoritesMenu = new Menu(parent.getShell(), SWT.POP_UP);
				lastSearchFavoritesMenu = searchFavoritesMenu;
				// The menu is positioned and made visible before its items are added; the menu
				// listener then sets item enablement each time it is shown.
				setSearchFavoritesMenuLocation(parent, searchFavoritesToolBar, searchFavoritesMenu);
				MenuItem addSearchFavoriteMenuItem = createAddSearchFavoritesMenuItem(searchFavoritesMenu);
				MenuItem manageSearchFavoritesMenuItem = createManageSearchFavoritesMenuItem(searchFavoritesMenu);
				addMenuShownListener(searchFavoritesMenu, addSearchFavoriteMenuItem, manageSearchFavoritesMenuItem);
			}

			private void setSearchFavoritesMenuLocation(Composite parent, final ToolBar searchFavoritesToolBar, Menu searchFavoritesMenu) {
				Point toolbarLocation = searchFavoritesToolBar.getLocation();
				Rectangle toolbarBounds = searchFavoritesToolBar.getBounds();
				// The location is the tool bar's bottom-left corner in its parent's coordinates: a
				// tool bar at (200, 4) with height 32 gives (200, 36). Display.map turns that into
				// display coordinates, which setLocation expects for a pop-up menu.
				Point menuLocation = new Point(toolbarLocation.x, toolbarLocation.y + toolbarBounds.height);
				searchFavoritesMenu.setLocation(parent.getDisplay().map(searchFavoritesToolBar.getParent(), null, menuLocation));
				searchFavoritesMenu.setVisible(true);
			}

			private void addMenuShownListener(Menu searchFavoritesMenu, final MenuItem addSearchFavoriteMenuItem, final MenuItem manageSearchFavoritesMenuItem) {
				searchFavoritesMenu.addMenuListener(new MenuListener() {
					@Override
					public void menuHidden(MenuEvent e) {
					}

					@Override
					public void menuShown(MenuEvent e) {
						// Enablement is read from the model on every show, so it reflects
						// favorites added or removed since the menu was built.
						addSearchFavoriteMenuItem.setEnabled(shouldEnableAddSearchFavoriteMenuItem());
						manageSearchFavoritesMenuItem.setEnabled(shouldEnableManageSearchFavoritesMenuItem());
					}

					private boolean shouldEnableAddSearchFavoriteMenuItem() {
						return McFilterPaneWidget.this.filterPaneModel.isAddingSearchFavoriteEnabled();
					}

					private boolean shouldEnableManageSearchFavoritesMenuItem() {
						// Manage is enabled only when at least one search favorite exists.
						return !McFilterPaneWidget.this.filterPaneModel.getSearchFavorites().isEmpty();
					}
				});
			}

			private MenuItem createAddSearchFavoritesMenuItem(Menu searchFavoritesMenu) {
				MenuItem addSearchFavoriteMenuItem = new MenuItem(searchFavoritesMenu, SWT.PUSH);
				addSearchFavoriteMenuItem.setText(McUITexts.addSearchFavoriteMenuOption()
					.asString());
				addSearchFavoriteMenuItem.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						// Adding and managing favorites is left to the model; the pane rebuilds
						// its panels when the model later reports SEARCH_FAVORITES_CHANGED.
						McFilterPaneWidget.this.filterPaneModel.addSearchFavorite();
					}
				});
				return addSearchFavoriteMenuItem;
			}

			private MenuItem createManageSearchFavoritesMenuItem(Menu searchFavoritesMenu) {
				MenuItem manageSearchFavoritesMenuItem = new MenuItem(searchFavoritesMenu, SWT.PUSH);
				manageSearchFavoritesMenuItem.setText(McUITexts.manageSearchFavoritesMenuOption()
					.asString());
				manageSearchFavoritesMenuItem.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						McFilterPaneWidget.this.filterPaneModel.manageSearchFavorites();
					}
				});
				return manageSearchFavoritesMenuItem;
			}
		});
	}

	private void connectCompactFilterWithFocusModel() {
		// The focus model is optional; without one, the picker is not linked to any focus model.
		MiOpt<MiInternalWidgetFocusModel> focusModel = this.getFocusControlModel(MeInternalWidgetFocusType.COMPACT_FILTER_DROPDOWN);
		if (focusModel.isDefined()) {
			McInternalWidgetFocusUtil.connectControlAndFocusModel(pickerWidgetPtr.get(),
					focusModel.get(),
					MeInternalWidgetFocusType.COMPACT_FILTER_DROPDOWN,
					McOpt.none());
		}
	}

	private void setupCompactFilterPopupListener(final McPopupPickerWidget compactFilter) {
		compactFilter.addShowHideDropDownListener(new MiShowHideDropDownListener() {
			@Override
			public void popupVisible(boolean visible) {
				// The InPopup context is active while the compact picker's drop-down is shown and
				// deactivated when it hides.
				if (visible) {
					McContextService.getInstance().activateContext("com.zalralix.ui.contexts.InPopup");
				} else {
					McContextService.getInstance().deactivateContext("com.zalralix.ui.contexts.InPopup");
				}
			}
		});
	}

	private void setupCompactFilterFocusListener(McPopupPickerWidget compactFilter) {
		compactFilter.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				// Focus entering the picker notifies the model, just as focus on the table does.
				McFilterPaneWidget.this.filterPaneModel.selectionChanged();
			}
		});
	}

	private void setupCompactFilterControlListener(final McPopupPickerWidget compactFilter) {
		compactFilter.addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
				// Keeps the picker column as wide as the picker in pixels: a resize to 480 px sets
				// a column width of 480.
				McFilterPaneWidget.this.pickerModel.setColumnWidth(compactFilter.getSize().x);
			}
		});
	}

	private void setupCompactFilterKeyListener(McPopupPickerWidget compactFilter) {
		compactFilter.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// Left and right arrows call previous or next only when the matching navigation
				// button is enabled, and other keys are ignored here. The whole panel is disabled
				// after a step; setEnabledFilterPanel is one path in this class that enables it
				// again.
				switch (e.keyCode) {
					case SWT.ARROW_LEFT:
						if (navigationPanel.prevButton.isEnabled()) {
							navigationPanel.previous();
							navigationPanel.setEnabled(false);
						}
						break;
					case SWT.ARROW_RIGHT:
						if (navigationPanel.nextButton.isEnabled()) {
							navigationPanel.next();
							navigationPanel.setEnabled(false);
						}
						break;
					default:
						break;
				}
			}
		});
	}

	/**
	 * Both focus gain and focus loss on the table call the model's selectionChanged.
	 */
	@Override
	public void focusGained(FocusEvent e) {
		this.filterPaneModel.selectionChanged();

	}

	@Override
	public void focusLost(FocusEvent e) {
		this.filterPaneModel.selectionChanged();

	}

	/**
	 * Each change id is checked on its own, so one map can trigger several blocks in the order
	 * written. For example, a map holding both ROWS_CHANGED and FILTER_MODE_CHANGED_TO_COMPACT
	 * runs the rows block only if the mode was already compact, because the mode is updated
	 * further down.
	 */
	@Override
	public void changed(Map<McAbstractChangeId<?>, MiChange> changes) {

		if (MiFilterPaneWidgetModel.CURRENT_FILTER_OPTION_CHANGED.isInMap(changes)) {
			MiFilterWidgetModel selectedFilter = this.filterPaneModel.getSelectedItem();
			if (this.filtersWidgetPtr.isDefined()) {
				McFilterPanelWidget filtersWidget = this.filtersWidgetPtr.get();
				if (this.filterPaneModel.getFilters().containsTS(selectedFilter)) {
					filtersWidget.setSelection(selectedFilter);
				} else {
					filtersWidget.setSelection(null);
				}
			}
			if (toDosWidget != null) {
				toDosWidget.setSelection(this.filterPaneModel.getTodos().containsTS(selectedFilter) ? selectedFilter.getTitle().asString() : null);
			}
		}
		if (MiFilterPaneWidgetModel.ALL_ROWS_CHANGED.isInMap(changes) && this.filterPaneMode == MeFilterPaneMode.COMPACT) {
			// The work is deferred to the UI queue, and the pane may be disposed before the queue
			// runs it, so navigationPanel.isDisposed is checked first. The compact-mode test is
			// made when the work is queued, not when it runs.
			getDisplay().asyncExec(new Runnable() {
				@Override
				public void run() {
					if (!navigationPanel.isDisposed()) {
						pickerModel.setItems(filterPaneModel);
						navigationPanel.updateToolbar();
					}
				}
			});
		}
		// Unlike ALL_ROWS_CHANGED, this refresh runs at once.
		if (MiFilterPaneWidgetModel.ROWS_CHANGED.isInMap(changes) && this.filterPaneMode == MeFilterPaneMode.COMPACT) {
			this.pickerModel.setItems(this.filterPaneModel);
			this.navigationPanel.updateToolbar();
		}

		if (MiFilterPaneWidgetModel.CURRENT_CELL_CHANGED.isInMap(changes) && this.filterPaneMode == MeFilterPaneMode.COMPACT) {
			// With a current row, the picker only moves its selection; without one, the whole item
			// list is reloaded.
			if (this.filterPaneModel.getCurrentRow().isDefined()) {
				this.pickerModel.select(this.filterPaneModel.getCurrentRow().get());
			} else {
				this.pickerModel.setItems(this.filterPaneModel);
			}
			this.navigationPanel.updateToolbar();
		}

		if (MiFilterPaneWidgetModel.FILTER_MODE_CHANGED_TO_COMPACT.isInMap(changes)) {
			if (logger.isDebugEnabled()) {
				logger.debug("Switching filtesr pane to compact mode.");
			}
			// The mode is set before createPickerWidget. An existing picker is reused, but its
			// column and items are refreshed on every switch.
			this.filterPaneMode = MeFilterPaneMode.COMPACT;
			if (this.pickerWidgetPtr.isNone()) {
				createPickerWidget();
			}
			setPickerColumn();
			this.pickerModel.setItems(this.filterPaneModel);
			this.navigationPanel.updateToolbar();
			updateFilterPane(this.filterPaneMode);
		}
		if (MiFilterPaneWidgetModel.FILTER_MODE_CHANGED_TO_FULL_HEIGHT.isInMap(changes)) {
			if (logger.isDebugEnabled()) {
				logger.debug("Switching filter pane to full height mode.");
			}
			this.filterPaneMode = MeFilterPaneMode.FULL_HEIGHT;
			if (this.tableWidget.isNone()) {
				createTableWidget();
			}
			// updateColumns runs before the table is shown. The refresh and the scroll to the
			// current cell wait in the queued runnable until after the layout done by
			// updateFilterPane.
			this.tableWidget.get().getTableViewer().updateColumns();
			updateFilterPane(this.filterPaneMode);
			getDisplay().asyncExec(new Runnable() {
				@Override
				public void run() {
					// The table is checked again inside the runnable because it may have been
					// disposed before the queue reached it.
					if (tableWidget.isDefined() && tableWidget.get() != null && !tableWidget.get().isDisposed()) {
						tableWidget.get().getTableViewer().refresh();
						tableWidget.get().getTableViewer().scrollToCurrentCell();
					}
				}
			});

			if (this.tableWidget.isDefined()) {
				// The grid redraw is requested at once, while the refresh is still queued.
				this.tableWidget.get().getTableViewer().getGrid().redraw();
			}
		}

		// Favorites can change whether any filter options exist. The panel and its button widget
		// are created when filters appear, refreshed when they remain, or disposed when they
		// disappear, and layout(true, true) then re-lays out all descendants.
		if (MiFilterPaneWidgetModel.SEARCH_FAVORITES_CHANGED.isInMap(changes)) {
			if (areAnyFilterOptionsPresent()) {
				if (this.filtersWidgetPtr.isNone()) {
					if (this.filterPanel == null) {
						createFilterPanel();
					}
					createFilterPanelWidget();
				} else {
					updateFilterPanelWidget();
				}
				layout(true, true);
			} else if (this.filtersWidgetPtr.isDefined()) {
				disposeFilterPanelWidget();
				// The container is disposed and nulled, so filters appearing later create a new
				// one through the null check above.
				filterPanel.dispose();
				filterPanel = null;
				pagingWidget.readSearchFavoritesButton();
				layout(true, true);
			}
		}

		if (MiFilterPaneWidgetModel.WAITING_STATE_CHANGED.isInMap(changes)) {
			pagingWidget.setEnabled(!filterPaneModel.isInWaitingState());
		}
		if (MiFilterPaneWidgetModel.APPLY_FOCUS.isInMap(changes)) {
			applyFocus();
		}
	}

	private void updateFilterPanelWidget() {
		MiList<MiFilterWidgetModel> currentFilterOptions = this.filterPaneModel.getFilters();
		// Buttons are rebuilt from the current filter list before the other entries and the
		// search-favorites button are recreated.
		this.filtersWidgetPtr.get().updateButtons(currentFilterOptions);
		this.filtersWidgetPtr.get().createOthers();
		this.filtersWidgetPtr.get().createSearchFavoritesButton(this);
	}

	private void disposeFilterPanelWidget() {
		// Only reached when filtersWidgetPtr is defined; the pointer is cleared so the handler can
		// create a fresh widget later.
		this.filtersWidgetPtr.get().dispose();
		this.filtersWidgetPtr = McOpt.none();
	}

	private void applyFocus() {
		// Acts only in compact mode and does nothing in full-height mode. After the picker takes
		// focus, its items are reloaded from the model.
		if (this.filterPaneMode == MeFilterPaneMode.COMPACT) {
			this.pickerWidgetPtr.get().setFocus();
			this.pickerModel.setItems(this.filterPaneModel);
		}
	}

	@Override
	public boolean setFocus() {
		// Forwards focus to the part in use. In full-height mode it goes to the table, unless the
		// model says focus belongs in the pane's own controls. In compact mode it goes to the
		// picker, and otherwise to this composite.
		if (this.filterPaneMode == MeFilterPaneMode.FULL_HEIGHT && this.tableWidget.isDefined()) {
			return filterPaneModel.isFocusInPaneControl() ? super.setFocus() : this.tableWidget.get().setFocus();
		} else if (this.filterPaneMode == MeFilterPaneMode.COMPACT && this.pickerWidgetPtr.isDefined()) {
			return this.pickerWidgetPtr.get().setFocus();
		} else {
			return super.setFocus();
		}
	}

	private void setPickerColumn() {
		// Leaves the picker's current column untouched when the model offers none.
		MiOpt<MiTableWidgetColumnModel> column = this.filterPaneModel.getPickerColumn();
		if (column.isDefined()) {
			this.pickerModel.setColumn(column.get());
		}
	}

	public void addShowHideDropDownListener(MiShowHideDropDownListener listener) {
		this.showHideDropDownListeners.add(listener);
		// Each call passes every stored listener to the table and picker again, not only the new
		// one.
		updateShowHideDropDownListeners();
	}

	private void updateShowHideDropDownListeners() {
		if (this.tableWidget.isDefined()) {
			for (MiShowHideDropDownListener listener : this.showHideDropDownListeners) {
				this.tableWidget.get().addShowHideDropDownListener(listener);
			}
		}
		if (this.pickerWidgetPtr.isDefined()) {
			for (MiShowHideDropDownListener listener : this.showHideDropDownListeners) {
				this.pickerWidgetPtr.get().addShowHideDropDownListener(listener);
			}
		}
	}

	/**
	 * Each part is both hidden and excluded from GridLayout, because an invisible control that is
	 * not excluded still takes up its row's space.
	 */
	private void updateFilterPane(MeFilterPaneMode mode) {
		this.filterPaneMode = mode;
		switch (mode) {
			case FULL_HEIGHT:
				// The paging widget always exists, so its GridData is changed without a null
				// check, while the optional parts are checked first.
				setControlVisible(pagingWidget, true);
				((GridData) pagingWidget.getLayoutData()).exclude = false;
				setControlVisible(filterPanel, true);
				if (filterPanel != null) {
					((GridData) filterPanel.getLayoutData()).exclude = false;
				}
				setControlVisible(toDosWidget, true);
				if (tableWidget.isDefined()) {
					setControlVisible(tableWidget.get(), true);
					((GridData) (tableWidget.get().getLayoutData())).exclude = false;
				}
				setControlVisible(compactViewContainer, false);
				if (compactViewContainer != null) {
					((GridData) compactViewContainer.getLayoutData()).exclude = true;
				}
				// layout() applies the changed exclude flags.
				layout();
				break;
			case COMPACT:
				// Mirrors the full-height case: every full-height part is hidden and excluded, and
				// only the compact container stays in the layout.
				setControlVisible(pagingWidget, false);
				((GridData) pagingWidget.getLayoutData()).exclude = true;
				setControlVisible(filterPanel, false);
				if (filterPanel != null) {
					((GridData) filterPanel.getLayoutData()).exclude = true;
				}
				setControlVisible(toDosWidget, false);
				if (tableWidget.isDefined()) {
					setControlVisible(tableWidget.get(), false);
					((GridData) (tableWidget.get().getLayoutData())).exclude = true;
				}
				setControlVisible(compactViewContainer, true);
				if (compactViewContainer != null) {
					((GridData) compactViewContainer.getLayoutData()).exclude = false;
				}
				layout();
				break;
			default:
				// Any other mode value is rejected with a not-supported error.
				throw McError.createNotSupported();
		}
	}

	private void setControlVisible(Control control, boolean isVisible) {
		if (control != null) {
			control.setVisible(isVisible);
		}
	}

	/**
	 * This setLayout method should not be used
	 */
	@Override
	public void setLayout(Layout layout) {
		// Rejects every caller, so the one-column layout set in the constructor stays in place.
		throw McError.createNotSupported();
	}

	public MiOpt<McTableWidget> getTableWidget() {
		return tableWidget;
	}

	public MiOpt<McFilterPanelWidget> getFiltersWidget() {
		return this.filtersWidgetPtr;
	}

	public McPagingWidget getPagingWidget() {
		return this.pagingWidget;
	}

	@Deprecated
	public String getSelectedFilter() {
		return filterPaneModel.getSelectedItem().getTitle().asString();
	}

	public MiOpt<Composite> getSearchFavoritesButton() {
		return searchFavoritesButtonPtr;
	}

	/**
	 * Applies only to parts that exist now. The navigation panel is toggled together with the
	 * picker because both are created in createPickerWidget.
	 */
	public void setEnabledFilterPanel(boolean isEnabled) {
		if (filtersWidgetPtr.isDefined()) {
			McFilterPanelWidget filtersWidget = filtersWidgetPtr.get();
			filtersWidget.setEnabled(isEnabled);
		}

		if (toDosWidget != null) {
			toDosWidget.setEnabled(isEnabled);
		}

		if (pickerWidgetPtr.isDefined()) {
			pickerWidgetPtr.get().setEnabled(isEnabled);
			navigationPanel.setEnabled(isEnabled);
		}
		this.isEnabledFilterPanel = isEnabled;
	}

	public boolean isFilterPanelEnabled() {
		return this.isEnabledFilterPanel;
	}

	MiOpt<MiInternalWidgetFocusModel> getFocusControlModel(MeInternalWidgetFocusType type) {
		// The focus model is looked up by type alone, with an undefined key.
		return this.filterPaneModel.getFocusControlModel(type, McKey.<MiKey> undefined());
	}

	void requestFocus() {
		// Package-private path for other classes here to request focus through the model instead
		// of calling setFocus directly.
		this.filterPaneModel.requestFocus();
	}

	/**
	 * Gate for filter selections: while it is not approved, updateSelection does nothing.
	 */
	final class SelectionManager {
		private boolean isApproved = true;

		public boolean isApproved() {
			return this.isApproved;
		}

		public void approve(boolean approve) {
			this.isApproved = approve;
		}

		void updateSelection(MiFilterWidgetModel filter, boolean isArrowKeysSelection) {

			if (this.isApproved()) {
				// The model's selected item is replaced only when it differs, but selectionChanged
				// fires on every approved call. Approval is set back to true afterwards.
				if (!McFilterPaneWidget.this.filterPaneModel.getSelectedItem().equals(filter)) {
					McFilterPaneWidget.this.filterPaneModel.setSelectedItem(filter, isArrowKeysSelection);
				}
				this.approve(true);
				McFilterPaneWidget.this.filterPaneModel.selectionChanged();
			}
		}
	}
}
