/*
 * Date-picker field that pairs a model-driven text widget with a drop-down calendar popup, opened
 * from a button part on its right side. Two factories build it with either a card-field style or a
 * table-cell-editor style. The popup content is a date chooser created in setPopupLayout; it
 * styles each day cell through the model, writes a confirmed date back into the model before
 * closing, and hands tab and shift-tab back to the model. Model change notifications keep the
 * chooser's week selection current and can ask for the popup to open, while setPopupVisible and
 * afterClosePopup keep the button part's press state in step with the popup.
 */
package com.zalralix.widgets.ui;

import com.zalralix.ui.style.McWidgetStyle;
import com.zalralix.ui.style.MiWidgetStyle;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.listener.McAbstractChangeId;
import com.zalralix.util.listener.MiChange;
import com.zalralix.widgets.models.MiDateWidgetModel;
import com.zalralix.widgets.models.MiTextWidgetModel;
import com.zalralix.widgets.ui.datechooser.DateChooser;
import com.zalralix.widgets.util.McStyleManager;
import com.zalralix.widgets.values.McDateGuiValue;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public final class McDatePickerWidget extends McAbstractPickerWidget<MiDateWidgetModel, McDateChooser> {

	private final McDatePickerWidgetPart datePopupPart = new McDatePickerWidgetPart(this);
	private SelectionListener defaultSelectionListener;

	/**
	 * Card style is the theme's date-picker style with border and margins forced on.
	 */
	public static McDatePickerWidget createDatePickerCardField(final Composite parent, final MiDateWidgetModel model) {
		final MiWidgetStyle datePickerStyle = McStyleManager.getInstance().getTheme().getDatePickerStyle();
		final MiWidgetStyle style = McWidgetStyle.McBuilder.of(datePickerStyle).setHasBorder(true).setHasMargins(true).build();
		return new McDatePickerWidget(parent, model, style);
	}

	/**
	 * Table-cell style is the theme's table style with the border off and read-only forced off, so
	 * the editor stays editable inside a cell.
	 */
	public static McDatePickerWidget createDatePickerTableCellEditor(final Composite parent, final MiDateWidgetModel model) {
		final MiWidgetStyle tableStyle = McStyleManager.getInstance().getTheme().getTableStyle();
		final MiWidgetStyle widgetStyle = McWidgetStyle.McBuilder.of(tableStyle).setHasBorder(false).setReadOnly(false).build();
		return new McDatePickerWidget(parent, model, widgetStyle);
	}

	private McDatePickerWidget(final Composite parent, final MiDateWidgetModel widgetModel, final MiWidgetStyle defaultWidgetStyle) {
		super(parent, widgetModel, defaultWidgetStyle);
		// The same part instance is later pressed and released by setPopupVisible and
		// afterClosePopup.
		addWidgetPart(SWT.RIGHT, this.datePopupPart);
	}

	@Override
	public void changed(final Map<McAbstractChangeId<?>, MiChange> changes) {
		super.changed(changes);
		// Week selection is pushed only when a popup exists and the model holds a non-empty, valid
		// value; any of the three value-change ids triggers it.
		if(
			// also handle the weeks when the cursor is on a date
		(changes.containsKey(MiTextWidgetModel.GUI_VALUE_CHANGED) || changes.containsKey(MiTextWidgetModel.RAW_VALUE_CHANGED)
					|| changes.containsKey(MiTextWidgetModel.VALUE_CHANGED)) &&
		(this.popupContent != null && !getModel().isValueEmpty() && getModel().isValueValid())) {
			((McDateChooser) this.popupContent).setCurrentWeekSelection(getModel().getCurrentWeekSelection());
		}
		// The model itself can request the popup through an OPEN_POPUP change.
		if(changes.containsKey(MiDateWidgetModel.OPEN_POPUP)) {
			requestOpenPopup();
		}
	}

	@Override
	protected void setPopupLayout() {
		this.popup.setLayout(new FillLayout());
		this.popupContent = createPopupContent(this.popup);
	}

	@Override
	protected void paintBorder(final GC gc) {
		final Color color = McStyleManager.getInstance().getValuePickerGridStyle().getBorderColor();
		gc.setForeground(color);
		final Point size = getPopupContent().getSize();
		// Four one-pixel edges; the right and bottom lines use size minus one so they land inside
		// the content bounds.
		gc.drawLine(0, 0, 0, size.y);
		gc.drawLine(size.x - 1, 0, size.x - 1, size.y);
		gc.drawLine(0, 0, size.x, 0);
		gc.drawLine(0, size.y - 1, size.x - 1, size.y - 1);
	}

	@Override
	protected Point getPopupLocation() {
		final Point popupSize = this.popup.getSize();
		final Rectangle widgetBounds = getBounds();
		final Rectangle displayRect = getMonitor().getClientArea();
		final Rectangle displayBounds = getDisplay().getBounds();
		// Starts with the popup's right edge aligned to the widget's right edge: widget x 100 and
		// width 200 with a popup 150 wide gives local x 150, then converted to display
		// coordinates.
		final Point location = getParent().toDisplay(new Point(widgetBounds.x + (widgetBounds.width - popupSize.x), widgetBounds.y));
		// If dropping below would pass the display bottom, the popup flips above the widget;
		// either way it overlaps the widget by one pixel.
		if(location.y + widgetBounds.height - 1 + popupSize.y > displayBounds.height) {
			location.y -= popupSize.y - 1;
		} else {
			location.y += widgetBounds.height - 1;
		}
		// The left clamp keeps one pixel inside the display; the right clamp runs after it and
		// uses the monitor client area, so it wins when both apply.
		if(location.x <= displayBounds.x) {
			location.x = displayBounds.x + 1;
		}
		if(location.x + popupSize.x > displayRect.x + displayRect.width) {
			location.x = displayRect.x + displayRect.width - popupSize.x;

		}
		return location;
	}

	@Override
	protected McDateChooser createPopupContent(final Composite parent) {
		// With no GUI value the chooser opens with a null initial date.
		Date initDate = null;
		final MiDateWidgetModel model = getModel();
		if(model.getGuiValueAsCalendar() != null) {
			initDate = model.getGuiValueAsCalendar().getTime();
		}

		final McDateChooser calendar = new McDateChooser(getPopup(), SWT.NONE, initDate, McOpt.none(), model.getWidgetStyle());
		// The event data carries the day cell; redraw is suspended while the model's style and
		// tooltip for that day are applied.
		calendar.setApplyStyleListener(new Listener() {
			@Override
			public void handleEvent(final Event event) {
				calendar.setRedraw(false);
				final DateChooser.Cell day = (DateChooser.Cell) event.data;
				final McDateGuiValue dayGuiValue = new McDateGuiValue(day.getCal());
				final MiWidgetStyle dayStyle = model.resolveWidgetStyle(dayGuiValue);
				final MiText toolTip = model.resolveToolTip(dayGuiValue);
				calendar.applyStyle(day, dayStyle, toolTip);
				calendar.setRedraw(true);
			}
		});
		calendar.setGridVisible(true);
		calendar.setFooterVisible(false);
		calendar.setAutoSelectOnFooter(true);
		calendar.setWeeksVisible(true);
		// Handles default selection (confirming a date) in the chooser, including the event fired
		// by confirmSelection.
		this.defaultSelectionListener = new SelectionListener() {

			@Override
			public void widgetDefaultSelected(final SelectionEvent e) {
				final Date d = calendar.getFocusedDate();
				// The widget only takes focus and fires its own DefaultSelection when a focused
				// date was actually committed.
				if(updateModelAndClose(d)) {
					setFocus();
					notifyListeners(SWT.DefaultSelection, new Event());
				}
			}

			private boolean updateModelAndClose(final Date d) {
				// A null focused date leaves the model and popup untouched and reports false.
				final boolean shouldModelBeChanged = d != null;
				if(d != null) {
					final Calendar c = Calendar.getInstance();
					// The calendar handed to the model uses Monday as first day of the week.
					c.setFirstDayOfWeek(Calendar.MONDAY);
					c.setTime(d);
					model.setGuiValueAsCalendar(c);
					// Order matters: the GUI value is set first, then the widget value refreshed
					// from the model, editing ended, and only then the popup closed.
					McDatePickerWidget.this.updateValueFromModel(shouldModelBeChanged);
					model.endEditing();
					closePopup(shouldModelBeChanged);
				}
				return shouldModelBeChanged;
			}

			@Override
			public void widgetSelected(final SelectionEvent e) {

			}
		};
		calendar.addDefaultSelectionListener(this.defaultSelectionListener);
		// Key-down events from the chooser and each direct child are routed to this widget's own
		// listener, so field key handling keeps working while the popup has focus.
		for(final Control control : calendar.getChildren()) {
			control.addListener(SWT.KeyDown, this);
		}
		calendar.addListener(SWT.KeyDown, this);

		calendar.addTraverseListener(new TraverseListener() {
			@Override
			public void keyTraversed(final TraverseEvent e) {
				// Tab is cancelled on the chooser, the popup closed, the model told, and traversal
				// restarted from the widget itself.
				if(e.detail == SWT.TRAVERSE_TAB_NEXT) {
					e.doit = false;
					closePopup();
					getModel().tabPressed();
					traverse(e.detail, e); // give model a chance to handle tab after closing popup
				} else if(e.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
					e.doit = false;
					closePopup();
					getModel().shiftTabPressed();
					traverse(e.detail, e); // give model a chance to handle shift+tab after closing popup
				}
			}
		});

		return calendar;
	}

	@Override
	public void setPopupVisible(final boolean visible) {
		if(visible) {
			this.datePopupPart.setPressState(MeButtonPressedState.PRESSED);
		} else {
			this.datePopupPart.setPressState(MeButtonPressedState.RELEASED);
		}
		super.setPopupVisible(visible);
	}

	@Override
	protected void afterClosePopup() {
		// Drops the listener reference created with the popup content and releases the button.
		this.defaultSelectionListener = null;
		this.datePopupPart.setPressState(MeButtonPressedState.RELEASED);
		redraw();
	}

	@Override
	protected void afterOpenPopup() {
		updateCursor();
	}

	private void updateCursor() {
		// Widget parts are refreshed later on the UI thread, after the open sequence has finished.
		getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				//<-- UI GUARANTEED THREAD --
				updateWidgetParts();
			}
		});
	}

	@Override
	protected void confirmSelection() {
		final McDateChooser content = getPopupContent();
		if(content != null) {
			final Event defSelection = new Event();
			// Promotes the focused date to the selected one, then fires DefaultSelection with it
			// so the default selection listener commits it to the model.
			content.setSelectedDate(content.getFocusedDate(), true);
			defSelection.data = content.getSelectedDate();
			content.notifyListeners(SWT.DefaultSelection, defSelection);
		}
	}

}
