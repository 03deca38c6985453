/*
 * Extends the base date chooser to report default selections, a fixed first-week rule and per-day
 * styling driven by a caller-supplied listener. Enter, keypad Enter, Space and mouse-up on the
 * grid each fire an SWT.DefaultSelection event carrying the selected date. Styling flows out
 * through styleListener: applyStyle() and the overridden setCellColors send each day Cell to it in
 * an Event, and applyStyle(Cell, style, toolTip) applies the fonts, colors and tooltip that a
 * caller chooses. The listener field is still null when the constructor calls applyStyle, so
 * styling only starts once setApplyStyleListener is set and applyStyle runs again.
 */
package com.zalralix.widgets.ui;

import com.zalralix.ui.attributes.McFontDescriptor;
import com.zalralix.ui.attributes.MeSelectionPeriod;
import com.zalralix.ui.resources.McResourceManager;
import com.zalralix.ui.style.McColor;
import com.zalralix.ui.style.MiWidgetStyle;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.widgets.MiTextualWidget;
import com.zalralix.widgets.events.MiWidgetDisposedListener;
import com.zalralix.widgets.ui.datechooser.DateChooser;

import java.util.Calendar;
import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TypedListener;

public class McDateChooser extends DateChooser implements MiTextualWidget {

	private static final int MIN_DAYS_IN_FIRST_WEEK = 4;

	private Listener styleListener = null;

	public McDateChooser(
		final Composite parent,
		final int style,
		final Date date,
		final MiOpt<MeSelectionPeriod> selectionMode,
		final MiWidgetStyle widgetStyle) {
		super(parent, style, date, selectionMode, widgetStyle);
		initializeTheme();
		applyStyle();
	}

	// min days in first week is always 4, whatever is requested
	@Override
	@Deprecated
	public void setMinimalDaysInFirstWeek(final int minimalDaysInFirstWeek) {
		super.setMinimalDaysInFirstWeek(MIN_DAYS_IN_FIRST_WEEK);
	}

	public void addDefaultSelectionListener(final SelectionListener listener) {
		addListener(SWT.DefaultSelection, new TypedListener(listener));
	}

	public void removeDefaultSelectionListener(final SelectionListener listener) {
		// The listener given here is passed to removeListener as is.
		removeListener(SWT.DefaultSelection, listener);
	}

	// re-implemented so that it notifies of default selection events
	@Override
	protected void calendarKeyPressedEvent(final KeyEvent event) {
		// Enter keys are rewritten to SPACE before the base class sees them, so it treats them as
		// space; Space itself also fires a default selection.
		if (event.keyCode == SWT.CR || event.keyCode == SWT.KEYPAD_CR || event.keyCode == SWT.SPACE) {
			// handle enter keys as a space key
			event.keyCode = SWT.SPACE;
			super.calendarKeyPressedEvent(event);
			// Fired after the base handler, so the event data holds the date selected by this key.
			final Event defSelection = new Event();
			defSelection.data = getSelectedDate();
			notifyListeners(SWT.DefaultSelection, defSelection);
		} else {
			super.calendarKeyPressedEvent(event);
		}
	}

	@Override
	protected void gridMouseUpEvent(final MouseEvent event) {
		// Every mouse-up on the grid fires a default selection, after the base class has updated
		// the selection.
		super.gridMouseUpEvent(event);
		final Event defSelection = new Event();
		defSelection.data = getSelectedDate();
		notifyListeners(SWT.DefaultSelection, defSelection);
	}

	// MiTextualWidget

	@Override
	public int getBaseline() {
		return super.getBaseline();
	}

	@Override
	public int getNonTextWidth() {
		// Preferred size with cached layout data flushed.
		return super.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x;
	}

	@Override
	public int getNonTextHeight() {
		return super.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).y;
	}

	@Override
	public String getText() {
		// Null when there is no current month calendar; otherwise the Calendar's own toString
		// text.
		return currentMonthCal != null ? currentMonthCal.toString() : null;
	}

	@Override
	public Control getComponent() {
		return this;
	}

	public void setApplyStyleListener(final Listener listener) {
		styleListener = listener;
	}

	public void applyStyle() {
		if (styleListener == null) {
			return;
		}

		// Sends every day cell to the listener, then queues one refresh on the UI thread; the
		// refresh is skipped if the widget is disposed before it runs.
		for (final Cell day : days) {
			handleStyleListener(day);
		}
		Display.getCurrent().asyncExec(new Runnable() {
			@Override
			public void run() {
				if (!isDisposed()) {
					refreshDisplay();
				}
			}
		});
	}

	private void handleStyleListener(final Cell cell) {
		if (styleListener != null) {
			final Event event = new Event();
			event.data = cell;
			// Current time in milliseconds, cast down to int.
			event.time = (int) System.currentTimeMillis();
			styleListener.handleEvent(event);
		}
	}

	public void applyStyle(final Cell day, final MiWidgetStyle style, final MiText toolTip) {
		final CellLabel cellLabel = day.getLabel();
		final McResourceManager resourceManager = McResourceManager.getInstance();
		// toolTip must be non-null, as asString is called on it.
		cellLabel.setToolTipText(toolTip.asString());

		// set font: size from the theme, name and bold/italic from the style
		cellLabel.setFont(resolveFont(style));

		// reset cell colors
		super.modifyCellFont(day);
		// If either color is missing the base class colors are restored first; calling super
		// bypasses this class's override, which would send the cell back to the style listener.
		if (style.getBackgroundColor().isNone() || style.getForegroundColor().isNone()) {
			super.setCellColors(day);
		}

		// set color
		final boolean isExtraDay = isExtraDay(day);

		if (style.getBackgroundColor().isDefined()) {
			// translate to RGB
			final RGB asRGB = style.getBackgroundColor().get().asRGB();
			// Alpha is used only for days outside the current month.
			cellLabel.setUseAlpha(isExtraDay);
			cellLabel.setBackground(getHighlitedCellBackgroundColor(day, McResourceManager.getInstance().getColor(asRGB)));
		}

		if (style.getForegroundColor().isDefined()) {
			cellLabel.setUseAlpha(isExtraDay);
			cellLabel.setForeground(resourceManager.getColor(style.getForegroundColor().get().asRGB()));
		}

		if (!style.getBackgroundColor().isDefined() && !style.getForegroundColor().isDefined()) {
			cellLabel.setUseAlpha(false);
		}
		// special handling for "extra" days in the picker
		if (isExtraDay) {
			// Extra days that get only a background color have their text forced to black.
			if (style.getBackgroundColor().isDefined() && !style.getForegroundColor().isDefined()) {
				// make font color black for "extra" days with only a background color
				cellLabel.setForeground(resourceManager.getColor(McColor.color(McColor.MeColorName.BLACK).asRGB()));
				cellLabel.setUseAlpha(true);
			}

			// repaint the cell with its new colors
			if (style.getBackgroundColor().isDefined() || style.getForegroundColor().isDefined()) {
				cellLabel.redraw();
			}

		}
	}

	private Font resolveFont(final MiWidgetStyle style) {
		// Only the first FontData of the theme font is used; height always comes from the theme,
		// and the style can add bold or italic but never remove them.
		String fontName = theme.getFont().getFontData()[0].getName();
		final int fontHeight = theme.getFont().getFontData()[0].getHeight();
		int fontStyle = theme.getFont().getFontData()[0].getStyle();
		if (style.getFontName().isDefined()) {
			fontName = style.getFontName().get();
		}
		if (style.isBold().isDefined() && style.isBold().get()) {
			fontStyle |= SWT.BOLD;
		}
		if (style.isItalic().isDefined() && style.isItalic().get()) {
			fontStyle |= SWT.ITALIC;
		}

		final McFontDescriptor fontDescriptor = new McFontDescriptor(fontName, fontHeight, fontStyle);
		return McResourceManager.getInstance().getFont(fontDescriptor);
	}

	private boolean isExtraDay(final Cell day) {
		// Compares only the MONTH field, not the year.
		if (day.getCal().get(Calendar.MONTH) != currentMonthCal.get(Calendar.MONTH)) {
			return true;
		}
		return false;
	}

	@Override
	protected void setCellColors(final Cell cell) {
		// Replaces the base class coloring: each cell the base class colors goes to the style
		// listener instead, and nothing happens if no listener is set.
		handleStyleListener(cell);
	}

	@Override
	public void addWidgetDisposedListener(final MiWidgetDisposedListener listener) {
		// Always throws; this widget does not accept disposed listeners.
		throw McError.createNotSupported();
	}

}
