/*
 * Stacks an optional date text field above a date chooser grid in a vertical, margin-free row
 * layout, with both bound to one MiDateWidgetModel. A date picked in the grid is written to the
 * model by McSelectionListener, which then refreshes the text field and ends editing. Model change
 * batches come back through McModelListener, which updates editability, grid selection, style and
 * focus. Tab and shift-tab are intercepted on both children and sent either to the model or
 * between field and grid. The gridGainedFocus flag, kept by the grid's focus listener, lets a
 * later model focus request return to the grid.
 */
package com.zalralix.widgets.ui;

import com.zalralix.ui.resources.McResourceManager;
import com.zalralix.ui.style.MiWidgetStyle;
import com.zalralix.util.MiText;
import com.zalralix.util.listener.McAbstractChangeId;
import com.zalralix.util.listener.MiChange;
import com.zalralix.util.listener.MiListener;
import com.zalralix.widgets.MiHasModel;
import com.zalralix.widgets.MiTextualWidget;
import com.zalralix.widgets.models.MiBasicWidgetModel;
import com.zalralix.widgets.models.MiDateWidgetModel;
import com.zalralix.widgets.models.MiTextWidgetModel;
import com.zalralix.widgets.ui.datechooser.DateChooser;
import com.zalralix.widgets.util.McStyleManager;
import com.zalralix.widgets.values.McDateGuiValue;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Displays an optional date text field above a calendar grid, both bound to
 * the same date model.
 */
public class McCalendarWidget extends McAbstractWidget implements MiTextualWidget, MiHasModel<MiDateWidgetModel> {
	private MiDateWidgetModel model;
	/**
	 * Null when the widget is built without a date field, so every use checks for null first.
	 */
	private final McTextWidget<MiDateWidgetModel> dateText;
	private final McDateChooser dateGrid;

	/**
	 * True from the grid's focus gain until its focus loss, so enableGridContext runs once per
	 * focus period; SET_FOCUS_EVENT reads it to pick which child to focus.
	 */
	private boolean gridGainedFocus;
	/**
	 * Held as one instance so that setModel and disposeListeners remove the same object that was
	 * added.
	 */
	private final McModelListener dateModelListener = new McModelListener();

	public static McCalendarWidget createCalendarWidgetWithDateField(Composite parent, MiDateWidgetModel modelToUse) {
		return new McCalendarWidget(parent, modelToUse, true);
	}

	public static McCalendarWidget createCalendarWidgetWithoutDateField(Composite parent, MiDateWidgetModel modelToUse) {
		return new McCalendarWidget(parent, modelToUse, false);
	}

	/**
	 * Shows the date field by default.
	 */
	public McCalendarWidget(Composite parent, MiDateWidgetModel modelToUse) {
		this(parent, modelToUse, true);
	}

	public McCalendarWidget(Composite parent, MiDateWidgetModel modelToUse, boolean dateVisible) {
		super(parent, SWT.NONE);
		this.model = modelToUse;
		// The layout is set before any child is created, and the text field is created before the
		// grid, so the row layout places the field on top.
		MiWidgetStyle calendarStyle = this.initLayout();
		if(dateVisible) {
			this.dateText = McTextWidget.createTextField(this, this.model, calendarStyle);
			this.dateText.addTraverseListener(new DateTextTraverseListener());
		} else {
			this.dateText = null;
		}
		final Calendar cal = model.getGuiValueAsCalendar();
		// Falls back to the current time when the model has no calendar, so the grid always opens
		// on some month.
		final Date date = cal != null ? cal.getTime() : new Date();
		this.dateGrid = new McDateChooser(this, SWT.BORDER, date, this.getModel().getSelectionPeriod(), this.getModel()
				.getWidgetStyle());
		// applyStyleListener is an instance field initialised before this constructor body runs,
		// so it is ready here; the grid uses it to style each day cell through the model.
		this.dateGrid.setApplyStyleListener(this.applyStyleListener);
		this.dateGrid.addFocusListener(this.dateGridFocusListener);
		this.dateGrid.addTraverseListener(new DateGridTraverseListener());
		this.dateGrid.setAutoSelection(this.getModel().isAutoSelection());
		this.dateGrid.setGridVisible(true);
		this.dateGrid.setFooterVisible(false);
		this.dateGrid.setAutoSelectOnFooter(true);
		this.dateGrid.setWeeksVisible(true);

		this.dateGrid.addSelectionListener(new McSelectionListener());
		// This registration is undone by disposeListeners when the composite is disposed.
		this.model.addListener(this.dateModelListener);
		this.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				McCalendarWidget.this.disposeListeners();
			}
		});
		this.dateGrid.applyStyle();
		// A click on the composite's own background is reported to the model as a focus gain.
		this.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				McCalendarWidget.this.model.focusGained();
			}
		});
		this.dateGrid.setCurrentWeekSelection(model.getCurrentWeekSelection());
	}

	/**
	 * Uses zero margins and spacing with fill, so the children span the full width with no gaps;
	 * the background and the returned style come from the theme's calendar style, which the text
	 * field also uses.
	 */
	private MiWidgetStyle initLayout() {
		final RowLayout layout = new RowLayout();
		layout.type = SWT.VERTICAL;
		layout.fill = true;
		layout.marginTop = 0;
		layout.marginBottom = 0;
		layout.marginLeft = 0;
		layout.marginRight = 0;
		layout.spacing = 0;
		this.setLayout(layout);
		final MiWidgetStyle calendarStyle = McStyleManager.getInstance().getTheme().getCalendarStyle();
		this.setBackground(McResourceManager.getInstance().getColor(calendarStyle.getBackgroundColor().get().asRGB()));
		return calendarStyle;
	}

	@Override
	public void setModel(MiDateWidgetModel modelToUse) {
		// Detaches from the old model before rebinding; modelToUse must be non-null because
		// addListener is called on it.
		if(this.model != null) {
			this.model.removeListener(this.dateModelListener);
		}
		this.model = modelToUse;
		this.model.addListener(this.dateModelListener);
		if(this.dateText != null) {
			this.dateText.setModel(this.getModel());
		}
	}

	@Override
	final public MiDateWidgetModel getModel() {
		return this.model;
	}

	public McDateChooser getDateGrid() {
		return this.dateGrid;
	}

	/**
	 * Returns null for a widget created without a date field.
	 */
	public McTextWidget getDateText() {
		return this.dateText;
	}

	public void setEditable(boolean editable) {
		// Only grid navigation is toggled; the text field is left as it is.
		this.dateGrid.setNavigationEnabled(editable);
	}

	@Override
	public void addTraverseListener(TraverseListener listener) {
		// ignored: traversal is handled by the internal listeners
	}

	/**
	 * Tab from the field leaves the widget through the model when the model is closed, otherwise
	 * it moves into the grid; shift-tab always goes to the model. Setting doit to false stops
	 * SWT's own traversal in both cases.
	 */
	private final class DateTextTraverseListener implements TraverseListener {
		@Override
		public void keyTraversed(TraverseEvent e) {
			if(e.detail == SWT.TRAVERSE_TAB_NEXT) {
				if(McCalendarWidget.this.getModel().isClosed()) {
					McCalendarWidget.this.getModel().tabPressed();
				} else {
					McCalendarWidget.this.dateGrid.setFocus();
				}
				e.doit = false;
			} else if(e.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
				McCalendarWidget.this.getModel().shiftTabPressed();
				e.doit = false;
			}
		}
	}

	/**
	 * Tab from the grid always leaves through the model. Shift-tab first tries to force focus onto
	 * the date field, and only if there is no field or forceFocus fails does it call
	 * shiftTabPressed.
	 */
	private final class DateGridTraverseListener implements TraverseListener {
		@Override
		public void keyTraversed(TraverseEvent e) {
			if(e.detail == SWT.TRAVERSE_TAB_NEXT) {
				McCalendarWidget.this.getModel().tabPressed();
				e.doit = false;
			} else if(e.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
				e.doit = false;
				if(!McCalendarWidget.this.dateFieldForceFocus()) {
					McCalendarWidget.this.getModel().shiftTabPressed();
				}
			}
		}
	}

	/**
	 * Default selection (for example a double click or Enter) and plain selection both take the
	 * same path; the Calendar is reused and reset with setTime on each call.
	 */
	private class McSelectionListener implements SelectionListener {
		private final Calendar c = Calendar.getInstance();

		@Override
		public void widgetDefaultSelected(SelectionEvent e) {
			this.updateModel();
		}

		@Override
		public void widgetSelected(SelectionEvent e) {
			this.updateModel();
		}

		private void updateModel() {
			// Does nothing while the model is closed.
			if(!McCalendarWidget.this.model.isClosed()) {
				final Date d = McCalendarWidget.this.dateGrid.getSelectedDate();
				// With no selected date the model is not written, but the field is still refreshed
				// and editing still ends.
				if(d != null) {
					this.c.setTime(d);
					McCalendarWidget.this.model.setGuiValueAsCalendar(this.c);
				}
				if(McCalendarWidget.this.dateText != null) {
					McCalendarWidget.this.dateText.updateValueFromModel(true);
				}
				McCalendarWidget.this.getModel().endEditing();
				if(d != null) {
					// Focus is put back on the chosen date after endEditing, because the model may
					// react to the end of editing.
					McCalendarWidget.this.dateGrid.setFocusOnDate(d);
				}
			}
		}
	}

	/**
	 * Each change key is tested on its own, so one batch can trigger several of these reactions.
	 */
	private class McModelListener implements MiListener {
		@Override
		public void changed(Map<McAbstractChangeId<?>, MiChange> changes) {
			if(changes.containsKey(MiTextWidgetModel.CLOSED_STATE_CHANGED) || changes.containsKey(MiTextWidgetModel.WAITING_STATE_CHANGED)) {
				// Editable only when neither closed nor waiting; for example, closed false and
				// waiting true gives setEditable(false).
				McCalendarWidget.this.setEditable(!McCalendarWidget.this.getModel().isClosed() && !McCalendarWidget.this.getModel().isWaiting());
			}
			if(changes.containsKey(MiBasicWidgetModel.VALUE_CHANGED) || changes.containsKey(MiBasicWidgetModel.GUI_VALUE_CHANGED) || changes.containsKey(MiBasicWidgetModel.RAW_VALUE_CHANGED)) {
				this.modelValueChanged();
			}
			if(changes.containsKey(MiTextWidgetModel.WIDGET_STYLE_CHANGED)) {
				McCalendarWidget.this.dateGrid.applyStyle();
			}
			if(changes.containsKey(MiBasicWidgetModel.SET_FOCUS_EVENT)) {
				// The focus target is the grid if it last held focus, otherwise the date field,
				// otherwise the composite itself.
				if(McCalendarWidget.this.gridGainedFocus) {
					McCalendarWidget.this.dateGrid.setFocus();
				} else if(McCalendarWidget.this.dateText != null) {
					McCalendarWidget.this.dateText.setFocus();
				} else {
					McCalendarWidget.this.setFocus();
				}
			}
			if(changes.containsKey(MiBasicWidgetModel.SET_FOCUS_ON_TAB_EVENT)) {
				/*
				 * Focus the composite itself, moving focus away from the
				 * date grid.
				 */
				McCalendarWidget.this.setFocus();
			}
			if(changes.containsKey(MiBasicWidgetModel.SET_FOCUS_ON_SHIFT_TAB_EVENT)) {
				McCalendarWidget.this.dateGrid.setFocus();
			}
		}

		private void modelValueChanged() {
			// An empty or invalid value leaves the grid's previous selection as it is, but
			// updateTodayDate below still runs.
			if(!McCalendarWidget.this.model.isValueEmpty() && McCalendarWidget.this.model.isValueValid()) {
				final Calendar cal = McCalendarWidget.this.model.getGuiValueAsCalendar();
				final Date modelDate = cal.getTime();

				McCalendarWidget.this.dateGrid.setCurrentWeekSelection(McCalendarWidget.this.model.getCurrentWeekSelection());
				// Passes false here, whereas setSelectionOnFocusedDate passes true.
				McCalendarWidget.this.dateGrid.setSelectedDate(modelDate, false);
				// The style refresh is queued on the display thread and skipped if the grid has
				// been disposed before it runs.
				McCalendarWidget.this.getDisplay().asyncExec(new Runnable() {
					@Override
					public void run() {
						if(!McCalendarWidget.this.dateGrid.isDisposed()) {
							McCalendarWidget.this.dateGrid.applyStyle();
						}
					}
				});
			}
			McCalendarWidget.this.dateGrid.updateTodayDate();
		}
	}

	private final Listener applyStyleListener = new Listener() {
		@Override
		public void handleEvent(Event event) {
			// The event's data must be a DateChooser.Cell; the model resolves that day's style and
			// tooltip from the cell's calendar.
			final DateChooser.Cell day = (DateChooser.Cell)event.data;
			final McDateGuiValue dayGuiValue = new McDateGuiValue(day.getCal());
			final MiWidgetStyle dayStyle = McCalendarWidget.this.model.resolveWidgetStyle(dayGuiValue);
			final MiText toolTip = McCalendarWidget.this.model.resolveToolTip(dayGuiValue);
			McCalendarWidget.this.dateGrid.applyStyle(day, dayStyle, toolTip);
		}
	};

	private final FocusListener dateGridFocusListener = new FocusListener() {
		@Override
		public void focusGained(FocusEvent e) {
			if(!McCalendarWidget.this.gridGainedFocus) {
				McCalendarWidget.this.gridGainedFocus = true;
				McCalendarWidget.this.getModel().enableGridContext();
			}
			McCalendarWidget.this.model.focusGained();
		}

		@Override
		public void focusLost(FocusEvent e) {
			McCalendarWidget.this.getModel().disableDateGridContext();
			McCalendarWidget.this.gridGainedFocus = false;
		}
	};

	@Override
	public String getText() {
		return this.getModel().getGuiValue(true, false);
	}

	@Override
	public int getBaseline() {
		// The field's baseline is used only when the model marks it visible and it exists;
		// otherwise the grid's is used.
		return this.getModel().isDateFieldVisible() && this.dateText != null ? this.dateText.getBaseline() : this.dateGrid.getBaseline();
	}

	@Override
	public int getNonTextWidth() {
		// Returns the whole composite's preferred width, recomputed with changed set to true; the
		// height below works the same way.
		return this.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x;
	}

	@Override
	public int getNonTextHeight() {
		return this.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).y;
	}

	/**
	 * Returns false when there is no field, so shift-tab from the grid falls back to the model.
	 */
	private boolean dateFieldForceFocus() {
		if(this.dateText != null) {
			return this.dateText.getComponent().forceFocus();
		} else {
			return false;
		}
	}

	private void disposeListeners() {
		if(this.model != null) {
			this.model.removeListener(this.dateModelListener);
		}
		this.dateGrid.removeFocusListener(this.dateGridFocusListener);
	}

	/**
	 * Like modelValueChanged, but it also skips while the model is waiting, and it neither
	 * refreshes the style nor updates today's date.
	 */
	public void synchronizeGridWidthFieldDate() {
		if(!this.model.isWaiting() && this.model.isValueValid() && !this.model.isValueEmpty()) {
			this.dateGrid.setCurrentWeekSelection(this.model.getCurrentWeekSelection());
			this.dateGrid.setSelectedDate(this.model.getGuiValueAsCalendar().getTime(), false);
		}
	}

	public void setSelectionOnFocusedDate() {
		this.dateGrid.setSelectedDate(this.dateGrid.getFocusedDate(), true);
	}
}
