/*
 * Shows a filter as a radio button titled with the filter name, followed by either a popup picker
 * (two or more items) or a plain label (exactly one item). Picks made through the radio or the
 * picker are re-emitted as Selection events from this composite, with the chosen text in the event
 * data. Left and right arrow keys are taken from the picker and forwarded to this composite's
 * traverse listeners. While the popup is open, key-binding contexts are switched. The radio's
 * checked state is set only through setSelection.
 */
package com.zalralix.widgets.ui.filterpane;

import com.zalralix.ui.contexts.McContextService;
import com.zalralix.ui.resources.McResourceManager;
import com.zalralix.util.McIdentifier;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.McText;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.widgets.focus.McInternalWidgetFocusUtil;
import com.zalralix.widgets.focus.MeInternalWidgetFocusType;
import com.zalralix.widgets.focus.MiInternalWidgetFocusModel;
import com.zalralix.widgets.models.MiTextWidgetModel;
import com.zalralix.widgets.models.combo.McComboPickerWidgetModel;
import com.zalralix.widgets.models.filterpane.MiFilterPaneWidgetModel;
import com.zalralix.widgets.models.filterpane.MiFilterWidgetModel;
import com.zalralix.widgets.models.table.MiTableWidgetRecord;
import com.zalralix.widgets.ui.McPopupPickerWidget;
import com.zalralix.widgets.ui.MiShowHideDropDownListener;
import com.zalralix.widgets.ui.valuepicker.MiPickerSelectionValidator;
import com.zalralix.widgets.util.McStyleManager;

import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TypedListener;

final class McFilterWidgetList extends Composite {
	
	private static final int HORIZONTAL_SPACE = 5;

	private static final String EMPTY_TITLE = "";

	private final McPopupPickerWidget popupPicker;
	private final McComboPickerWidgetModel popupPickerModel;

	private final Button titleRadio;
	private final Label oneItemLabel;
	private String[] items = new String[0];
	private final String title;

	public McFilterWidgetList(Composite parent, final MiFilterPaneWidgetModel filterPaneModel, String title, final String[] items) {
		// NO_RADIO_GROUP keeps SWT from making radio children of this composite exclusive on its
		// own, so the radio state is set only by the code below.
		super(parent, SWT.NO_RADIO_GROUP);
		this.title = title;

		// Spacing and margins start at zero; showTitle widens the horizontal spacing to
		// HORIZONTAL_SPACE when the title text is blanked.
		GridLayout layout = new GridLayout(4, false);
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		setLayout(layout);

		this.titleRadio = new Button(this, SWT.RADIO);
		titleRadio.setText(title);
		RGB toolbarBackgroundColor = McStyleManager.getInstance().getCurrentTheme().getTableToolbarBackgroundColor();

		titleRadio.setBackground(McResourceManager.getInstance().getColor(toolbarBackgroundColor));
		titleRadio.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, true));
		titleRadio.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The radio state is driven by setSelection; a click only reports the picked item
				if (titleRadio.getSelection()) {
					titleRadio.setSelection(false);
					// With a single item the picker is hidden and the label is shown instead, so
					// focus moves to the picker only when it is visible.
					if (McFilterWidgetList.this.items.length > 1) {
						popupPicker.setFocus();
					}
					// Emits the item at the model's current selection index as the event data.
					notifySelectionListeners(popupPickerModel.getItem(popupPickerModel.getSelectionIndex()));
				} else {
					titleRadio.setSelection(true);
					popupPicker.setFocus();
				}
			}
		});

		GridData filterData = new GridData(SWT.RIGHT, SWT.CENTER, true, true);
		// With exactly one item the picker takes no layout space, so the label below can occupy
		// its cell.
		filterData.exclude = (items.length == 1);

		// Anonymous subclass whose only change is to prefix the inherited id with "filterothers_".
		this.popupPickerModel = new McComboPickerWidgetModel() {
			@Override
			public String getId() {
				return "filterothers_" + super.getId();
			}
		};

		popupPicker = McPopupPickerWidget.createPopupPickerForFilter(this, popupPickerModel, true);
		// The focus model is looked up with an undefined key and is connected only when the pane
		// supplies one.
		MiOpt<MiInternalWidgetFocusModel> focusModel = filterPaneModel.getFocusControlModel(MeInternalWidgetFocusType.OTHERS_LIST_DROPDOWN, McKey.undefined());
		if (focusModel.isDefined()) {
			McInternalWidgetFocusUtil.connectControlAndFocusModel(this, focusModel.get(), MeInternalWidgetFocusType.OTHERS_LIST_DROPDOWN, McOpt.<Integer>none());
		}
		popupPicker.addShowHideDropDownListener(new MiShowHideDropDownListener() {
			@Override
			public void popupVisible(boolean visible) {
				// While the popup is open, the in-pane navigation context is swapped for the popup
				// context. On close, pane navigation is restored only if focus is still in a pane
				// control.
				if (visible) {
					McContextService.getInstance().deactivateContext("com.zalralix.ui.contexts.InPaneControlsNavigation");
					McContextService.getInstance().activateContext("com.zalralix.ui.contexts.InPopup");
				} else {
					McContextService.getInstance().deactivateContext("com.zalralix.ui.contexts.InPopup");
					if (filterPaneModel.isFocusInPaneControl()) {
						McContextService.getInstance().activateContext("com.zalralix.ui.contexts.InPaneControlsNavigation");
					}
				}
			}
		});
		popupPicker.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				// Maps the displayed item back to a filter key by matching titles. If nothing
				// matches, an undefined key is passed.
				filterPaneModel.setFocusedFilterInOthersList(findFilterNameFromTitle(filterPaneModel, getSelectedItem()));
			}
		});

		popupPicker.setLayoutData(filterData);
		popupPicker.setVisible(items.length > 1);
        popupPicker.addSelectionValidator(new MiPickerSelectionValidator() {
            
            @Override
            public boolean isValid(MiOpt<MiTableWidgetRecord> pickedRecord) {
                if (pickedRecord.isDefined()) {
                    MiTableWidgetRecord tableWidgetRecord = pickedRecord.get();
                    MiOpt<Object> cellModelOpt = tableWidgetRecord.getCellModel(new McIdentifier());
                    if (cellModelOpt.isDefined()) {
                        Object cellModel = cellModelOpt.get();
                        if (cellModel instanceof McComboPickerWidgetModel) {
                            McComboPickerWidgetModel comboPickerWidgetModel = (McComboPickerWidgetModel) cellModel;
                            String guiValue = comboPickerWidgetModel.getGuiValue(false, false);
                            notifySelectionListeners(guiValue);
                            
                        } else {
                            MiTextWidgetModel textModel = (MiTextWidgetModel) cellModel;
                            String guiValue = textModel.getGuiValue(false, false);
                            notifySelectionListeners(guiValue);
                        }
                        return true;
                    }
                }
                return false;
            }
        });
        
		// Must run after popupPicker is assigned, because the listeners are attached to it.
		connectListeners();

		oneItemLabel = new Label(this, SWT.NONE);
		GridData oneItemData = new GridData(SWT.RIGHT, SWT.CENTER, true, true);
		// Mirror of the picker's exclusion: the label takes layout space only when there is
		// exactly one item.
		oneItemData.exclude = (items.length > 1);
		oneItemLabel.setLayoutData(oneItemData);
		oneItemLabel.setVisible(items.length == 1);
		oneItemLabel.setText(items.length == 1 ? items[0] : EMPTY_TITLE);
		oneItemLabel.setBackground(McResourceManager.getInstance().getColor(toolbarBackgroundColor));

		setBackground(McResourceManager.getInstance().getColor(toolbarBackgroundColor));

		// this.items starts as an empty array, so for any non-empty input the arrays differ and
		// the model is filled with item 0 selected. For an empty input, setItems returns early and
		// the picker model is left untouched.
		setItems(items);
	}

	/**
	 * Linear scan comparing each filter's title with the given text. The first match wins, and an
	 * undefined key means no filter matched.
	 */
	private MiKey findFilterNameFromTitle(final MiFilterPaneWidgetModel filterPaneModel, String selectedFilter) {
		for (MiFilterWidgetModel filter : filterPaneModel.getFilters()) {
			if (filter.getTitle().equalsTS(McText.text(selectedFilter))) {
				return filter.getName();
			}
		}

		return McKey.undefined();
	}

	private void connectListeners() {
		// Left/right arrows are passed on to this widget's traverse listeners instead of the picker
		TraverseListener traverseListener = new TraverseListener() {
			@Override
			public void keyTraversed(TraverseEvent e) {
				if (e.keyCode == SWT.ARROW_RIGHT || e.keyCode == SWT.ARROW_LEFT) {
					e.doit = false;
					notifyTraverseListeners(e);
				}
			}
		};

		// Also cancels the key press itself, so the picker does not act on left/right while the
		// traverse listener forwards the event.
		KeyAdapter blockArrowLeftRightListener = new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.keyCode == SWT.ARROW_RIGHT || e.keyCode == SWT.ARROW_LEFT) {
					e.doit = false;
				}
			}
		};

		popupPicker.addKeyListener(blockArrowLeftRightListener);
		popupPicker.addTraverseListener(traverseListener);
	}

	/**
	 * Listeners added through addSelectionListener receive this as a SelectionEvent whose data is
	 * the item text, with this composite as the widget.
	 */
	private void notifySelectionListeners(String item) {
		Event event = new Event();
		event.data = item;
		event.widget = this;
		event.display = getDisplay();
		event.type = SWT.Selection;
		notifyListeners(SWT.Selection, event);
	}

	/**
	 * Copies the key and detail fields. doit is already false at this point because the traverse
	 * listener clears it before forwarding.
	 */
	private void notifyTraverseListeners(TraverseEvent e) {
		Event event = new Event();
		event.keyCode = e.keyCode;
		event.character = e.character;
		event.doit = e.doit;
		event.detail = e.detail;
		event.widget = this;
		event.display = getDisplay();
		event.type = SWT.Traverse;

		notifyListeners(SWT.Traverse, event);
	}

	/**
	 * Registers directly on this composite so that traversals forwarded by notifyTraverseListeners
	 * reach the listener. A null listener raises ERROR_NULL_ARGUMENT.
	 */
	@Override
	public void addTraverseListener(TraverseListener listener) {
		checkWidget();
		if (listener == null)
			SWT.error(SWT.ERROR_NULL_ARGUMENT);
		TypedListener typedListener = new TypedListener(listener);
		addListener(SWT.Traverse, typedListener);
	}

	/**
	 * The listener is registered for Selection and DefaultSelection on this composite and is also
	 * added to the picker. It therefore gets both the re-emitted events and the picker's own
	 * selection events.
	 */
	public void addSelectionListener(SelectionListener listener) {
		checkWidget();
		if (listener == null)
			SWT.error(SWT.ERROR_NULL_ARGUMENT);
		TypedListener typedListener = new TypedListener(listener);
		addListener(SWT.Selection, typedListener);
		addListener(SWT.DefaultSelection, typedListener);
		popupPicker.addSelectionListener(listener);
	}

	/**
	 * Element-wise equal arrays return early, so the current pick is not reset to item 0. The
	 * picker/label visibility is not changed here; setExpanded recomputes it from the stored
	 * items.
	 */
	public void setItems(String[] items) {

		if (Arrays.equals(this.items, items)) {
			return;
		}

		this.items = items.clone();
		popupPickerModel.setItems(items);
		popupPickerModel.select(0);
		oneItemLabel.setText(items.length == 1 ? items[0] : EMPTY_TITLE);
	}

	public void showTitle(boolean isVisible) {
		// Returns early when the title is already in the requested state. For example,
		// showTitle(false) proceeds only if the text is non-empty, then blanks it and sets spacing
		// to 5. The new spacing takes effect at the next layout pass.
		if (!(titleRadio.getText().equals(EMPTY_TITLE) == isVisible)) {
			return;
		}

		titleRadio.setText(isVisible ? title : EMPTY_TITLE);

		GridLayout layout = (GridLayout) this.getLayout();
		layout.horizontalSpacing = isVisible ? 0 : HORIZONTAL_SPACE;
	}

	/**
	 * Expanded mode top-aligns the title and label and always hides the picker; collapsed mode
	 * shows the picker only for more than one item.
	 */
	void setExpanded(boolean isExpanded) {

		GridData titleData = (GridData) titleRadio.getLayoutData();
		titleData.verticalAlignment = isExpanded ? SWT.TOP : SWT.CENTER;

		GridData filterData = (GridData) popupPicker.getLayoutData();
		filterData.exclude = (isExpanded || items.length == 1);
		popupPicker.setVisible(!isExpanded && items.length > 1);
		// Focus is reapplied only when the picker already holds it and is still visible after the
		// change.
		if (popupPicker.isFocusControl() && popupPicker.getVisible()) {
			popupPicker.setFocus();
		}

		GridData oneItemData = (GridData) oneItemLabel.getLayoutData();
		oneItemData.exclude = (items.length > 1);
		oneItemData.verticalAlignment = isExpanded ? SWT.TOP : SWT.CENTER;
		oneItemLabel.setVisible(items.length == 1);
	}

	/**
	 * A null item unchecks the radio. A non-null item checks the radio even when it is not in the
	 * list; in that case the picker keeps its previous selection. Redraw is suspended and always
	 * restored in finally.
	 */
	public void setSelection(String item) {
		setRedraw(false);
		try {
			titleRadio.setSelection(item != null);
			if (item != null) {
				int index = Arrays.asList(popupPickerModel.getItems()).indexOf(item);
				if (index > -1) {
					popupPickerModel.select(index);
				}
			}
		} finally {
			setRedraw(true);
		}
	}

	public boolean isFocused() {
		return titleRadio.isFocusControl() || popupPicker.isFocusControl();
	}

	public String getSelectedItem() {
		int selectionIndex = getSelectionIndex();
		return popupPickerModel.getItem(selectionIndex);
	}

	/**
	 * A model index of -1 (nothing picked) is reported as 0, so getSelectedItem then returns the
	 * first item.
	 */
	public int getSelectionIndex() {
		int selectionIndex = popupPickerModel.getSelectionIndex();
		return selectionIndex == -1 ? 0 : selectionIndex;
	}

	/**
	 * Returns a copy, so callers cannot change the stored array.
	 */
	public String[] getItems() {
		return items.clone();
	}

	/**
	 * For example, getKey(true, [a, b]) gives "[true, [a, b]]". A null or empty list gives "[true,
	 * [] ]", with the space before the closing bracket.
	 */
	static String getKey(boolean isExpanded, List<String> items) {
		return "[" + isExpanded + ", " + (items == null || items.isEmpty() ? "[] " : items.toString()) + "]";
	}

	public boolean isSelected() {
		return titleRadio.getSelection();
	}

	@Override
	public void setEnabled(boolean enabled) {
		// The children are disabled explicitly as well as through the composite.
		titleRadio.setEnabled(enabled);
		popupPicker.setEnabled(enabled);
		super.setEnabled(enabled);
	}

	/**
	 * Focus always goes to the picker, even when it is hidden; the picker's result is returned.
	 */
	@Override
	public boolean setFocus() {
		return popupPicker.setFocus();
	}

	/**
	 * Mouse listeners go only to the picker, never to this composite or the radio.
	 */
	@Override
	public void addMouseListener(MouseListener listener) {
		popupPicker.addMouseListener(listener);
	}
}
