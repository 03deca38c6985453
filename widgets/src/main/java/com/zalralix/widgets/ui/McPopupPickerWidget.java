/*
 * A read-only text field built on the value-picker widget that shows the picked value and opens a
 * grid popup listing the records of the model's groups. Typed letters and digits, plus space when
 * enabled, collect in a buffer; a timer then selects the first row whose first-column text starts
 * with that buffer, and a set of visited rows makes repeated typing step through further matches.
 * When the popup is hidden, search and arrow navigation are deferred: a runnable is stored, group
 * data is requested, and handleGroupDataAvailableChanges runs it once the records are rebuilt.
 * Picks are reported as an SWT Selection event and to registered SelectionListeners, with the
 * event data flagging keyboard origin.
 */
package com.zalralix.widgets.ui;

import com.zalralix.ui.resources.McResourceManager;
import com.zalralix.ui.style.McWidgetStyle;
import com.zalralix.ui.style.MiWidgetStyle;
import com.zalralix.util.McIdentifier;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiOpt;
import com.zalralix.util.listener.McAbstractChangeId;
import com.zalralix.util.listener.MiChange;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiSet;
import com.zalralix.widgets.McAbstractMouseAdapter;
import com.zalralix.widgets.models.MiTextWidgetModel;
import com.zalralix.widgets.models.table.MiTableWidgetColumnModel;
import com.zalralix.widgets.models.table.MiTableWidgetRecord;
import com.zalralix.widgets.models.valuepicker.MiValuePickerGroupModel;
import com.zalralix.widgets.models.valuepicker.MiValuePickerWidgetModel;
import com.zalralix.widgets.ui.checkboxViews.MiCheckboxView;
import com.zalralix.widgets.ui.valuepicker.McValuePickerPanel;
import com.zalralix.widgets.util.McStyleManager;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.nebula.jface.gridviewer.GridTableViewer;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.LineBackgroundEvent;
import org.eclipse.swt.custom.LineBackgroundListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class McPopupPickerWidget<T extends MiValuePickerWidgetModel> extends McValuePickerWidget<T> implements MiCheckboxView<T> {

	/**
	 * Flat list of the records of all groups, rebuilt by updateValues when group data arrives. It
	 * is cleared when the popup closes, and on focus loss when no popup exists. findRecord
	 * searches it and getPopupWidth measures it.
	 */
	private final MiList<MiTableWidgetRecord> values = McTypeSafe.createArrayList();
	/**
	 * Row indices already matched in the current run of searches. findRecord skips them so that
	 * retyping a prefix moves on to the next match. applySearchString clears them once no
	 * unvisited match is left.
	 */
	private final MiSet<Integer> prevRowIndex = McTypeSafe.createHashSet();
	private final SearchAction searchAction = new SearchAction();
	/**
	 * Milliseconds between an accepted keystroke and the scheduled run of searchAction.
	 */
	private static final int SEARCH_STRING_TIMEOUT = 200;
	private static final byte DEFAULT_SEARCH_BUFFER_LENGTH = 2;
	private static final int DEFAULT_CURSOR = SWT.CURSOR_ARROW;

	private final MiList<SelectionListener> selectionListeners;

	/**
	 * Characters typed since the last applied search. It is emptied after each applied search and
	 * on focus loss.
	 */
	private final StringBuffer searchString = new StringBuffer(DEFAULT_SEARCH_BUFFER_LENGTH);
	/**
	 * Work to run in place of the default handling once group data arrives. It is set when a
	 * search or arrow move happens while the popup is hidden. Only one is held, so a later request
	 * replaces an earlier one.
	 */
	private MiOpt<Runnable> postSearchAction = McOpt.none();

	private final KeyListener popupKeyListener = new McPopupWidgetKeyListener();

	private boolean isAllowedToSelectValuesByArrowKeys = true;

	/**
	 * When false, space is not added to the search buffer; the filter factory turns it off.
	 */
	boolean useSpace = true;
	/**
	 * When arrow selection is not allowed, true makes Up and Down open the popup instead.
	 */
	boolean requestPopupInNavigate = false;
	private boolean popupAllowed = true;
	/**
	 * True only during the update() in focusLost, so the line background listener stops painting
	 * the selection colour even though this widget may still report focus.
	 */
	private boolean losingFocus = false;

	/**
	 * Key handling on the popup's grid, attached in afterOpenPopup.
	 */
	private final class McPopupWidgetKeyListener extends KeyAdapter {

		@Override
		public void keyPressed(KeyEvent e) {
			if((e.stateMask & SWT.SHIFT) != 0) {
				if(e.keyCode == SWT.ARROW_DOWN) {
					// Shift+Down extends the selection to the row after the last selected one. It
					// only does so when the last selected index is 0 or more and is not the final
					// row.
					int index = getGrid().getLastSelected() + 1;
					if(index > 0 && index < getGrid().getItemCount()) {
						((McValuePickerPanel)getPopupContent()).multiSelect(index);
					}
				} else if(e.keyCode == SWT.ARROW_UP) {
					// Shift+Up extends upward, and only when the last selected index is at least
					// 1.
					int index = getGrid().getLastSelected() - 1;
					if(index >= 0 && index < getGrid().getItemCount()) {
						((McValuePickerPanel)getPopupContent()).multiSelect(index);
					}
				}
			} else {
				// Without Shift, keys that have already moved the grid's selection are mirrored
				// into the panel through select().
				switch(e.keyCode) {
				case SWT.ESC:
					setPopupVisible(false);
					break;
				case SWT.ARROW_UP:
				case SWT.HOME:
				case SWT.END:
				case SWT.PAGE_DOWN:
				case SWT.PAGE_UP:
					((McValuePickerPanel)getPopupContent()).select(getGrid().getSelectionIndex());
					break;
				case SWT.ARROW_DOWN:
					// The test is an exact match on Alt. Because Shift was handled above, Alt+Down
					// closes the popup and a plain Down mirrors the selection.
					if(e.stateMask == SWT.ALT) {
						closePopup(true);
					} else {
						((McValuePickerPanel)getPopupContent()).select(getGrid().getSelectionIndex());
					}
					break;
				case SWT.CR:
				case SWT.KEYPAD_CR:
					// Enter confirms only while the popup is shown.
					if(isPopupVisible()) {
						((McValuePickerPanel)getPopupContent()).confirmSelection();
					}
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Type-ahead listener for SWT.KeyDown, used on both the field and the popup grid.
	 */
	private final class McItemSearchListener implements Listener {

		@Override
		public void handleEvent(Event event) {
			final char character = event.character;
			// Each accepted key schedules searchAction 200 ms later, so characters typed in quick
			// succession are searched together.
			if(isSearchByTypingAllowed(character) || isSpace(character)) {
				searchString.append(character);
				getDisplay().timerExec(SEARCH_STRING_TIMEOUT, searchAction);
			}
		}

		/**
		 * Accepts only letters and digits, and only while the model is open. Modifier letters pass
		 * isLetterOrDigit, so they are excluded explicitly.
		 */
		private boolean isSearchByTypingAllowed(char character) {
			if(!getModel().isClosed() &&
					Character.getType(character) != Character.LINE_SEPARATOR &&
					Character.getType(character) != Character.MODIFIER_LETTER &&
					!Character.isWhitespace(character) &&
					Character.isLetterOrDigit(character)) {
				return true;
			}
			return false;
		}

		private boolean isSpace(char character) {
			if(character == ' ' && !getModel().isClosed() && useSpace) {
				return true;
			}
			return false;
		}
	}

	/**
	 * Timer runnable that applies the buffered search, either now or after group data arrives.
	 */
	private final class SearchAction implements Runnable {

		/**
		 * Walks values in order and takes the first record whose first-column text matches and
		 * whose row is not yet visited. It selects that row in the open popup, or picks it
		 * directly through selectValue, then marks it visited. Returns false when nothing
		 * qualifies.
		 */
		private boolean findRecord() {
			for(MiTableWidgetRecord<MiTextWidgetModel> value : values) {
				MiIdentifier columnId = getColumnId();
				final MiOpt<MiTextWidgetModel> cellModelOpt = value.getCellModel(columnId);
				if(cellModelOpt.isDefined()) {
					final MiTextWidgetModel cellModel = cellModelOpt.get();
					if(isMatch(cellModel) && !prevRowIndex.containsTS(value.getRowIndex())) {
						if(isPopupVisible()) {
							int index = value.getRowIndex();
							((McValuePickerPanel)getPopupContent()).select(index);
						} else {
							selectValue(value.getRowIndex());
						}
						prevRowIndex.add(value.getRowIndex());
						return true;
					}
				}
			}
			return false;
		}

		/**
		 * Case-insensitive prefix test on a trimmed buffer. "Ab" matches "abc" but not "xab". A
		 * buffer of only spaces trims to empty and matches rows whose text is blank.
		 */
		private boolean isMatch(MiTextWidgetModel cellModel) {
			String trimmedSearch = searchString.toString().toLowerCase().trim();
			String value = cellModel.getGuiValue(false, false).toLowerCase();
			return trimmedSearch.isEmpty() ? value.trim().isEmpty() : value.startsWith(trimmedSearch);
		}

		@Override
		public void run() {
			// Runs only if the field has focus or popup content exists. With the popup hidden, the
			// search waits for group data so that values holds the current records.
			if(isFocusControl() || getPopupContent() != null) {
				if(!isPopupVisible()) {
					postSearchAction = McOpt.opt((Runnable)new McPostSearchSelectByKey());
					getModel().requestGroupData(false);
				} else {
					applySearchString();
				}
			}
		}
	}

	/**
	 * Filter variant: table style with border, margins, no shortening and read-only. Space is not
	 * searchable, and arrows open the popup when they may not pick values.
	 */
	public static McPopupPickerWidget createPopupPickerForFilter(Composite parent, MiValuePickerWidgetModel model, boolean allowArrowKeys) {
		MiWidgetStyle tableStyle = McStyleManager.getInstance().getTheme().getTableStyle();

		MiWidgetStyle style = McWidgetStyle.McBuilder.of(tableStyle)
				.setHasBorder(true)
				.setHasMargins(true)
				.setCanBeShortened(false)
				.setReadOnly(true).build();
		McPopupPickerWidget<MiValuePickerWidgetModel> mcPopupPickerWidget = new McPopupPickerWidget<MiValuePickerWidgetModel>(parent, model, style);
		mcPopupPickerWidget.isAllowedToSelectValuesByArrowKeys = allowArrowKeys;
		mcPopupPickerWidget.useSpace = false;
		mcPopupPickerWidget.requestPopupInNavigate = true;
		return mcPopupPickerWidget;
	}

	public static McPopupPickerWidget createPopupPickerCardField(Composite parent, MiValuePickerWidgetModel model) {
		MiWidgetStyle style = McStyleManager.getInstance().getTheme().getPopupPickerStyle();
		return new McPopupPickerWidget<MiValuePickerWidgetModel>(parent, model, style);
	}

	/**
	 * Cell-editor variant in which Up and Down never pick values directly.
	 */
	public static McPopupPickerWidget createPopupPickerTableCellEditor(Composite parent, MiValuePickerWidgetModel model, MiWidgetStyle style) {
		McPopupPickerWidget<MiValuePickerWidgetModel> mcPopupPickerWidget = new McPopupPickerWidget<>(parent, model, style);
		mcPopupPickerWidget.isAllowedToSelectValuesByArrowKeys = false;
		return mcPopupPickerWidget;
	}

	protected McPopupPickerWidget(Composite parent, T model, MiWidgetStyle style) {
		super(parent, model, style);
		selectionListeners = McTypeSafe.createArrayList();
		// fireSelectionEvent's notifyListeners also reaches this listener. A pick therefore
		// confirms the panel's selection when the model is open and idle and the popup content
		// exists and is not closing.
		addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				if((event.type == SWT.Selection) && !getModel().isClosed() && !getModel().isWaiting() && getPopupContent() != null && !isPopupClosing()) {
					((McValuePickerPanel)getPopupContent()).confirmSelection();
				}
			}
		});

		Color selectionColor = parent.getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION);
		// The first line starts in the list selection colour, and the listener below decides it on
		// each paint.
		setLineBackground(0, 1, selectionColor);
		setupLineBackgroundListener(selectionColor);

		// No caret is shown; the field only displays the picked value.
		setCaret(null);
		setupFocusListener();
	}

	private void setupLineBackgroundListener(Color selectionColor) {
		addLineBackgroundListener(new LineBackgroundListener() {
			@Override
			public void lineGetBackground(LineBackgroundEvent event) {
				if(!getModel().isClosed()) {
					Control focusControl = getParent().getDisplay().getFocusControl();
					// Highlights only while the model is open, this component holds focus and
					// focusLost's repaint is not in progress.
					if(focusControl != null && focusControl.equals(getComponent()) && focusControl != null && focusControl.equals(getComponent()) && !losingFocus) {
						event.lineBackground = selectionColor;
					}
				}
			}

		});
	}

	private void setupFocusListener() {
		addFocusListener(new FocusListener() {

			@Override
			public void focusGained(FocusEvent e) {
				if(!getModel().isClosed()) {
					getComponent().setForeground(getParent().getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT));
				}
			}

			@Override
			public void focusLost(FocusEvent e) {
				// Restores the cursor and the style foreground (null when the style defines none),
				// then repaints with losingFocus set so the line drops its highlight.
				setCursor(getParent().getDisplay().getSystemCursor(DEFAULT_CURSOR));
				getComponent().setForeground(resolveForegroundColor());
				losingFocus = true;
				update();
				losingFocus = false;
			}
		});
	}

	private Color resolveForegroundColor() {
		McResourceManager resourceManager = McResourceManager.getInstance();
		if(getModel().getWidgetStyle().getForegroundColor().isDefined()) {
			return resourceManager.getColor(getModel().getWidgetStyle().getForegroundColor().get().asRGB());
		} else {
			return null;
		}
	}

	@Override
	void hookControl() {
		super.hookControl();

		// Clearing the StyledText bindings for Left and Right keeps those keys from moving the
		// caret.
		setKeyBinding(SWT.ARROW_LEFT, 0);
		setKeyBinding(SWT.ARROW_RIGHT, 0);

		final FocusAdapter focusListener = new FocusAdapter() {

			@Override
			public void focusLost(FocusEvent e) {
				setCursor(getParent().getDisplay().getSystemCursor(DEFAULT_CURSOR));
				searchString.setLength(0);
				postSearchAction = McOpt.none();
				getDisplay().timerExec(-1, searchAction);
				if((getPopup() == null) || getPopup().isDisposed()) {
					values.clear();
				}
			}
		};

		addFocusListener(focusListener);

		final TraverseListener traverseListener = new TraverseListener() {
			@Override
			public void keyTraversed(TraverseEvent event) {
				// Only unmodified Up and Down are handled.
				if(event.stateMask == 0) {
					switch(event.keyCode) {
					case SWT.ARROW_UP:
						navigatePopup(event, -1);
						break;
					case SWT.ARROW_DOWN:
						navigatePopup(event, 1);
						break;
					}
				}
			}

			// When arrow selection is allowed, it picks the current row plus offset, deferred
			// until group data arrives if the popup is hidden. Otherwise it opens the popup when
			// requestPopupInNavigate is set.
			private void navigatePopup(TraverseEvent event, int offset) {
				MiValuePickerWidgetModel model = getModel();
				if(!model.isClosed() && !model.isWaiting()) {
					if(isAllowedToSelectValuesByArrowKeys(event) ==true) {
						McPostSearchNavigate navigateAction = new McPostSearchNavigate(offset);
						if(!isPopupVisible()) {
							postSearchAction = McOpt.opt((Runnable)navigateAction);
							getModel().requestGroupData(false);
						} else {
							navigateAction.run();
						}
					} else if(requestPopupInNavigate == true) {
						requestOpenPopup();
					}
				}
			}
		};
		addTraverseListener(traverseListener);

		final Listener itemSearchListener = new McItemSearchListener();
		addListener(SWT.KeyDown, itemSearchListener);

		final MouseListener mouseListener = new McAbstractMouseAdapter(null) {

			@Override
			public boolean safeMouseDown(MouseEvent e) {
				// A press is taken only while the model is open and the popup is not closing. A
				// release of button 1 runs the button click action under the same conditions.
				if(!getModel().isClosed() && !isPopupClosing()) {
					return true;
				}
				return false;
			};

			@Override
			public void safeMouseUp(MouseEvent e) {
				if(e.button == 1 && !getModel().isClosed() && !isPopupClosing()) {
					buttonClickRunnable.run();
				}
			}
		};
		addMouseListener(mouseListener);

		// Detaches the listeners added above and cancels any scheduled search.
		addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				removeListener(SWT.KeyDown, itemSearchListener);
				removeTraverseListener(traverseListener);
				removeFocusListener(focusListener);
				removeMouseListener(mouseListener);
				// No focus is lost any more to cancel a pending search.
				getDisplay().timerExec(-1, searchAction);
			}
		});
	}

	/**
	 * Concatenates each group's createData in group order.
	 */
	private void updateValues() {
		values.clear();
		for(MiValuePickerGroupModel group : getModel().getGroups()) {
			values.addAll(Arrays.asList(group.createData()));
		}
	}

	/**
	 * Does nothing if index is already the current row. Groups are tried in order: each group that
	 * holds index picks its record, fires a keyboard selection, refreshes the text and selects it
	 * all. The first group that lacks index ends the loop. For example, with groups of 5 and 3
	 * records and index 4, the first group picks and the second stops the loop.
	 */
	private void selectValue(int index) {
		MiValuePickerWidgetModel model = getModel();

		if(model.getCurrentRow() == index) {
			return;
		}

		for(MiValuePickerGroupModel group : model.getGroups()) {
			if(checkBounds(group, index)) {
				MiTableWidgetRecord tableRecord = group.getRecord(index);
				MiOpt<MiTableWidgetRecord> pickedRecord = McOpt.opt(tableRecord);
				model.pickValue(pickedRecord);
				fireSelectionEvent(true);
				updateValueFromModel(true);
				selectAll();
			} else {
				break;
			}
		}
	}

	private boolean checkBounds(MiValuePickerGroupModel group, int index) {
		if(index >= 0 && index < group.getRecordCount()) {
			return true;
		}
		return false;
	}

	private boolean isAllowedToSelectValuesByArrowKeys(TraverseEvent event) {
		// Needs the flag, no modifier keys and the model's permission to traverse.
		if(isAllowedToSelectValuesByArrowKeys && event.stateMask == 0 && getModel().isTraverseAllowed()) {
			return true;
		}
		return false;
	}

	@Override
	public void doNotify() {
		// After the model notifies, the text is refreshed and a non-keyboard selection is fired,
		// which also resets the caret and text selection.
		super.doNotify();
		updateValueFromModel(true);
		fireSelectionEvent(false);
	}

	@Override
	public void changed(Map<McAbstractChangeId<?>, MiChange> changes) {
		super.changed(changes);
		// After a model change the caret is hidden again, placed at offset 1, and the text is
		// selected when focused.
		setCaret(null);
		setCaretOffset(1);
		highlightText();
	}

	private void highlightText() {
		if(isFocusControl()) {
			selectAll();
		}
	}

	@Override
	void handleGroupDataAvailableChanges() {
		// The records are rebuilt and the columns resized first, so a deferred action works on the
		// new data. A deferred action replaces the superclass handling and is dropped after one
		// run.
		updateValues();
		updatePopupWidth();
		if(postSearchAction.isDefined()) {
			postSearchAction.get().run();
			postSearchAction = McOpt.none();
		} else {
			super.handleGroupDataAvailableChanges();
		}
	}

	@Override
	protected boolean useUpdateMatches() {
		return false;
	}

	@Override
	protected void paintBorder(GC gc) {
		super.paintBorder(gc);
		// Top and bottom lines are sized to the popup panel, which must exist here.
		Point size = ((McValuePickerPanel)getPopupContent()).getSize();
		gc.drawLine(0, 0, size.x, 0);
		gc.drawLine(0, size.y - 1, size.x - 1, size.y - 1);
	}

	@Override
	protected boolean isPopupAllowed() {
		return popupAllowed;
	}

	public void setPopupAllowed(boolean b) {
		this.popupAllowed = b;
	}

	@Override
	protected int getVisibleSize() {
		return McStyleManager.getInstance().getPopupPickerVisibleSize();
	}

	@Override
	protected Composite createHeader(Composite parent) {
		return null;
	}

	@Override
	protected void createPopup() {
		super.createPopup();
		getPopup().addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent e) {
				setButtonReleased();
				redraw();
				getModel().popupClosed();
			}
		});
	}

	@Override
	protected void beforeOpenPopup() {
		// Columns are resized, and the popup opens with nothing selected.
		updatePopupWidth();
		((McValuePickerPanel)getPopupContent()).deselectAll();
		super.beforeOpenPopup();
	}

	private void updatePopupWidth() {
		// Every column receives the same computed width.
		final int width = getPopupWidth();
		for(MiTableWidgetColumnModel column : getModel().getColumns()) {
			column.resized(width);
		}
	}

	@Override
	protected void afterOpenPopup() {
		super.afterOpenPopup();
		// Key, type-ahead and traversal handling is attached to the grid of the first group
		// viewer, when there is one.
		Grid grid = getGrid();
		if(grid != null) {
			grid.addKeyListener(popupKeyListener);
			grid.addListener(SWT.KeyDown, new McItemSearchListener());
			grid.addTraverseListener(new TraverseListener() {

				@Override
				public void keyTraversed(TraverseEvent e) {
					if(e.detail == SWT.TRAVERSE_ARROW_NEXT && e.keyCode == SWT.ARROW_DOWN) {
						// Shift re-applies multiSelect at the current index, while a plain arrow
						// moves the selection by one row.
						if((e.stateMask & SWT.SHIFT) != 0) {
							((McValuePickerPanel)getPopupContent()).multiSelect(((McValuePickerPanel)getPopupContent()).getSelectionIndex());
						} else {
							((McValuePickerPanel)getPopupContent()).select(((McValuePickerPanel)getPopupContent()).getSelectionIndex() + 1);
						}
					}

					if(e.detail == SWT.TRAVERSE_ARROW_PREVIOUS && e.keyCode == SWT.ARROW_UP) {
						if((e.stateMask & SWT.SHIFT) != 0) {
							((McValuePickerPanel)getPopupContent()).multiSelect(((McValuePickerPanel)getPopupContent()).getSelectionIndex());
						} else {
							((McValuePickerPanel)getPopupContent()).select(((McValuePickerPanel)getPopupContent()).getSelectionIndex() - 1);
						}
					}

					//confirm the selection on enter and cancel the traversal
					if(e.detail == SWT.TRAVERSE_RETURN) {
						((McValuePickerPanel)getPopupContent()).confirmSelection();
						// Setting TRAVERSE_NONE stops SWT from performing the default traversal
						// after Enter.
						e.detail = SWT.TRAVERSE_NONE;
						return;
					}

					//tab and shift+tab close the popup
					if(e.detail == SWT.TRAVERSE_TAB_NEXT) {
						// Focus returns to the field before the model learns of the Tab.
						closePopup();
						setFocus();
						getModel().tabPressed();
					}
					if(e.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
						closePopup();
						setFocus();
						getModel().shiftTabPressed();
					}
				}
			});
		}
	}

	@Override
	protected void beforeClosePopup() {
		// Cleared so that the next search or navigation works from freshly requested group data.
		values.clear();
	}

	@Override
	protected void confirmSelection() {
		McValuePickerPanel content = (McValuePickerPanel)getPopupContent();
		if(content != null) {
			content.confirmSelection();
		}
	}

	@Override
	protected boolean isDisplayHeaders() {
		return false;
	}

	private Grid getGrid() {
		// Casts the popup content, so that content must exist. Returns null when the panel has no
		// group viewers.
		Iterator iterator = ((McValuePickerPanel)getPopupContent()).getGroupViewers().iterator();
		if(iterator.hasNext()) {
			GridTableViewer viewer = (GridTableViewer)iterator.next();
			return viewer.getGrid();
		}
		return null;
	}

	@Override
	public void addSelectionListener(SelectionListener listener) {
		selectionListeners.add(listener);
	}

	@Override
	public void removeSelectionListener(SelectionListener listener) {
		selectionListeners.removeTS(listener);
	}

	/**
	 * This is called when a selection takes place and notifies the widget's listeners with an SWT selection event whose 'data' parameter tells if it was
	 * triggered through the keyboard or not.
	 * Another purpose is to fire up widget's SelectionListeners
	 */
	private void fireSelectionEvent(boolean isKeyboard) {
		final Event selectionEvent = new Event();
		// Boolean data marks keyboard origin. notifyListeners reaches the Selection listener from
		// the constructor, and each SelectionListener then gets a SelectionEvent built from the
		// same event.
		selectionEvent.data = isKeyboard ? Boolean.TRUE : Boolean.FALSE;
		notifyListeners(SWT.Selection, selectionEvent);

		//Do the selection event for all the SelectionListeners currently known to this widget
		for(final SelectionListener listener : selectionListeners) {
			listener.widgetSelected(new SelectionEvent(selectionEvent));
		}

		// Reset caret and selection after the selection listeners have run
		if(!isKeyboard) {
			// Only for non-keyboard picks: hides the caret, places it at offset 1 and clears the
			// text selection.
			setCaret(null);
			setCaretOffset(1);
			setSelection(0, 0);
		}
	}

	private MiIdentifier getColumnId() {
		// Takes the id of the first column of the first group that has columns, or a new
		// McIdentifier when no group has any.
		for(MiValuePickerGroupModel group : getModel().getGroups()) {
			for(final MiTableWidgetColumnModel column : group.getColumns()) {
				return column.getId();
			}
		}
		return new McIdentifier();
	}

	/**
	 * @return the best width for the popupwindow, either the default width of the checkbox (widget) or wider, depending on if any of the options are wider.
	 */
	private int getPopupWidth() {
		// Starts at the widget width and widens to the widest first-column text plus 10 pixels.
		// For example, a 120 px widget with 140 px of widest text gives 150. The GC is disposed in
		// finally.
		int width = getSize().x; // base width

		GC gc = new GC(getComponent());

		final MiIdentifier columnId = getColumnId();
		try {
			for(MiTableWidgetRecord<MiTextWidgetModel> value : values) {
				final MiOpt<MiTextWidgetModel> cellModelOpt = value.getCellModel(columnId);
				if(cellModelOpt.isDefined()) {
					final MiTextWidgetModel cellModel = cellModelOpt.get();
					// the +10 is for the padding
					int valueWidth = gc.stringExtent(cellModel.getGuiValue(true, false)).x + 10;
					width = Math.max(valueWidth, width);
				}
			}
		} finally {
			gc.dispose();
		}

		return width;
	}

	@Override
	protected void resetCursor() {
		setCursor(getDisplay().getSystemCursor(DEFAULT_CURSOR));
	}

	@Override
	int calculateMinPopupGridWidth() {
		// The popup grid is never narrower than this widget's bounds.
		return getBounds().width;
	}

	private void applySearchString() {
		// Does nothing on an empty buffer. If no unvisited match exists, the visited set is
		// cleared and the search retried, so the cycle restarts. With rows "Anna", "Adam" and
		// "Bob", typing "a" three times picks Anna, Adam, then Anna again. The buffer is emptied
		// either way.
		if(searchString.length() > 0) {
			if(!searchAction.findRecord()) {
				prevRowIndex.clear();
				searchAction.findRecord();
			}
			searchString.setLength(0);
		}
	}

	/**
	 * Deferred type-ahead, run once group data arrives.
	 */
	private class McPostSearchSelectByKey implements Runnable {
		@Override
		public void run() {
			applySearchString();
		}

	}

	/**
	 * Deferred arrow move by offset rows, -1 for Up and 1 for Down.
	 */
	private final class McPostSearchNavigate implements Runnable {

		private final int offset;

		private McPostSearchNavigate(int offset) {
			this.offset = offset;
		}

		@Override
		public void run() {
			// Picks current row plus offset and reports it as a keyboard selection; the bounds are
			// left to the model.
			getModel().pickValue(getModel().getCurrentRow() + offset);
			fireSelectionEvent(true);
		}
	}
}
