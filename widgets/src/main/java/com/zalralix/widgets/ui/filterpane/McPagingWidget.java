/*
 * Builds the paging strip under a filter pane: a row-range label, previous/next page tool items, a
 * page-size picker and, when the pane's model asks for them, a search-favorites control and a
 * search button. All child controls sit in one ordered list, which the nested layout walks to put
 * the first two on the left and later ones against the right edge, wrapping rows when the width
 * runs out. A listener on the filter pane model refreshes paging state, the range label and the
 * shell's default button as rows, restrictions or focus change. Paging moves the model's row
 * offset by one page size, clamped to the valid range.
 */
package com.zalralix.widgets.ui.filterpane;

import com.zalralix.ui.contexts.McContextService;
import com.zalralix.ui.messages.McUITexts;
import com.zalralix.ui.resources.McResourceManager;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;
import com.zalralix.util.listener.McAbstractChangeId;
import com.zalralix.util.listener.MiChange;
import com.zalralix.util.listener.MiListener;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.widgets.focus.McInternalWidgetFocusUtil;
import com.zalralix.widgets.focus.MeInternalWidgetFocusType;
import com.zalralix.widgets.focus.MiInternalWidgetFocusModel;
import com.zalralix.widgets.models.combo.McComboPickerWidgetModel;
import com.zalralix.widgets.models.filterpane.MiFilterPaneWidgetModel;
import com.zalralix.widgets.models.table.MiTableWidgetColumnModel;
import com.zalralix.widgets.models.table.MiTableWidgetModel;
import com.zalralix.widgets.ui.McPopupPickerWidget;
import com.zalralix.widgets.ui.MiShowHideDropDownListener;
import com.zalralix.widgets.util.McStyleManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/*
 * Note: The paging SWT widget serves two purposes if allowed to:
 * 1. navigate in the table
 * 2. toolbar for search buttons 
 */
public class McPagingWidget extends Composite {
	/**
	 * Appended to the search button text in addSearchButton.
	 */
	private static final String RIGHT_PADDING = " ";

	private final McFilterPaneWidget filterPane;
	/**
	 * Child controls in display order; the layout's 1-based item counts are positions in this list
	 * (range label, navigation toolbar, page-size item, then optional favorites and search
	 * button), so any insertion must keep that order.
	 */
	private final MiList<Control> controls;
	private Label rangeLabel;
	/**
	 * Last formatted range text; it is not written when the model reports zero rows, because that
	 * branch sets the label text directly.
	 */
	private String rangeLabelText;
	private ToolBar toolbar;
	private ToolItem prevButton;
	private ToolItem nextButton;
	/**
	 * Empty unless the model enables favorites and the pane has no filter options;
	 * removeFavoritesButtonIfPresent resets it to empty once the control is disposed.
	 */
	private MiOpt<Control> searchFavoriteButton = McOpt.none();
	/**
	 * Empty when the model does not request a search button; every use checks isDefined first.
	 */
	private MiOpt<Control> searchButton = McOpt.none();
	private McPopupPickerWidget numberChooser;
	/**
	 * Read once at construction; decides whether the search button exists, whether paging starts
	 * disabled and whether shell activation listeners are installed.
	 */
	private final boolean createSearchButton;
	/**
	 * The shell's default button seen before the search button took over, restored when focus
	 * leaves the search row or the search button is disabled.
	 */
	private MiOpt<Button> shellDefaultButton = McOpt.none();

	@Deprecated
	public String getRangeLabelText() {
		return rangeLabelText;
	}

	public McPagingWidget(final McFilterPaneWidget filterPane) {
		super(filterPane, SWT.NONE);
		this.filterPane = filterPane;
		// Must be set before any controls are created, because the constructor branches on it
		// below.
		this.createSearchButton = filterPane.getModel().createSearchButton();
		setLayout(new PagingLayout());
		RGB toolbarBackgroundColor = McStyleManager.getInstance().getCurrentTheme().getTableToolbarBackgroundColor();
		setBackground(McResourceManager.getInstance().getColor(toolbarBackgroundColor));

		this.controls = McTypeSafe.createArrayList();

		// The order of these add calls fixes each control's item position in PagingLayout.
		this.controls.add(addRangeLabel());
		this.controls.add(addNavigationToolbar());
		this.controls.add(addPageNoLabel());
		if (shouldCreateSearchFavoritesButton()) {
			this.searchFavoriteButton = McOpt.opt(addSearchFavoritesButton());
			this.controls.add(this.searchFavoriteButton.get());
		}
		if (this.createSearchButton) {
			this.searchButton = McOpt.opt(addSearchButton());
			this.controls.add(this.searchButton.get());
		}

		// With a search button present, both paging items start disabled even though
		// addNavigationToolbar enabled them from the model; later model events re-derive them.
		if (this.createSearchButton) {
			initializeControlsState();
		}

		// Row events refresh paging items and the range label; restriction and focus events
		// recompute the search button and the default button. RETRIEVE_FOCUS passes false, which
		// disables the search button and both paging items.
		final MiListener updateStateListener = new MiListener() {
			@Override
			public void changed(final Map<McAbstractChangeId<?>, MiChange> changes) {
				if (MiTableWidgetModel.ALL_ROWS_CHANGED.isInMap(changes)) {
					updateToolbarState();
				}
				if (MiTableWidgetModel.ROWS_CHANGED.isInMap(changes)) {
					updateToolbarState();
				}
				if (MiFilterPaneWidgetModel.RESTRICTION_UPDATED.isInMap(changes)) {
					populateRestrictionUpdate(true);
					updateDefaultButton();
				}
				if (MiFilterPaneWidgetModel.RETRIEVE_FOCUS.isInMap(changes)) {
					populateRestrictionUpdate(false);
				}
				if (MiFilterPaneWidgetModel.APPLY_FOCUS.isInMap(changes)) {
					populateRestrictionUpdate(true);
					updateDefaultButton();
				}
				if (MiFilterPaneWidgetModel.FOCUSED_CELL_CHANGED.isInMap(changes)) {
					updateDefaultButton();
				}
				if (MiFilterPaneWidgetModel.START_CELL_EDITOR.isInMap(changes)) {
					updateDefaultButton();
				}
				if (MiFilterPaneWidgetModel.CANCEL_CELL_EDITOR.isInMap(changes)) {
					updateDefaultButton();
				}
			}
		};
		this.filterPane.getModel().addListener(updateStateListener);
		// Detaches the model listener so later model changes do not reach a disposed widget.
		addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(final DisposeEvent e) {
				filterPane.getModel().removeListener(updateStateListener);
			}
		});

		// Clicks on the strip's own background hand focus back to the filter pane.
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(final MouseEvent e) {
				filterPane.requestFocus();
			}
		});

		if (this.createSearchButton) {
			// These shell listeners are removed when this widget is disposed, and each one
			// checks isDisposed first.
			final Shell shell = this.filterPane.getShell();
			// Reactivating the shell re-runs the default-button choice, undoing the reset done on
			// deactivation.
			final Listener activateListener = new Listener() {
				@Override
				public void handleEvent(final Event event) {
					if (!isDisposed()) {
						updateDefaultButton();
					}
				}
			};
			final Listener deactivateListener = new Listener() {
				@Override
				public void handleEvent(final Event e) {
					if (!isDisposed()) {
						resetDefaultButton(); // the shell has no default button while it is inactive
					}
				}
			};
			shell.addListener(SWT.Activate, activateListener);
			shell.addListener(SWT.Deactivate, deactivateListener);
			addDisposeListener(new DisposeListener() {
				@Override
				public void widgetDisposed(final DisposeEvent e) {
					if (!shell.isDisposed()) {
						shell.removeListener(SWT.Activate, activateListener);
						shell.removeListener(SWT.Deactivate, deactivateListener);
					}
				}
			});
		}
	}

	/**
	 * Enabling re-derives each paging item from the model's page boundaries rather than enabling
	 * both; the page-size popup follows the flag. The prev/next handlers call this with false
	 * before moving the page.
	 */
	@Override
	public void setEnabled(final boolean enabled) {
		super.setEnabled(enabled);
		this.toolbar.setEnabled(enabled);
		if (enabled) {
			updateToolbarState();
		}
		this.numberChooser.setPopupAllowed(enabled);
	}

	/**
	 * Creates a new favorites control and inserts it before the search button when one exists,
	 * else at the end. Example: with range label, toolbar, page-size item and search button the
	 * size is 4, so the new control goes in at index 3 and the search button shifts to index 4.
	 */
	public void readSearchFavoritesButton() {
		final Control newSearchFavoritesButton = addSearchFavoritesButton();
		this.searchFavoriteButton = McOpt.opt(newSearchFavoritesButton);
		final int index = this.createSearchButton ? this.controls.size() - 1 : this.controls.size();
		this.controls.add(index, newSearchFavoritesButton);
	}

	/**
	 * Drops the stored control only when it is already disposed; a live favorites control is left
	 * in the list.
	 */
	public void removeFavoritesButtonIfPresent() {
		final boolean containsDisposedSearchFavoritesButton = this.searchFavoriteButton.isDefined() && this.searchFavoriteButton.get().isDisposed();
		if (containsDisposedSearchFavoritesButton) {
			this.controls.removeTS(this.searchFavoriteButton.get());
			this.searchFavoriteButton = McOpt.none();
		}
	}

	/*
	 * Private
	 */

	private void initializeControlsState() {
		this.prevButton.setEnabled(false);
		this.nextButton.setEnabled(false);
		this.numberChooser.setEditable(true);
	}

	/**
	 * No-op without a search button. The search button is enabled only while focused with a
	 * pending restriction change, and paging is then blocked by setControlsStateForSearch.
	 */
	private void populateRestrictionUpdate(final boolean isFocused) {
		if (this.searchButton.isDefined()) {
			final boolean restrictionChanged = this.filterPane.getModel().isRestrictionChanged();
			this.searchButton.get().setEnabled(isFocused && restrictionChanged);
			setControlsStateForSearch(isFocused, restrictionChanged);
		}
	}

	/**
	 * Each paging item is enabled only when focused, no restriction change is pending and the
	 * model has a page that way. Example: focused, not invokable and hasNextPage true enables
	 * next; any pending change disables both.
	 */
	private void setControlsStateForSearch(final boolean isFocused, final boolean invokable) {
		final MiFilterPaneWidgetModel model = this.filterPane.getModel();
		this.prevButton.setEnabled(isFocused && !invokable && model.hasPreviousPage());
		this.nextButton.setEnabled(isFocused && !invokable && model.hasNextPage());
	}

	/**
	 * Remembers a foreign default button first, then picks the search button, the remembered
	 * button or none. The search button is set through asyncExec, so it runs after the current
	 * event; the runnable rechecks existence and disposal because the button may go away in
	 * between.
	 */
	private void updateDefaultButton() {
		if (!isDisposed()) {
			saveShellDefaultNonSearchButton(getSearchButton());
			if (shouldSetSearchButtonAsDefault()) {
				getShell().getDisplay().asyncExec(new Runnable() {
					@Override
					public void run() {
						if (getSearchButton().isDefined() && !getSearchButton().get().isDisposed()) {
							getShell().setDefaultButton(getSearchButton().get());
						}
					}
				});
			} else if (shouldSetSavedShellDefaultButton()) {
				getShell().setDefaultButton(this.shellDefaultButton.get());
			} else {
				resetDefaultButton();
			}
		}
	}

	/**
	 * Loops until the shell reports no default button, since clearing once may leave another
	 * default button reported; it ends only when getDefaultButton returns null.
	 */
	private void resetDefaultButton() {
		final Shell shell = getShell();
		while (shell.getDefaultButton() != null) {
			shell.setDefaultButton(null);
		}
	}

	/**
	 * True only when the model puts focus in the search row and the search control is an enabled
	 * Button.
	 */
	private boolean shouldSetSearchButtonAsDefault() {
		if (this.filterPane.getModel().isFocusInSearchRow() && getSearchButton().isDefined() && getSearchButton().get().isEnabled()) {
			return true;
		}
		return false;
	}

	/**
	 * Narrows the stored Control to a Button and returns none for any other type, since only a
	 * Button can be the shell default.
	 */
	private MiOpt<Button> getSearchButton() {
		if (this.searchButton.isDefined() && (this.searchButton.get() instanceof Button)) {
			return McOpt.opt((Button)this.searchButton.get()); //Ensures that the button is of the correct type
		}
		return McOpt.none();
	}

	/**
	 * Restore the remembered button when it is still alive and either focus is outside the search
	 * row or the search button exists but is disabled.
	 */
	private boolean shouldSetSavedShellDefaultButton() {
		if (isActiveSavedDefaultButton() && (!this.filterPane.getModel().isFocusInSearchRow() || isSearchButtonDisabled())) {
			return true;
		}
		return false;
	}

	private boolean isActiveSavedDefaultButton() {
		if (this.shellDefaultButton.isDefined() && !this.shellDefaultButton.get().isDisposed()) {
			return true;
		}
		return false;
	}

	/**
	 * False when there is no search button, so a missing button never counts as disabled.
	 */
	private boolean isSearchButtonDisabled() {
		if (this.searchButton.isDefined() && !this.searchButton.get().isEnabled()) {
			return true;
		}
		return false;
	}

	/**
	 * Saves the shell's default only the first time one is seen and only when it is not the search
	 * button, so the search button is never stored as the button to restore.
	 */
	private void saveShellDefaultNonSearchButton(final MiOpt<Button> currentSearchButton) {
		final Button defaultButton = getShell().getDefaultButton();
		if (this.shellDefaultButton.isNone() && defaultButton != null &&
				(currentSearchButton.isNone() || !defaultButton.equals(currentSearchButton.get()))) {
			this.shellDefaultButton = McOpt.opt(defaultButton);
		}
	}

	/**
	 * Created first so it is item 1 of the layout; its text is filled from the model at once.
	 */
	private Control addRangeLabel() {
		this.rangeLabel = new Label(this, SWT.WRAP);
		RGB toolbarBackgroundColor = McStyleManager.getInstance().getCurrentTheme().getTableToolbarBackgroundColor();
		this.rangeLabel.setBackground(McResourceManager.getInstance().getColor(toolbarBackgroundColor));
		updateRangeLabel();
		connectControlWithFocusModel(this.rangeLabel, MeInternalWidgetFocusType.RANGE_LABEL);
		return this.rangeLabel;
	}

	/**
	 * Each item disables the whole strip, then moves the page offset; both start with states taken
	 * from the model.
	 */
	private Control addNavigationToolbar() {
		this.toolbar = new ToolBar(this, SWT.HORIZONTAL | SWT.FLAT | SWT.WRAP | SWT.RIGHT);
		RGB toolbarBackgroundColor = McStyleManager.getInstance().getCurrentTheme().getTableToolbarBackgroundColor();
		this.toolbar.setBackground(McResourceManager.getInstance().getColor(toolbarBackgroundColor));

		this.prevButton = new ToolItem(this.toolbar, 0);
		this.prevButton.setText(McUITexts.filterPreviousPageLabel().asString());
		this.prevButton.setData("Prev");
		this.prevButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				setEnabled(false);
				pagePrev();
			}
		});
		this.prevButton.setToolTipText(McUITexts.filterPreviousPageTooltip().asString());

		this.nextButton = new ToolItem(this.toolbar, 0);
		this.nextButton.setText(McUITexts.filterNextPageLabel().asString());
		this.nextButton.setData("Next");
		this.nextButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				setEnabled(false);
				pageNext();
			}
		});
		this.nextButton.setToolTipText(McUITexts.filterNextPageTooltip().asString());

		connectToolItemWithFocusModel(this.prevButton, MeInternalWidgetFocusType.PREVIOUS_BUTTON);
		connectToolItemWithFocusModel(this.nextButton, MeInternalWidgetFocusType.NEXT_BUTTON);

		updateToolbarState();
		return this.toolbar;
	}

	/**
	 * Wraps the page-size caption and picker in a non-wrapping row so they move together as one
	 * layout item.
	 */
	private Control addPageNoLabel() {
		final Composite pageNoItem = new Composite(this, SWT.NONE);
		RGB toolbarBackgroundColor = McStyleManager.getInstance().getCurrentTheme().getTableToolbarBackgroundColor();
		pageNoItem.setBackground(McResourceManager.getInstance().getColor(toolbarBackgroundColor));
		final RowLayout pageNoLayout = new RowLayout();
		pageNoLayout.wrap = false;
		pageNoLayout.center = true;
		pageNoLayout.spacing = 2;
		pageNoLayout.marginLeft = 0;
		pageNoItem.setLayout(pageNoLayout);

		final Label pageLabel = new Label(pageNoItem, SWT.WRAP);
		pageLabel.setBackground(McResourceManager.getInstance().getColor(toolbarBackgroundColor));
		pageLabel.setText(McUITexts.filterNumberOfRecordsOnPageLabel().asString());
		connectControlWithFocusModel(pageLabel, MeInternalWidgetFocusType.PAGE_LABEL);

		final McComboPickerWidgetModel showNumberModel = (McComboPickerWidgetModel) this.filterPane.getModel().getNumberPerPageChooser();
		this.numberChooser = McPopupPickerWidget.createPopupPickerCardField(pageNoItem, showNumberModel);
		this.numberChooser.updateMargins(showNumberModel.getWidgetStyle());
		// While the popup is open the pane-navigation context is swapped for the popup context; on
		// close the navigation context returns only if focus is still in a pane control.
		this.numberChooser.addShowHideDropDownListener(new MiShowHideDropDownListener() {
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

		// Pushes the picker's new width into the first column returned by the combo model's column
		// iterator.
		this.numberChooser.addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(final ControlEvent e) {
				((MiTableWidgetColumnModel) showNumberModel.getColumns().iterator().next()).resized(McPagingWidget.this.numberChooser.getSize().x);
			}
		});

		// Parses the chosen item text as the page size, so an item "50" sets 50 rows, and passes
		// whether the choice came from the keyboard; the strip is laid out again afterwards.
		final SelectionAdapter pageNoListener = new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				final int index = showNumberModel.getSelectionIndex();
				McPagingWidget.this.filterPane.getModel().setPageSize(Integer.parseInt(showNumberModel.getItem(index)), isSelectionByKeyboard(e));
				layout();
			}
		};
		this.numberChooser.addSelectionListener(pageNoListener);
		pageNoItem.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, true));

		connectControlWithFocusModel(this.numberChooser, MeInternalWidgetFocusType.PAGE_SIZE_DROPDOWN);

		return pageNoItem;
	}

	private Control addSearchFavoritesButton() {
		final Control newSearchFavoritesButton = this.filterPane.createSearchFavoritesButton(this);
		connectControlWithFocusModel(newSearchFavoritesButton, MeInternalWidgetFocusType.SEARCH_FAVORITE);
		return newSearchFavoritesButton;
	}

	/**
	 * Starts disabled until populateRestrictionUpdate enables it. The search runs on mouse up
	 * through the listener below, not on a selection event.
	 */
	private Control addSearchButton() {
		final Button newSearchButton = new Button(this, SWT.HORIZONTAL);
		newSearchButton.setText(McUITexts.filterSearchButtonText().asString() + RIGHT_PADDING);
		newSearchButton.setEnabled(false);
		newSearchButton.setImage(McStyleManager.getInstance().getSearchButtonIcon().get());

		newSearchButton.addMouseListener(new MouseListener() {
			@Override
			public void mouseDoubleClick(final MouseEvent e) {
			}

			@Override
			public void mouseDown(final MouseEvent e) {
			}

			@Override
			public void mouseUp(final MouseEvent e) {
				McPagingWidget.this.filterPane.getModel().invokeSearch();
			}
		});
		connectControlWithFocusModel(newSearchButton, MeInternalWidgetFocusType.SEARCH_BUTTON);
		return newSearchButton;
	}

	/**
	 * Zero rows show the no-records text; otherwise positions are 1-based. Example: offset 20 with
	 * 10 rows shows 21 to 30, with the total only when the model knows it. The parent is laid out
	 * again because the label width can change.
	 */
	private void updateRangeLabel() {
		final MiFilterPaneWidgetModel model = this.filterPane.getModel();
		if (model.getRowCount() == 0) {
			this.rangeLabel.setText(McUITexts.filterNoRecordsLabel().asString());
		} else {
			final int firstItemOnPage = model.getRowOffset() + 1;
			final int lastItemOnPage = findLastItemOnPage(firstItemOnPage, model);
			final MiOpt<Integer> totalNumber = model.getTotalRowCount();
			if (totalNumber.isDefined()) {
				this.rangeLabelText = McUITexts.filterPagingRangeLabel(firstItemOnPage, lastItemOnPage, totalNumber.get()).asString();
			} else {
				this.rangeLabelText = McUITexts.filterUnboundPagingRangeLabel(firstItemOnPage, lastItemOnPage).asString();
			}
			this.rangeLabel.setText(this.rangeLabelText);
		}
		getParent().layout();
	}

	/**
	 * Inclusive end: first plus row count minus one, so one row starting at 21 ends at 21.
	 */
	private int findLastItemOnPage(final int firstItemOnPage, final MiFilterPaneWidgetModel model) {
		return firstItemOnPage + model.getRowCount() - 1;
	}

	/**
	 * Favorites appear here only when the model enables them and the pane shows no filter options
	 * of its own.
	 */
	private boolean shouldCreateSearchFavoritesButton() {
		if (this.filterPane.getModel().areSearchFavoritesEnabled() && !this.filterPane.areAnyFilterOptionsPresent()) {
			return true;
		}
		return false;
	}

	/**
	 * A Boolean in the event data flags keyboard selection; any other data counts as not by
	 * keyboard.
	 */
	private boolean isSelectionByKeyboard(final SelectionEvent e) {
		if (e.data instanceof Boolean) {
			final Boolean result = (Boolean)e.data;
			return result.booleanValue();
		}
		return false;
	}

	private boolean isFocusInPaneControl() {
		return this.filterPane.getModel().isFocusInPaneControl();
	}

	/**
	 * Skips controls for which the pane supplies no focus model; this composite is passed as the
	 * owning control.
	 */
	private void connectControlWithFocusModel(final Control control, final MeInternalWidgetFocusType type) {
		final MiOpt<MiInternalWidgetFocusModel> focusModel = this.filterPane.getFocusControlModel(type);
		if (focusModel.isDefined()) {
			final MiOpt<Control> ctrl = McOpt.opt((Control)this);
			McInternalWidgetFocusUtil.connectControlAndFocusModel(control, focusModel.get(), type, ctrl);
		}
	}

	private void connectToolItemWithFocusModel(final ToolItem toolItem, final MeInternalWidgetFocusType type) {
		final MiOpt<MiInternalWidgetFocusModel> focusModel = this.filterPane.getFocusControlModel(type);
		if (focusModel.isDefined()) {
			McInternalWidgetFocusUtil.connectToolItemAndFocusModel(toolItem, focusModel.get(), type);
		}
	}

	/**
	 * Enables each paging item from the model's page boundaries, refreshes the range text and lays
	 * the strip out again.
	 */
	private void updateToolbarState() {
		final MiFilterPaneWidgetModel model = this.filterPane.getModel();
		this.nextButton.setEnabled(model.hasNextPage());
		this.prevButton.setEnabled(model.hasPreviousPage());
		updateRangeLabel();
		layout();
	}

	/*
	 * Nested classes
	 */

	private final class PagingLayout extends Layout {

		/**
		 * Also used as the extra width and height each item costs in size computations.
		 */
		private static final int SPACING = 2; // horizontal and vertical distance between items
		private static final int DEFAULT_HEIGHT = 35; // default height for this widget layout
		private static final int LEFT_ALIGNED_ITEM_NUMBER = 2; // number of first positions which will be aligned left side 
		private static final int MIN_ITEM_NUMBER = 1; // minimum number of items shown in a row
		/**
		 * Vertical nudge added when an item aligns to the first row's center, indexed by item
		 * position minus one, so it covers five positions.
		 */
		private final int[] ADJUSTMENTS = { 0, -1, 0, 0, 0 }; // for calculating item y coordinates

		/**
		 * Items per row, recomputed at the start of each computeSize and layout pass and read by
		 * getControlY and itemsWidth.
		 */
		private int itemNumber; // number of shown items in a row

		/**
		 * Items up to itemNumber widen the first row and raise its height to the tallest item plus
		 * spacing, never below DEFAULT_HEIGHT; later items each add a row height. Disposed
		 * controls are skipped but still advance the count. Example: items 100, 60 and 120 wide
		 * with itemNumber 2 give width 102 + 62 + 122 = 286. Explicit hints override the result.
		 */
		@Override
		protected Point computeSize(final Composite composite, final int wHint, final int hHint, final boolean flushCache) {
			final int initialY = DEFAULT_HEIGHT;
			int itemCount = 1;
			final Point size = new Point(0, initialY);
			final Rectangle clientArea = getClientArea(); // returns rectangle representing the size of the widget's client area
			this.itemNumber = computeItemNumber(clientArea.width, wHint);

			for (final Control control : McPagingWidget.this.controls) {
				if (isActive(control)) {
					final Point controlSize = control.computeSize(SWT.DEFAULT, SWT.DEFAULT);
					if (itemCount <= this.itemNumber) {
						size.x += controlSize.x + SPACING;
						size.y = Math.max(controlSize.y + SPACING, size.y);
					} else {
						size.y += controlSize.y + SPACING;
						size.x += controlSize.x + SPACING;
					}
				}
				itemCount++;
			}
			size.x = Math.max(clientArea.x, size.x);
			size.y = Math.max(clientArea.y, size.y);

			if (wHint != SWT.DEFAULT) {
				size.x = wHint;
			}
			if (hHint != SWT.DEFAULT) {
				size.y = hHint;
			}
			return size;
		}

		/**
		 * Uses the hint when one is given or the client area has no width yet, otherwise the
		 * current width.
		 */
		private int computeItemNumber(final int clientWidth, final int wHint) {
			return clientWidth == 0 || wHint != SWT.DEFAULT
					? calculatePreferableWidth(wHint)
					: calculatePreferableWidth(clientWidth);
		}

		/**
		 * Walks visible controls in list order. Items 3 up to itemNumber are right-aligned by
		 * subtracting their own width and the widths of later row items from the right edge; items
		 * 1 and 2 and wrapped items are placed at the running x. The first item's vertical center
		 * becomes alignY for the rest of the row; reaching itemNumber resets x and moves y down
		 * one row.
		 */
		@Override
		protected void layout(final Composite composite, final boolean flushCache) {
			final Rectangle clientArea = composite.getClientArea(); // returns rectangle representing the size of the widget's client area
			this.itemNumber = computeItemNumber(clientArea.width, SWT.DEFAULT); // number of shown items in a row

			int x = clientArea.x;
			int y = clientArea.y;
			MiOpt<Integer> alignY = McOpt.none();
			int itemCount = 1;
			if (!McPagingWidget.this.controls.isEmpty()) {
				for (final Control control : McPagingWidget.this.controls) {
					if (control.getVisible()) {
						final Point controlSize = control.computeSize(SWT.DEFAULT, SWT.DEFAULT); // computes preferred size
						final int controlY = getControlY(itemCount, y, alignY, clientArea, controlSize);

						if (itemCount > LEFT_ALIGNED_ITEM_NUMBER && itemCount <= this.itemNumber) {
							control.setBounds(clientArea.x + SPACING + clientArea.width - controlSize.x - itemsWidth(itemCount), controlY, controlSize.x, controlSize.y);
						} else {
							control.setBounds(x + 2 * SPACING, controlY, controlSize.x, controlSize.y);
						}

						if (itemCount < this.itemNumber) {
							x += controlSize.x + SPACING;
							if (alignY.isNone()) {
								alignY = McOpt.opt(controlY + controlSize.y / 2);
							}
						} else {
							x = clientArea.x;
							y += controlSize.y + SPACING;
						}
						itemCount++;
					}
				}
			}
		}

		/**
		 * Items in the first row after alignY is known center on it; otherwise, when some items
		 * wrap, the first item drops by twice SPACING and others sit at the row top; when all fit,
		 * the item is centered in the client area.
		 */
		private int getControlY(final int itemCount, final int initialY, final MiOpt<Integer> alignY, final Rectangle clientArea, final Point controlSize) {
			return useAlignment(itemCount, alignY) ? calculateAlignment(itemCount, alignY, controlSize)
					: this.itemNumber < McPagingWidget.this.controls.size() ? (itemCount == 1 ? initialY + 2 * SPACING : initialY)
							: getControlCenterY(clientArea, controlSize);
		}

		private boolean useAlignment(final int itemCount, final MiOpt<Integer> alignY) {
			return alignY.isDefined() && itemCount <= this.itemNumber;
		}

		private int calculateAlignment(final int itemCount, final MiOpt<Integer> alignY, final Point controlSize) {
			return alignY.get() - controlSize.y / 2 + this.ADJUSTMENTS[itemCount - 1];
		}

		private int getControlCenterY(final Rectangle clientArea, final Point controlSize) {
			return clientArea.y + (clientArea.height - controlSize.y) / 2;
		}

		/**
		 * start is a 1-based item count used as a 0-based index, so this sums the items after the
		 * current one up to the row end, plus a margin. Example: itemNumber 5 and start 3 sum
		 * indices 3 and 4, each plus SPACING, then add 4.
		 */
		private int itemsWidth(final int start) {
			int itemsWidth = 0;
			for (int itemIndex = start; itemIndex < this.itemNumber; itemIndex++) {
				itemsWidth += SPACING + McPagingWidget.this.controls.get(itemIndex).computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
			}
			itemsWidth += 2 * SPACING;
			return itemsWidth;
		}

		/**
		 * Counts how many leading items fit in width, each costing its preferred width plus
		 * SPACING, stopping at the first that overflows. Example: widths 100, 60 and 120 at width
		 * 200 reach 102, 164, then 286, so the result is 2. It reports at least one item even if
		 * the first overflows.
		 */
		private int calculatePreferableWidth(final int width) {
			final List<Integer> itemWidths = new ArrayList<Integer>();
			for (final Control control : McPagingWidget.this.controls) {
				itemWidths.add(control.computeSize(SWT.DEFAULT, SWT.DEFAULT).x);
			}
			int preferedSize = 0;
			int result;
			for (result = 0; result < itemWidths.size(); result++) {
				preferedSize += itemWidths.get(result) + SPACING;
				if (preferedSize > width) {
					break;
				}
			}
			if (result == 0) {
				result = MIN_ITEM_NUMBER;
			}
			return result;
		}

		/**
		 * Null and disposed controls are left out of the size but still counted as positions.
		 */
		private boolean isActive(final Control control) {
			return control != null && !control.isDisposed();
		}

	}

	/*
	 * Paging methods
	 */

	void pageNext() {
		final MiFilterPaneWidgetModel model = this.filterPane.getModel();
		// Advances by one page, clamped to the total when the model knows it. Example: offset 40,
		// page size 20 and total 50 give 60, clamped to 50; with no total the offset is not
		// clamped.
		int newRowOffset = model.getRowOffset() + model.getPageSize();
		final MiOpt<Integer> totalRowCount = model.getTotalRowCount();
		if (totalRowCount.isDefined() && (newRowOffset > totalRowCount.get())) {
			newRowOffset = totalRowCount.get();
		}
		model.setPageOffset(newRowOffset, 0);
		model.selectionChanged();
	}

	void pagePrev() {
		final MiFilterPaneWidgetModel model = this.filterPane.getModel();
		// Steps back one page and floors at zero: offset 10 with page size 25 gives -15, so 0.
		int newRowOffset = model.getRowOffset() - model.getPageSize();
		if (newRowOffset < 0) {
			newRowOffset = 0;
		}
		model.setPageOffset(newRowOffset, 0);
		model.selectionChanged();
	}
}
