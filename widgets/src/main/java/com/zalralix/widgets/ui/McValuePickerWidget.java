/*
 * A text field with a search button that asks its model for grouped suggestion rows and shows them
 * in a popup shell of grids. Typing or a button press restricts the model and requests group data;
 * when the model reports that the data is in, handleGroupData builds or refreshes the popup and
 * opens it. Each popup layout puts a second picker on the same model in its header and places it
 * over this field, so typing goes on inside the popup. That secondary picker sends keys, edits,
 * wheel scrolls and data arrivals back to the owner through a callback. popupPosition, set while
 * locating the popup, decides the order of header and footer, the border lines and the shape of
 * the shell region.
 */
package com.zalralix.widgets.ui;

import com.zalralix.api.field.MeSuggestionsType;
import com.zalralix.eclipse.ui.McPlatformHelper;
import com.zalralix.os.McOSToolbox;
import com.zalralix.os.MeOS;
import com.zalralix.ui.style.MiWidgetStyle;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.listener.McAbstractChangeId;
import com.zalralix.util.listener.MiChange;
import com.zalralix.util.listener.MiListener;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.widgets.models.MiBasicWidgetModel;
import com.zalralix.widgets.models.valuepicker.MiValuePickerWidgetModel;
import com.zalralix.widgets.ui.valuepicker.McValuePickerPanel;
import com.zalralix.widgets.ui.valuepicker.McValuePickerPopupLayout;
import com.zalralix.widgets.ui.valuepicker.McValuePickerUtil;
import com.zalralix.widgets.ui.valuepicker.MiPickerSelectionValidator;
import com.zalralix.widgets.ui.valuepicker.MiResizeListener;
import com.zalralix.widgets.ui.valuepicker.MiValuePickerNotifyListener;
import com.zalralix.widgets.util.McStyleManager;
import com.zalralix.widgets.util.McUtils;
import com.zalralix.widgets.util.MeWidgetsIconProvider;
import com.zalralix.widgets.util.MiWidgetTheme;
import com.zalralix.widgets.values.MiRestrictionGuiValue;

import java.util.Map;

import org.eclipse.nebula.jface.gridviewer.GridTableViewer;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ExtendedModifyEvent;
import org.eclipse.swt.custom.ExtendedModifyListener;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseWheelListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serves both as the field in the form and, through createValuePickerEditor, as the secondary
 * picker in its own popup header; in that second role parentPicker points back to the owner.
 */
public class McValuePickerWidget<T extends MiValuePickerWidgetModel> extends McAbstractPickerWidget<T, McValuePickerPanel> implements MiValuePickerNotifyListener
{
	private static final Logger logger = LoggerFactory.getLogger(McValuePickerWidget.class);

	/**
	 * This list is passed to every panel that createPanel builds.
	 */
	protected final MiList<MiPickerSelectionValidator> selectionValidators = McTypeSafe.createArrayList();

	/**
	 * Defined only once createHeader has built a popup header; updateLayout, the HOME/END handling
	 * and getPopupLocation all branch on it.
	 */
	private MiOpt<McValuePickerWidget<T>> secondaryPickerWidgetPtr = McOpt.none();
	/**
	 * Set and cleared together with the secondary picker; the button runnable closes an open popup
	 * only while it is defined.
	 */
	MiOpt<MiValuePickerPanelCallback> pickerCallback = McOpt.none();

	/**
	 * Caret of this field captured in beforeOpenPopup and replayed into the secondary picker after
	 * focus moves there.
	 */
	private int secondaryPickerCaretOffset;

	/**
	 * The header composite that holds the secondary picker; updateRegion leaves the shell shape
	 * alone while this is none.
	 */
	private MiOpt<Composite> headerComposite = McOpt.none();
	/**
	 * Footer of the current popup, rebuilt by createFooter on every layout while advanced search
	 * is enabled.
	 */
	private McValuePickerFooter advancedSearchButton;
	/**
	 * The footer instance that already has a selection listener, so setAdvancedSearchHandler adds
	 * only one listener per footer.
	 */
	private McValuePickerFooter advancedSearchHandlerButton;
	/**
	 * Written by getPopupLocation and reset in handleGroupData; read by isReverseLayout,
	 * paintBorder, updateRegion and the header's computeSize.
	 */
	private MePopupPosition popupPosition = MePopupPosition.BELOW;
	/**
	 * Set only on a secondary picker, by setupPicker; updateMatches and
	 * requestOpenPopupFromKeyboard act on this owner when it is defined.
	 */
	MiOpt<McValuePickerWidget<T>> parentPicker = McOpt.none();

	/**
	 * Kept so the secondary picker's dispose listener can detach it from the model.
	 */
	private MiOpt<MiListener> secondaryModelListenerPtr = McOpt.none();

	private final McValuePickerSearchPart searchPart;
	/**
	 * Also installed on the secondary picker's search part, so its button acts on this owner.
	 */
	protected final Runnable buttonClickRunnable = new McValuePickerButtonClickRunnable();
	private MeButtonPressedState pressState = MeButtonPressedState.RELEASED;
	/**
	 * Position at the time the current popup layout was built; updateLayout compares it with the
	 * live position to decide whether to rebuild.
	 */
	private MePopupPosition popupCurrentPosition;

	/**
	 * The given style only chooses between the theme's multiline and single-line picker styles;
	 * the style itself is not used.
	 */
	public static <T extends MiValuePickerWidgetModel> McValuePickerWidget<T> createValuePicker(
		Composite parent,
		T model,
		MiWidgetStyle widgetStyle)
	{
		MiWidgetTheme theme = McStyleManager.getInstance().getTheme();
		if(widgetStyle.isMultiline()) return new McValuePickerWidget<T>(parent, model, theme.getMultilineValuePickerStyle());
		return new McValuePickerWidget<T>(parent, model, theme.getValuePickerStyle());
	}

	/**
	 * Uses the given style unchanged; createHeader builds the secondary picker this way.
	 */
	public static <T extends MiValuePickerWidgetModel> McValuePickerWidget<T> createValuePickerEditor(
		Composite parent,
		T model,
		MiWidgetStyle widgetStyle)
	{
		return new McValuePickerWidget<T>(parent, model, widgetStyle);
	}

	/**
	 * The search part sits on the right and runs buttonClickRunnable when clicked.
	 */
	protected McValuePickerWidget(Composite parent, T model, MiWidgetStyle style)
	{
		super(parent, model, style);
		searchPart = new McValuePickerSearchPart(this);
		searchPart.setClickHandler(this.buttonClickRunnable);
		addWidgetPart(SWT.RIGHT, searchPart);
	}

	@Override
	void hookControl()
	{
		super.hookControl();
		// Add listeners
		addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e)
			{
				// Edits made while modifications are ignored or while the model is waiting for
				// data start no new search.
				if(!isIgnoreModifications() && !getModel().isWaiting())
				{
					textModified(getText());
				}
			}
		});

		// Clear the default key bindings of the arrow keys
		setKeyBinding(SWT.ARROW_DOWN, SWT.NULL);
		// With these bindings gone, up and down reach the traverse listener that moves the popup
		// selection in the secondary picker.
		setKeyBinding(SWT.ARROW_UP, SWT.NULL);

		// add key listener for confirming the selected value
		final KeyListener confirmListener = new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent event)
			{
				switch(event.keyCode)
				{
				case SWT.CR:
				case SWT.KEYPAD_CR:
					// Enter confirms a row only while the popup shows; with no popup the key does
					// nothing here.
					if(isPopupVisible())
					{
						getPopupContent().confirmSelection();
					}
					break;
				default:
					break;
				}
			};
		};
		addKeyListener(confirmListener);
		addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e)
			{
				// The listener is removed again when the field is disposed.
				removeKeyListener(confirmListener);
			}
		});
	}

	/**
	 * Non-empty text starts a fetch through updateMatches; empty text closes the popup and drops
	 * the restriction.
	 */
	private void textModified(String newText)
	{
		if(!newText.isEmpty())
		{
			updateMatches();
		}
		else
		{
			closePopup();
			getModel().applyRestriction(false);
		}
	}

	/**
	 * Acts only when a secondary picker exists. A changed position means header and footer are in
	 * the wrong order, so the shell is disposed and rebuilt, with the caret put at the end;
	 * otherwise the rows are refreshed and the first one selected.
	 */
	private void updateLayout(MePopupPosition position)
	{
		if(secondaryPickerWidgetPtr.isDefined())
		{
			if(popupCurrentPosition != position)
			{
				popup.dispose();
				popup = null;
				createPopup();
				updatePopup();
				setCaretOffset(getText().length());
			}
			else
			{
				updatePopup();
				getPopupContent().select(0);
			}
		}
	}

	/**
	 * Runs only for a valid value. With the popup open, it closes and the typed text restricts the
	 * search when not empty; with it closed the search runs unrestricted.
	 */
	public void doAdvancedSearch()
	{
		T model = getModel();
		if(model.isValueValid())
		{
			if(isPopupVisible())
			{
				closePopup();
				String value = getText();
				if(!value.isEmpty()) model.applyRestriction(true);
			}
			else
			{
				model.applyRestriction(false);
			}
			model.doAdvancedSearch(false);
		}
	}

	//region Selection validation
	// The widget has a list of validations that can hide values from the result list and
	// possibly also prevent selection of values if they are not valid.

	/**
	 * Each validator can hide and/or prevent selection of certain values in the result list of this picker.
	 *
	 * @param validator validator to add
	 *
	 * @see MiPickerSelectionValidator
	 */
	public void addSelectionValidator(MiPickerSelectionValidator validator)
	{
		selectionValidators.add(validator);
	}

	/**
	 * @param validator validator to remove
	 *
	 * @see {@link #addSelectionValidator(MiPickerSelectionValidator)}
	 */
	public void removeSelectionValidator(MiPickerSelectionValidator validator)
	{
		selectionValidators.removeTS(validator);
	}

	//endregion Selection validation

	//region Popup handling

	@Override
	public boolean isPopupVisible()
	{
		Shell popup = getPopup();
		// False when there is no shell, when it is disposed or while it is closing, even if the
		// shell still reports itself visible.
		return popup != null && !popup.isDisposed() && !isPopupClosing() ? getPopup().isVisible() : false;
	}

	@Override
	protected void requestOpenPopup()
	{
		// An open popup stays as it is, as in openPopup: a second request would rebuild its grids.
		if(isPopupVisible()) return;
		// The button shows fetching until the data arrives; the popup itself opens later, in
		// handleGroupData.
		setButtonFetching();
		getModel().requestGroupData(false);
	}

	@Override
	protected void beforeOpenPopup()
	{
		// The caret is read before setFocus and the focus change to the secondary picker can move
		// it.
		secondaryPickerCaretOffset = getCaretOffset();
		getModel().popupOpened();
		setFocus();
		setButtonPressed();
		updateSecondaryTextField();
	}

	@Override
	protected void afterOpenPopup()
	{
		super.afterOpenPopup();
		// Selects the model's current row and focuses the panel, then updateSecondaryTextField
		// hands focus back to the header picker for typing.
		getPopupContent().select(getModel().getCurrentRow());
		getPopupContent().setFocus();
		updateSecondaryTextField();
		final KeyListener pagingListener = new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e)
			{
				switch(e.keyCode)
				{
				case SWT.PAGE_UP:
				{
					int indexUp = getPopupContent().getSelectionIndex();
					// Example: selection 12 with 10 visible rows moves to 12 - 10 + 1 = 3;
					// selection 5 would give -4 and is clamped to 0.
					indexUp = indexUp - getVisibleSize() + 1;
					getPopupContent().select(indexUp < 0 ? 0 : indexUp);
					break;
				}
				case SWT.PAGE_DOWN:
				{
					int indexDown = getPopupContent().getSelectionIndex();
					// Example: selection 3 with 10 visible rows moves to 12; with only 8 result
					// rows it is clamped to the last index, 7.
					indexDown = indexDown + getVisibleSize() - 1;
					int numberOfRows = McValuePickerUtil.getTotalResultsSize(getModel());
					getPopupContent().select(indexDown >= numberOfRows ? numberOfRows - 1 : indexDown);
					break;
				}
				case SWT.HOME:
					// While a secondary picker exists, HOME and END are left to that text field
					// and do not move the selection.
					if(secondaryPickerWidgetPtr.isNone())
					{
						getPopupContent().select(0);
					}
					break;
				case SWT.END:
					if(secondaryPickerWidgetPtr.isNone())
					{
						int numberOfRows = McValuePickerUtil.getTotalResultsSize(getModel());
						getPopupContent().select(numberOfRows - 1);
					}
					break;
				default:
					break;
				}
			}
		};

		// The same listener goes on each group grid and on the secondary picker, so paging works
		// wherever focus sits.
		for(GridTableViewer viewer : getPopupContent().getGroupViewers())
		{
			viewer.getGrid().addKeyListener(pagingListener);
		}

		if(secondaryPickerWidgetPtr.isDefined())
		{
			secondaryPickerWidgetPtr.get().addKeyListener(pagingListener);
		}
		updateCursor();
	}

	@Override
	protected void beforeClosePopup()
	{
		super.beforeClosePopup();
		// When the header picker shares this model, its text and caret are copied back, so edits
		// made inside the popup stay in the field.
		if(secondaryPickerWidgetPtr.get().getModel() == getModel())
		{
			setText(secondaryPickerWidgetPtr.get().getText());
			setCaretOffset(secondaryPickerWidgetPtr.get().getCaretOffset());
			update();
		}
	}

	@Override
	protected void afterClosePopup()
	{
		super.afterClosePopup();
		T model = getModel();
		getModel().popupClosed();
		// popup is gone, now restrict the data
		if(model.getSuggestionsMode() == MeSuggestionsType.ON_DEMAND)
		{
			model.applyRestriction(false);
		}
		updateWidgetParts();
	}

	/**
	 * Does nothing until a secondary picker has been set up. Select-all on focus is turned off
	 * before focusing, and the selection or caret is then set explicitly: in on-demand mode, with
	 * text "abc" fully selected (count 3 equals length 3) the header picker selects all, otherwise
	 * it gets the saved caret offset. Automatic mode always replays the caret; any other mode
	 * throws.
	 */
	private void updateSecondaryTextField()
	{
		// Did we ever set up a secondary picker?
		if(secondaryPickerWidgetPtr.isNone())
			return;

		final McValuePickerWidget pickerWidget = secondaryPickerWidgetPtr.get();

		switch(getModel().getSuggestionsMode())
		{
		case NONE:
			break;
		case ON_DEMAND:
			pickerWidget.setSelectAllNextFocusGain(false);
			pickerWidget.setFocus();
			if(this.getSelectionCount() == this.getText().length())
			{
				pickerWidget.selectAll();
			}
			else
			{
				pickerWidget.setCaretOffset(secondaryPickerCaretOffset);
			}
			break;
		case AUTOMATIC:
			pickerWidget.setSelectAllNextFocusGain(false);
			pickerWidget.setFocus();
			pickerWidget.setCaretOffset(secondaryPickerCaretOffset);
			break;
		default:
			throw McError.create("Unknown value picker mode: " + getModel().getSuggestionsMode());
		}
	}
	//endregion

	//region Region calculation

	private void updateRegion(Shell shell)
	{
		if(headerComposite.isDefined())
		{
			Composite header = headerComposite.get();
			Rectangle bounds = getBounds();
			Point controlPoint = header.toControl(getParent().toDisplay(bounds.x, bounds.y));
			// With advanced search off, an empty rectangle stands in for the footer, so it adds
			// nothing to the region and shifts nothing.
			Rectangle advancedSearchButtonBounds = getModel().isAdvancedSearchEnabled() ? advancedSearchButton.getBounds() : new Rectangle(0, 0, 0, 0);
			Rectangle headerCompositeBounds = header.getBounds();

			if(popupPosition == MePopupPosition.ABOVE)
			{
				headerCompositeBounds.height--;
			}

			Rectangle popupContentBounds = getPopupContent().getBounds();

			Rectangle beforePicker = new Rectangle(
				headerCompositeBounds.x,
				headerCompositeBounds.y,
				Math.max(0, controlPoint.x - headerCompositeBounds.x),
				headerCompositeBounds.height);
			Rectangle afterPicker = new Rectangle(
				controlPoint.x + bounds.width,
				headerCompositeBounds.y,
				Math.max(0, headerCompositeBounds.width - bounds.width - beforePicker.width),
				headerCompositeBounds.height);
			// Below, the grids follow the header; above, the reverse layout puts the footer first,
			// so the grids follow the footer's height.
			popupContentBounds.y += popupPosition == MePopupPosition.BELOW ? headerCompositeBounds.height : advancedSearchButtonBounds.height;

			Region region = new Region();
			region.add(advancedSearchButtonBounds);
			region.add(headerCompositeBounds);
			region.add(popupContentBounds);

			region.subtract(beforePicker);
			region.subtract(afterPicker);
			shell.setRegion(region);
			region.dispose();
			secondaryPickerWidgetPtr.get().setLocation(controlPoint);
		}
	}

	//endregion

	//region Popup content creation
	@Override
	protected McValuePickerPanel createPopupContent(Composite parent)
	{
		// On a column resize the content and shell are packed again and the region recomputed,
		// since the grid widths change the shell shape.
		McValuePickerPanel panel = createPanel(parent, new MiResizeListener() {
			@Override
			public int getMinGridWidth()
			{
				return calculateMinPopupGridWidth();
			}

			@Override
			public void columnResized(MiIdentifier columnId, int newWidth)
			{
				getPopupContent().pack(true);
				popup.pack();
				updateRegion(popup);
			}
		});
		// The panel calls doNotify on this picker.
		panel.addValuePickerNotifyListener(this);
		return panel;
	}

	@Override
	protected void confirmSelection()
	{
		McValuePickerPanel content = getPopupContent();
		if(content != null)
		{
			MiRestrictionGuiValue<?> groupDataRestriction = getModel().getGroupDataRestriction();
			MiRestrictionGuiValue<?> restriction = getModel().getRestriction(true);
			// The rows are confirmed only if the group data was fetched for the current
			// restriction; otherwise the fetched ids are cleared and the popup closes.
			if(groupDataRestriction.equals(restriction))
			{
				content.confirmSelection();
			}
			else
			{
				getModel().clearGroupDataIds();
				closePopup(true);
			}
		}
	}

	/**
	 * Calculates the minimum width of the popup grid.
	 *
	 * @return minimum width of the popup grid
	 */
	int calculateMinPopupGridWidth()
	{
		// Example: field width 200, footer minimum 250 and a left header width of 20 give max(250,
		// 200) + 2 - 20 = 232.
		return Math.max(getModel().isAdvancedSearchEnabled() ? advancedSearchButton.getMinWidth() : 0, getBounds().width) + 2 - McStyleManager.getInstance().getValuePickerGridStyle().getLeftHeaderWidth();
	}

	@Override
	protected void paintBorder(GC gc)
	{
		// Side lines are drawn every time; the horizontal line goes at the top when the popup is
		// below and at the bottom when above.
		Color color = McStyleManager.getInstance().getValuePickerGridStyle().getBorderColor();
		gc.setForeground(color);
		Point size = getPopupContent().getSize();
		gc.drawLine(0, 0, 0, size.y);
		gc.drawLine(size.x - 1, 0, size.x - 1, size.y);
		if(popupPosition == MePopupPosition.BELOW)
		{
			gc.drawLine(0, 0, size.x, 0);
		}
		else
		{
			gc.drawLine(0, size.y - 1, size.x - 1, size.y - 1);
		}
		if(getModel().isAdvancedSearchEnabled())
		{
			// The footer takes the border color as its background while advanced search is
			// enabled.
			advancedSearchButton.setBackground(color);
		}
	}

	// endreigon Popup content creation

	//region Panel

	protected McValuePickerPanel createPanel(Composite parent, MiResizeListener resizeListener)
	{
		// Uses the model's visible row count, the shared validator list and the header flag.
		return McValuePickerPanel.createAdjustedPanel(parent, getVisibleSize(), getModel(), selectionValidators, isDisplayHeaders(), resizeListener);
	}

	//endregion

	//region getters
	@Override
	protected Point getPopupLocation()
	{
		// Example: field at y 700, height 24, popup 300 high, screen bottom 900, no secondary
		// picker: offset 23, and 700 + 300 + 23 exceeds 900, so the popup goes above at y 700 -
		// (300 - 1) = 401. With a secondary picker the offset is 0 and gapY -24 gives y 425, so
		// the popup's header row covers the field.
		Point popupSize = popup.getSize();
		Rectangle widgetBounds = getBounds();
		Rectangle displayRect = getMonitor().getClientArea();
		Point location = getParent().toDisplay(new Point(widgetBounds.x, widgetBounds.y));
		int popupOffsetY = secondaryPickerWidgetPtr.isDefined() ? 0 : widgetBounds.height - 1;

		// if the popup does not fit below the widget, show it above
		if(location.y + popupSize.y + popupOffsetY > (displayRect.y + displayRect.height))
		{
			int gapY = secondaryPickerWidgetPtr.isDefined() ? -widgetBounds.height : 0;
			location.y -= popupSize.y + gapY - 1;
			popupPosition = MePopupPosition.ABOVE;
		}
		else
		{
			location.y += popupOffsetY;
			popupPosition = MePopupPosition.BELOW;
		}
		// A popup that would pass the monitor's right edge is shifted left to end exactly at it.
		if(location.x + popupSize.x > displayRect.x + displayRect.width)
		{
			location.x = displayRect.x + displayRect.width - popupSize.x;
		}
		return location;
	}

	private MePopupPosition getDefaultPopupPosition()
	{
		return MePopupPosition.BELOW;
	}

	private MePopupPosition getPopupPosition()
	{
		return popupPosition;
	}

	protected int getVisibleSize()
	{
		T model = getModel();
		// Without a model the style manager's group visible size is used.
		if(model != null) return model.getVisibleSize();
		return McStyleManager.getInstance().getValuePickerGroupVisibleSize();
	}

	@Override
	public int getNonTextWidth()
	{
		// When icons are shown, the right margin (never below zero) is swapped for the icon
		// widths. Example: base 30, margin 4, search icon 16, mandatory marker 8 give 30 - 4 + 16
		// + 8 = 50.
		int result = super.getNonTextWidth();

		boolean containsIcons = getModel().isAdvancedSearchEnabled() || getModel().isMandatory();

		if(containsIcons)
		{
			int rightMargin = Math.max(0, getRightMargin());
			result -= rightMargin;

			if(getModel().isAdvancedSearchEnabled())
			{
				Image advancedSearchImage = McUtils.getIcon(MeWidgetsIconProvider.VALUE_PICKER_PANEL_ADVANCED_SEARCH.get());
				int advancedSearchIconWidth = advancedSearchImage.getBounds().width;
				result += advancedSearchIconWidth;
			}

			if(getModel().isMandatory())
			{
				Image mandatoryMarkerImage = McStyleManager.getInstance().getMandatoryMarker();
				int mandatoryIconMargin = mandatoryMarkerImage.getBounds().width;
				result += mandatoryIconMargin;
			}
		}

		return result;
	}

	//endregion

	private enum MePopupPosition {
		BELOW, ABOVE
	}

	/**
	 * Rebuilt on every popup layout: the old header and secondary picker are disposed first. The
	 * header reports the size of its first child, the secondary picker, one pixel shorter when the
	 * popup is below and this field has a border style. With a null layout, the picker is sized in
	 * setupPicker and placed in updateRegion.
	 */
	@Override
	protected Composite createHeader(Composite parent)
	{
		if(headerComposite.isDefined())
		{
			headerComposite.get().dispose();
			headerComposite = McOpt.none();
		}
		headerComposite = McOpt.opt(new Composite(parent, SWT.NONE) {

			@Override
			public Point computeSize(int wHint, int hHint, boolean changed)
			{
				if(getChildren().length > 0)
				{
					Point size = getChildren()[0].getSize();
					return new Point(size.x, size.y - (popupPosition == MePopupPosition.BELOW && McValuePickerWidget.this.hasBorderStyle() ? 1 : 0));
				}
				return super.computeSize(wHint, hHint, changed);
			}
		});
		headerComposite.get().setLayout(null);
		// delete previous picker:
		if(secondaryPickerWidgetPtr.isDefined())
		{
			secondaryPickerWidgetPtr.get().dispose();
			secondaryPickerWidgetPtr = McOpt.none();
			pickerCallback = McOpt.none();
		}

		// The secondary picker shares this picker's model but uses the default style.
		secondaryPickerWidgetPtr = McOpt.opt(createValuePickerEditor(headerComposite.get(), getModel(), getDefaultStyle()));
		pickerCallback = McOpt.opt((MiValuePickerPanelCallback)new ValuePickerCallback());
		setupPicker();

		return headerComposite.get();
	}

	protected MiOpt<McValuePickerWidget<T>> getSecondaryPickerWidgetPtr()
	{
		return this.secondaryPickerWidgetPtr;
	}

	// sets up the secondary picker shown in the popup header and links it to this picker
	private void setupPicker()
	{
		// Acts only when both the secondary picker and its callback exist, which createHeader
		// ensures by setting them together.
		if(secondaryPickerWidgetPtr.isDefined() && pickerCallback.isDefined())
		{
			secondaryPickerWidgetPtr.get().parentPicker = McOpt.opt(this);
			final McValuePickerWidget<T> pickerWidget = secondaryPickerWidgetPtr.get();

			GridData textData = new GridData(SWT.FILL, SWT.FILL, true, true);
			pickerWidget.setLayoutData(textData);
			final MiValuePickerPanelCallback callback = pickerCallback.get();
			// synchronize size:
			final Rectangle pickerBounds = getBounds();
			// The header picker gets exactly this field's size so it can cover it.
			secondaryPickerWidgetPtr.get().setSize(pickerBounds.width, pickerBounds.height);

			// synchronize listeners:
			getModel().removeListener(pickerWidget);
			// The advanced search command key, when released in the header picker, runs the
			// owner's advanced search through the callback.
			pickerWidget.addKeyListener(new KeyAdapter() {
				@Override
				public void keyReleased(KeyEvent e)
				{
					if(McPlatformHelper.isCommandKeyPressed("com.zalralix.client.command.advancedsearch", e))
					{
						callback.advancedSearchInvoked();
					}
				}
			});

			// Handle the traversal keys of the secondary picker
			pickerWidget.addTraverseListener(new TraverseListener() {
				@Override
				public void keyTraversed(TraverseEvent e)
				{
					// SWT.TRAVERSE_ESCAPE:
					if(e.detail == SWT.TRAVERSE_ESCAPE)
					{
						// Escape passes the header picker's caret so the owner can restore it
						// after closing.
						callback.onESCPressed(pickerWidget.getCaretOffset());
					}
					// SWT.TRAVERSE_ARROW_NEXT:
					else if(e.detail == SWT.TRAVERSE_ARROW_NEXT && e.keyCode == SWT.ARROW_DOWN)
					{
						callback.selectNext();
					}
					// SWT.TRAVERSE_ARROW_PREVIOUS:
					else if(e.detail == SWT.TRAVERSE_ARROW_PREVIOUS && e.keyCode == SWT.ARROW_UP)
					{
						callback.selectPrevious();
						// SWT.TRAVERSE_RETURN
					}
					else if(e.detail == SWT.TRAVERSE_RETURN)
					{
						// Return confirms the row, and the detail is cleared so the key causes no
						// further traversal.
						callback.confirmSelection();
						e.detail = SWT.TRAVERSE_NONE;
					}
					// Use the default traversal
					else
					{
						// Other traversals run on the owner field, not on the header picker.
						traverse(e.detail, e);
					}
				}

			});

			// synch content
			pickerWidget.addExtendedModifyListener(new ExtendedModifyListener() {
				@Override
				public void modifyText(ExtendedModifyEvent event)
				{
					// Edits are forwarded only while the header picker is alive; the secondary
					// picker's own modify listener still runs its search.
					if(!pickerWidget.isDisposed())
					{
						String newText = pickerWidget.getText();
						callback.textModified(newText);
					}
				}
			});

			// forward model changes to the secondary picker:
			final MiListener secondaryModelListener = new MiListener() {
				@Override
				public void changed(Map<McAbstractChangeId<?>, MiChange> changes)
				{
					// The secondary picker was removed as a direct model listener, so it only gets
					// value, raw value and caret changes from here; new group data becomes a
					// dataReceived call on the owner.
					if(changes.containsKey(MiBasicWidgetModel.RAW_VALUE_CHANGED)
						|| changes.containsKey(MiBasicWidgetModel.CHANGE_CARET_POSITION_EVENT)
						|| changes.containsKey(MiBasicWidgetModel.VALUE_CHANGED))
					{
						pickerWidget.changed(changes);
					}

					if(changes.containsKey(MiValuePickerWidgetModel.GROUPS_DATA_AVAILABLE))
					{
						if(!pickerWidget.isDisposed())
						{
							callback.dataReceived();
						}

					}
				}
			};
			// Kept in a field so the dispose listener below can detach the same instance.
			secondaryModelListenerPtr = McOpt.opt(secondaryModelListener);
			pickerWidget.getModel().addListener(secondaryModelListenerPtr.get());

			pickerWidget.addDisposeListener(new DisposeListener() {

				@Override
				public void widgetDisposed(DisposeEvent e)
				{
					if(secondaryModelListenerPtr.isDefined() && pickerWidget != null)
					{
						pickerWidget.getModel().removeListener(secondaryModelListenerPtr.get());
					}
				}
			});

			// The header picker's button runs the owner's click logic and starts out shown
			// pressed.
			pickerWidget.searchPart.setClickHandler(this.buttonClickRunnable);
			pickerWidget.setButtonPressed();
			pickerWidget.addMouseWheelListener(new MouseWheelListener() {

				@Override
				public void mouseScrolled(MouseEvent e)
				{
					// Wheel steps become scrolls of the owner's grids.
					callback.scroll(e.count);
				}
			});
		}
	}

	/**
	 * A footer button is built only with advanced search on; any earlier one is disposed. Its
	 * arrow points up when the popup is above the field.
	 */
	@Override
	protected Composite createFooter(Composite parent)
	{
		if(getModel().isAdvancedSearchEnabled())
		{
			if(advancedSearchButton != null)
			{
				advancedSearchButton.dispose();
				advancedSearchButton = null;
			}
			advancedSearchButton = new McValuePickerFooter(parent, isReverseLayout() ? SWT.UP : SWT.DOWN);
			GridData layoutData = new GridData(SWT.FILL, SWT.TOP, true, false);
			advancedSearchButton.setLayoutData(layoutData);
			return advancedSearchButton;
		}
		return super.createFooter(parent);
	}

	protected boolean isDisplayHeaders()
	{
		return true;
	}

	/**
	 * The busy cursor stays until data arrives and handleGroupData or dataReceived reset it. A
	 * valid value restricts the model, and data is requested only if this picker still has focus;
	 * an invalid value closes the owner's popup, or this one's if it has no owner.
	 */
	protected void updateMatches()
	{
		if(useUpdateMatches())
		{
			setCursor(getDisplay().getSystemCursor(SWT.CURSOR_APPSTARTING));
			T model = getModel();
			if(model.isValueValid())
			{
				model.applyRestriction(true);
				// If focus is still on this picker then request the data for the popup
				if(isFocused())
				{
					model.requestGroupData(true);
				}
			}
			else
			{
				parentPicker.getElse(this).closePopup();
			}
		}
	}

	protected boolean useUpdateMatches()
	{
		return true;
	}

	//region model event handling

	@Override
	public void changed(Map<McAbstractChangeId<?>, MiChange> changes)
	{
		super.changed(changes);

		if(changes.containsKey(MiValuePickerWidgetModel.CONFIRMATION_STATE_CHANGED))
		{
			throw McError.createNotYetImplemented();
		}

		// Unless this field has focus, the button is released on any model change.
		Display.getCurrent().syncExec(new Runnable() {
			@Override
			public void run()
			{
				if(!isFocused())
				{
					setButtonReleased();
				}
			}
		});
		if(changes.containsKey(MiValuePickerWidgetModel.GROUPS_DATA_AVAILABLE))
		{
			handleGroupDataAvailableChanges();
		}
	}

	void handleGroupDataAvailableChanges()
	{
		// Waits until no group data requests are outstanding, so the popup is built once from the
		// full set of groups.
		if(!getModel().anyOutstandingGroupDataIds())
		{
			// Handle the data on the display thread
			Display.getCurrent().syncExec(new Runnable() {
				@Override
				public void run()
				{
					handleGroupData();
				}
			});
		}
	}

	@Override
	void handleValueChanges()
	{
		// A committed value closes the popup and drops the restriction.
		super.handleValueChanges();
		if(isPopupVisible())
		{
			closePopup();
		}

		getModel().applyRestriction(false);
	}

	@Override
	void handleRawValueChanges()
	{
		super.handleRawValueChanges();
		// A raw value change is handled the same way as typing.
		textModified(getText());
	}

	//endregion

	private void handleGroupData()
	{
		resetCursor();
		if(logger.isDebugEnabled())
		{
			logger.debug("Data available for value picker");
		}
		// Otherwise the popup is closed and the button released.
		if(isPopupAllowed() && isWidgetVisibleOnScreen())
		{
			if(!isPopupVisible())
			{
				// A new popup is laid out as if below; if locating it then switches to above,
				// updateLayout sees the position differ and rebuilds it.
				popupPosition = getDefaultPopupPosition();
				createPopup();
			}
			updatePopup();
			updateLayout(getPopupPosition());
			setAdvancedSearchHandler();
			// The open hooks run only for a popup that was not yet showing; an open popup is just
			// refreshed.
			if(!isPopupVisible())
			{
				beforeOpenPopup();
				getPopup().setVisible(true);
				firePopupEvent(true);
				afterOpenPopup();
				setPopupHideListeners(true);
			}
		}
		else
		{
			closePopup();
			setButtonReleased();
		}
	}

	@Override
	protected void setPopupLayout()
	{
		// Zero margins and spacing keep the children's bounds aligned with the region computed in
		// updateRegion.
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginHeight = 0;
		gridLayout.marginBottom = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.horizontalSpacing = 0;
		gridLayout.marginWidth = 0;
		popup.setLayout(gridLayout);

		// Below, the order is header, grids, footer; above it is footer, grids, header, so the
		// header with the secondary picker always sits next to the field.
		if(isReverseLayout())
		{
			createFooter(popup);
		}
		else
		{
			Composite header = createHeader(popup);
			if(header != null)
			{
				header.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			}
		}

		ScrolledComposite popupContainer = new ScrolledComposite(popup, SWT.NONE);
		popupContainer.setBackground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_BORDER));
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		popupContainer.setLayoutData(gridData);

		popupContent = createPopupContent(popupContainer);
		popupContainer.setContent(popupContent);

		if(isReverseLayout())
		{
			Composite header = createHeader(popup);
			if(header != null)
			{
				header.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			}
		}
		else
		{
			createFooter(popup);
		}

		// Recorded so updateLayout can tell when a later position change needs a rebuild.
		popupCurrentPosition = getPopupPosition();
	}

	@Override
	protected void updatePopup()
	{
		T model = getModel();

		// Example: 10 visible rows with 4 results lays out 4 rows.
		int size = Math.min(getVisibleSize(), McValuePickerUtil.getTotalResultsSize(model));
		McValuePickerPanel content = getPopupContent();
		content.setGroupModels(model.getGroups());
		content.setLayout(new McValuePickerPopupLayout(model, content, size));
		content.rebuildAll();
		content.pack(true);
		popup.pack();
		super.updatePopup();
		updateRegion(popup);
		if(McOSToolbox.getOS() == MeOS.WINDOWS)
		{
			popup.update();
		}
	}

	private boolean isReverseLayout()
	{
		if(getPopupPosition() == MePopupPosition.ABOVE) return true;
		return false;
	}

	//region Popup check
	private boolean isWidgetVisibleOnScreen()
	{
		// Only the nearest ScrolledComposite ancestor is checked: the field counts as off screen
		// when its area, mapped into that ancestor, starts left of or above it, e.g. at y -15
		// after scrolling. With no such ancestor it counts as visible.
		Rectangle clientArea = getClientArea();
		Composite parent = getParent();
		while(parent != null)
		{
			if(parent instanceof ScrolledComposite)
			{
				return isRectangleOnScreen(getDisplay().map(this, parent, clientArea));
			}
			parent = parent.getParent();
		}
		return true;
	}

	private boolean isRectangleOnScreen(Rectangle rectangle)
	{
		return !(rectangle.x < 0) && !(rectangle.y < 0);
	}

	protected boolean isPopupAllowed()
	{
		T model = getModel();
		// Needs rows, a focused and visible field, and, in automatic mode, a non-empty value.
		return !McValuePickerUtil.isEmpty(model)
			&& isValuePickerVisible()
			&& !(model.getGuiValue(false, true).isEmpty() && model.getSuggestionsMode() == MeSuggestionsType.AUTOMATIC);
	}

	private boolean isValuePickerVisible()
	{
		return !(isDisposed() || !isFocused() || !isVisible());
	}

	//endregion

	private void setAdvancedSearchHandler()
	{
		// The footer is recreated per layout, so the handler is added once for each new footer
		// instance.
		if(getModel().isAdvancedSearchEnabled() && this.advancedSearchButton != advancedSearchHandlerButton)
		{
			advancedSearchHandlerButton = this.advancedSearchButton;
			this.advancedSearchButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e)
				{
					doAdvancedSearch();
				}
			});
		}
	}

	/**
	 * The widget parts of both pickers are refreshed after pending events, and the secondary
	 * picker only if not yet disposed.
	 */
	private void updateCursor()
	{
		// Update the widget parts asynchronously
		getDisplay().asyncExec(new Runnable() {
			@Override
			public void run()
			{
				updateWidgetParts();
				if(secondaryPickerWidgetPtr.isDefined() && !secondaryPickerWidgetPtr.get().isDisposed())
				{
					secondaryPickerWidgetPtr.get().updateWidgetParts();
				}
			}
		});
	}

	@Override
	public void doNotify()
	{
		// Called by the panel: the popup closes and the field's text is selected.
		closePopup(true);
		selectAll();
	}

	@Override
	protected void requestOpenPopupFromKeyboard()
	{
		// Only on-demand mode opens from the keyboard; a secondary picker hands the request to its
		// owner.
		if(getModel().getSuggestionsMode() == MeSuggestionsType.ON_DEMAND)
		{
			if(parentPicker.isDefined())
			{
				parentPicker.get().requestOpenPopupFromKeyboard();
			}
			else
			{
				setButtonFetching();
				redraw();
				super.requestOpenPopupFromKeyboard();
			}
		}
	}

	protected MiOpt<ScrollBar> getVerticalScrollBar()
	{
		McValuePickerPanel popupContent = getPopupContent();
		if(popupContent != null && !popupContent.isDisposed())
		{
			// The scroll bar of the first group's grid is returned.
			return McOpt.opt(getPopupContent().getGroupViewers().get(0).getGrid().getVerticalBar());
		}
		return McOpt.none();
	}

	private class McValuePickerButtonClickRunnable implements Runnable
	{
		@Override
		public void run()
		{
			final T model = getModel();
			// In on-demand mode clicks are ignored while the model waits; an open popup (button
			// not released and a callback present) is closed, otherwise it is opened. In automatic
			// mode the button runs advanced search instead.
			switch(model.getSuggestionsMode())
			{
			case NONE:
				break;
			case ON_DEMAND:
				if(!model.isWaiting())
				{
					redraw();

					if(pressState != MeButtonPressedState.RELEASED && pickerCallback.isDefined())
					{
						closePopup(false);
					}
					else
					{
						setPopupVisible(true);
					}
				}
				break;
			case AUTOMATIC:
				if(isAdvancedSearchButtonHandlingAllowed() && !model.isClosed())
				{
					doAdvancedSearch();
				}
				break;
			default:
				throw McError.createNotSupported();
			}
		}
	}

	@Override
	protected void setButtonPressed()
	{
		// Press state is stored here and mirrored into the search part so both show the same
		// button state.
		pressState = MeButtonPressedState.PRESSED;
		searchPart.setPressState(pressState);
	}

	@Override
	protected void setButtonReleased()
	{
		pressState = MeButtonPressedState.RELEASED;
		searchPart.setPressState(MeButtonPressedState.RELEASED);
	}

	protected void setButtonFetching()
	{
		pressState = MeButtonPressedState.FETCHING;
		searchPart.setPressState(MeButtonPressedState.FETCHING);
	}

	@Override
	public boolean forceFocus()
	{
		// While the popup shows, focus is not moved back into this field, yet success is reported.
		if(isPopupVisible())
		{
			return true;
		}
		return super.forceFocus();
	}

	protected void resetCursor()
	{
		setCursor(null);
	}

	private boolean isAdvancedSearchButtonHandlingAllowed()
	{
		MiValuePickerWidgetModel model = getModel();
		if(model.getSuggestionsMode() == MeSuggestionsType.AUTOMATIC && !model.isClosed())
		{
			return true;
		}
		return false;
	}

	/**
	 * Each method runs on the owner and its popup, at the request of the header picker.
	 */
	private final class ValuePickerCallback implements MiValuePickerPanelCallback
	{

		@Override
		public void onESCPressed(int caretOffset)
		{

			// The caret and select-all are applied to the owner field after the popup has closed
			// and pending events have run.
			closePopup(true);
			getDisplay().asyncExec(new Runnable() {
				@Override
				public void run()
				{
					setCaretOffset(caretOffset);
					selectAll();
				}
			});
		}

		@Override
		public void dataReceived()
		{
			setCursor(null);
			// only update the popup if it is allowed and exists
			McValuePickerPanel popupContent = getPopupContent();
			// With the popup allowed and present, updateLayout refreshes it at its current
			// position; otherwise it closes.
			if(isPopupAllowed() && popupContent != null)
			{
				if(getPopupPosition() == MePopupPosition.ABOVE)
				{
					updateLayout(MePopupPosition.ABOVE);
				}
				else
				{
					updateLayout(MePopupPosition.BELOW);
				}
			}
			else
			{
				closePopup();
			}
		}

		@Override
		public void selectNext()
		{
			// The panel's select receives the new index as is.
			getPopupContent().select(getPopupContent().getSelectionIndex() + 1);
		}

		@Override
		public void selectPrevious()
		{
			getPopupContent().select(getPopupContent().getSelectionIndex() - 1);
		}

		@Override
		public void confirmSelection()
		{
			// The popup is closed first; the panel still handles the confirmation.
			closePopup(true);
			getPopupContent().confirmSelection();
		}

		@Override
		public void textModified(String text)
		{
			// Only empty text in automatic mode closes the popup here; other text reaches the
			// model through the header picker's own search.
			if(text.isEmpty())
			{
				if(getModel().getSuggestionsMode() == MeSuggestionsType.AUTOMATIC)
				{
					closePopup();
				}
			}
		}

		@Override
		public void advancedSearchInvoked()
		{
			// The popup closes first; the search then runs only for an open, idle model with
			// advanced search enabled, restricted by the typed text.
			closePopup();
			if(!getModel().isClosed() && !getModel().isWaiting() && getModel().isAdvancedSearchEnabled())
			{
				getModel().applyRestriction(true);
				getModel().doAdvancedSearch(false);
			}
		}

		@Override
		public void scroll(int count)
		{
			for(GridTableViewer viewer : getPopupContent().getGroupViewers())
			{
				Grid grid = viewer.getGrid();
				// Example: top row 5 with count 3 scrolls to 2; count 7 would give -2 and is
				// clamped to 0.
				final int topIndex = grid.getTopIndex() - count;
				grid.setTopIndex(topIndex < 0 ? 0 : topIndex);
			}
		}
	}
}
