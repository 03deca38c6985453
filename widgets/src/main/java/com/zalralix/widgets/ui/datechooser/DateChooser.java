package com.zalralix.widgets.ui.datechooser;

import com.zalralix.ui.attributes.MeSelectionPeriod;
import com.zalralix.ui.resources.McResourceManager;
import com.zalralix.ui.style.McThemeColors;
import com.zalralix.ui.style.MiWidgetStyle;
import com.zalralix.util.MiOpt;
import com.zalralix.util.messages.McLocaleManager;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.widgets.util.McStyleManager;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TypedListener;

/**
 * Month calendar: a header with the month and two navigation arrows, a grid of weekday names, week
 * numbers and 42 day cells (days of the adjacent months included), and an optional footer showing
 * today. The chooser itself holds the keyboard focus; one cell is the focused date. The selection
 * is a day or a week, as the MiDateSelector chosen from the selection period predicts it. Weeks
 * start on Monday.
 */
public class DateChooser extends Composite {

	private static final int CELL_COUNT = 42;
	private static final int DAYS_IN_WEEK = 7;
	private static final int CELL_MARGIN = 4;
	private static final int HEADER_MARGIN = 3;
	private static final int EXTRA_DAY_ALPHA = 110;

	/** First day of the month shown. */
	protected Calendar currentMonthCal;
	/** The day cells in grid order, row by row. */
	protected Cell[] days;
	protected DateChooserTheme theme;

	private final Locale locale;
	private final MiDateSelector selector;
	private final boolean border;
	/** Prototype of every calendar of the chooser: first day of week and minimal days in first week. */
	private final Calendar baseCal;
	private final Canvas header;
	private final Composite grid;
	private final CLabel corner;
	private final CLabel[] dayNames = new CLabel[DAYS_IN_WEEK];
	private final CLabel[] weekNumbers = new CLabel[CELL_COUNT / DAYS_IN_WEEK];
	private final Label footer;

	private Calendar todayCal;
	private Calendar focusCal;
	private Calendar selectedCal;
	private MiList<Calendar> selection = McTypeSafe.createArrayList();
	private Cell hoverCell;
	private boolean autoSelection = false;
	private boolean navigationEnabled = true;
	private boolean autoSelectOnFooter = false;

	/**
	 * date null opens the month of today with nothing selected. style SWT.BORDER draws a one-pixel
	 * border in the theme's grid border colour. The look comes from the calendar theme, not from
	 * widgetStyle.
	 */
	public DateChooser(Composite parent, int style, Date date, MiOpt<MeSelectionPeriod> selectionMode, MiWidgetStyle widgetStyle) {
		super(parent, style & ~SWT.BORDER);
		this.border = (style & SWT.BORDER) != 0;
		this.locale = McLocaleManager.getClientLocale();
		this.selector = createSelector(selectionMode);
		this.baseCal = Calendar.getInstance(locale);
		this.baseCal.setFirstDayOfWeek(Calendar.MONDAY);

		final GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = layout.marginHeight = border ? 1 : 0;
		layout.verticalSpacing = 0;
		setLayout(layout);

		header = new Canvas(this, SWT.NO_FOCUS | SWT.NO_BACKGROUND);
		header.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		header.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				paintHeader(e.gc);
			}
		});
		header.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				headerMouseDown(e);
			}
		});

		grid = new Composite(this, SWT.NO_FOCUS);
		grid.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		final GridLayout gridLayout = new GridLayout(DAYS_IN_WEEK + 1, true);
		gridLayout.marginWidth = gridLayout.marginHeight = 0;
		grid.setLayout(gridLayout);
		grid.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				paintGridLines(e.gc);
			}
		});

		corner = createGridLabel();
		final String[] weekdays = DateFormatSymbols.getInstance(locale).getShortWeekdays();
		for (int i = 0; i < DAYS_IN_WEEK; i++) {
			dayNames[i] = createGridLabel();
			final String name = weekdays[(Calendar.MONDAY - 1 + i) % DAYS_IN_WEEK + 1];
			dayNames[i].setText(name.length() > 2 ? name.substring(0, 2) : name);
		}
		days = new Cell[CELL_COUNT];
		for (int i = 0; i < CELL_COUNT; i++) {
			if (i % DAYS_IN_WEEK == 0) {
				weekNumbers[i / DAYS_IN_WEEK] = createGridLabel();
			}
			days[i] = new Cell();
		}

		footer = new Label(this, SWT.CENTER | SWT.NO_FOCUS);
		final GridData footerData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		footerData.exclude = true;
		footer.setLayoutData(footerData);
		footer.setVisible(false);
		footer.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				footerMouseUp();
			}
		});

		addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				calendarKeyPressedEvent(e);
			}
		});
		// Arrows and Enter must reach the key listener instead of moving the focus elsewhere.
		addTraverseListener(new TraverseListener() {
			@Override
			public void keyTraversed(TraverseEvent e) {
				if (e.detail == SWT.TRAVERSE_ARROW_NEXT || e.detail == SWT.TRAVERSE_ARROW_PREVIOUS || e.detail == SWT.TRAVERSE_RETURN) {
					e.doit = false;
				}
			}
		});
		addFocusListener(new FocusListener() {
			@Override
			public void focusGained(FocusEvent e) {
				recolorCells();
			}

			@Override
			public void focusLost(FocusEvent e) {
				recolorCells();
			}
		});

		setMinimalDaysInFirstWeek(baseCal.getMinimalDaysInFirstWeek());
		todayCal = toDay(new Date());
		focusCal = date != null ? toDay(date) : todayCal;
		if (date != null) {
			select(focusCal);
		}
		// Builds the month. An overriding setCellColors is called here, before subclass fields are set.
		initializeTheme();
		updateTodayDate();
	}

	private static MiDateSelector createSelector(MiOpt<MeSelectionPeriod> selectionMode) {
		if (selectionMode.isDefined() && selectionMode.get() == MeSelectionPeriod.WEEK) {
			return new McFullWeekSelector();
		}
		if (selectionMode.isDefined() && selectionMode.get() == MeSelectionPeriod.SPLIT_WEEK) {
			return new McSplitWeekSelector();
		}
		return new McSingleDateSelector();
	}

	private CLabel createGridLabel() {
		final CLabel label = new CLabel(grid, SWT.NONE);
		label.setAlignment(SWT.CENTER);
		label.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		return label;
	}

	/**
	 * Loads the theme from the calendar style and applies it to every part, then rebuilds the
	 * month.
	 */
	protected void initializeTheme() {
		theme = McStyleManager.getInstance().getCalendarStyle().getDateChooserTheme();
		final Color weekForeground = McStyleManager.getInstance().getCalendarStyle().getWeekNumberForegroundColor();
		setBackground(theme.getGridBorderColor());
		header.setFont(theme.getFont());
		final GC gc = new GC(header);
		gc.setFont(theme.getFont());
		((GridData) header.getLayoutData()).heightHint = gc.getFontMetrics().getHeight() + 2 * HEADER_MARGIN;
		gc.dispose();
		footer.setFont(theme.getFont());
		footer.setBackground(theme.getHeaderBackground());
		corner.setBackground(theme.getGridHeaderBackground());
		for (CLabel dayName : dayNames) {
			dayName.setFont(theme.getFont());
			dayName.setBackground(theme.getGridHeaderBackground());
		}
		for (CLabel weekNumber : weekNumbers) {
			weekNumber.setFont(theme.getFont());
			weekNumber.setForeground(weekForeground);
			weekNumber.setBackground(theme.getWeekNumberBackground());
		}
		for (Cell cell : days) {
			cell.label.setFont(theme.getFont());
			modifyCellFont(cell);
		}
		showMonth(focusCal);
		layout(true, true);
	}

	public void setMinimalDaysInFirstWeek(int minimalDaysInFirstWeek) {
		baseCal.setMinimalDaysInFirstWeek(minimalDaysInFirstWeek);
		if (currentMonthCal != null) {
			showMonth(focusCal);
		}
	}

	/**
	 * Fills the cells from the first day of week on or before the first of cal's month, renumbers
	 * the weeks and recolours every cell.
	 */
	private void showMonth(Calendar cal) {
		currentMonthCal = toDay(cal.getTime());
		currentMonthCal.set(Calendar.DAY_OF_MONTH, 1);
		final Calendar day = (Calendar) currentMonthCal.clone();
		while (day.get(Calendar.DAY_OF_WEEK) != day.getFirstDayOfWeek()) {
			day.add(Calendar.DAY_OF_MONTH, -1);
		}
		for (int i = 0; i < CELL_COUNT; i++) {
			days[i].cal = (Calendar) day.clone();
			if (i % DAYS_IN_WEEK == 0) {
				weekNumbers[i / DAYS_IN_WEEK].setText(String.valueOf(day.get(Calendar.WEEK_OF_YEAR)));
			}
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
		header.redraw();
		recolorCells();
	}

	/** Calls setCellColors for every cell and repaints it. */
	private void recolorCells() {
		for (Cell cell : days) {
			setCellColors(cell);
			cell.label.redraw();
		}
	}

	/** Re-renders all cells: day numbers, week numbers, header and colours. */
	protected void refreshDisplay() {
		showMonth(currentMonthCal);
	}

	/**
	 * Resets the state-dependent look of the cell to the theme: plain day background, day or
	 * adjacent-month foreground, no alpha. The font set on the cell is kept.
	 */
	protected void modifyCellFont(Cell c) {
		c.label.setUseAlpha(false);
		c.label.setBackground(theme.getDayCellBackground());
		c.label.setForeground(getDayForeground(c));
	}

	/** Colours the cell from the theme and its state: selected, hovered, adjacent month. */
	protected void setCellColors(Cell c) {
		c.label.setUseAlpha(false);
		c.label.setBackground(getHighlitedCellBackgroundColor(c, theme.getDayCellBackground()));
		c.label.setForeground(getDayForeground(c));
	}

	private Color getDayForeground(Cell c) {
		return isExtraMonth(c) ? theme.getExtraMonthForeground() : getDisplay().getSystemColor(SWT.COLOR_BLACK);
	}

	/**
	 * background blended toward the theme highlight by the select ratio for a selected cell, or by
	 * the hover ratio for the hovered cell; otherwise background itself.
	 */
	protected Color getHighlitedCellBackgroundColor(Cell c, Color background) {
		final double ratio;
		if (isSelected(c)) {
			ratio = theme.getHighlightInSelect();
		} else if (c == hoverCell) {
			ratio = theme.getHighlightInHover();
		} else {
			return background;
		}
		return McResourceManager.getInstance().getColor(McThemeColors.blend(background.getRGB(), theme.getHighlight(), ratio));
	}

	/**
	 * Arrows move the focus by a day or a week, Page Up/Down by a month, Space selects the focused
	 * date. Nothing happens while navigation is disabled.
	 */
	protected void calendarKeyPressedEvent(KeyEvent e) {
		if (!navigationEnabled) {
			return;
		}
		final Calendar next = (Calendar) focusCal.clone();
		switch (e.keyCode) {
		case SWT.ARROW_LEFT:
			next.add(Calendar.DAY_OF_MONTH, -1);
			break;
		case SWT.ARROW_RIGHT:
			next.add(Calendar.DAY_OF_MONTH, 1);
			break;
		case SWT.ARROW_UP:
			next.add(Calendar.DAY_OF_MONTH, -DAYS_IN_WEEK);
			break;
		case SWT.ARROW_DOWN:
			next.add(Calendar.DAY_OF_MONTH, DAYS_IN_WEEK);
			break;
		case SWT.PAGE_UP:
			next.add(Calendar.MONTH, -1);
			break;
		case SWT.PAGE_DOWN:
			next.add(Calendar.MONTH, 1);
			break;
		case SWT.SPACE:
			setSelectedDate(focusCal.getTime(), true);
			return;
		default:
			return;
		}
		moveFocus(next);
	}

	/** A left mouse-up on a day cell selects that day (and shows its month). */
	protected void gridMouseUpEvent(MouseEvent e) {
		if (e.button != 1 || !navigationEnabled || !(e.widget instanceof CellLabel)) {
			return;
		}
		setSelectedDate(((CellLabel) e.widget).cell.cal.getTime(), true);
	}

	private void headerMouseDown(MouseEvent e) {
		forceFocus();
		if (e.button != 1 || !navigationEnabled) {
			return;
		}
		final Rectangle area = header.getClientArea();
		final Calendar next = (Calendar) focusCal.clone();
		if (e.x < area.height) {
			next.add(Calendar.MONTH, -1);
			moveFocus(next);
		} else if (e.x >= area.width - area.height) {
			next.add(Calendar.MONTH, 1);
			moveFocus(next);
		}
	}

	private void footerMouseUp() {
		if (!navigationEnabled) {
			return;
		}
		if (autoSelectOnFooter) {
			setSelectedDate(todayCal.getTime(), true);
		} else {
			setFocusOnDate(todayCal.getTime());
		}
	}

	/** Moves the focus; with auto selection the predicted selection follows and is notified. */
	private void moveFocus(Calendar next) {
		focusCal = next;
		if (autoSelection) {
			select(next);
		}
		showMonth(next);
		if (autoSelection) {
			notifySelection();
		}
	}

	/** Selects what the selector predicts for cal; the previous selection counts only for multiple selection. */
	private void select(Calendar cal) {
		final MiList<Calendar> previous = selector.isAllowedMultipleSelection() ? selection : McTypeSafe.<Calendar> emptyList();
		selection = selector.getPredictedSelection(cal, previous);
		selectedCal = cal;
	}

	private void notifySelection() {
		final Event event = new Event();
		event.data = getSelectedDate();
		notifyListeners(SWT.Selection, event);
	}

	/** The selected date, the one the user or the caller picked; null when nothing is selected. */
	public Date getSelectedDate() {
		return selectedCal != null ? selectedCal.getTime() : null;
	}

	public Date getFocusedDate() {
		return focusCal.getTime();
	}

	/**
	 * Selects d (with its week for the week selectors), focuses it and shows its month. null clears
	 * the selection. notify fires SWT.Selection.
	 */
	public void setSelectedDate(Date d, boolean notify) {
		if (d == null) {
			selectedCal = null;
			selection = McTypeSafe.createArrayList();
			recolorCells();
		} else {
			focusCal = toDay(d);
			select(focusCal);
			showMonth(focusCal);
		}
		if (notify) {
			notifySelection();
		}
	}

	/** Moves the focus cell to d, changing the month if needed; the selection stays. */
	public void setFocusOnDate(Date d) {
		if (d != null) {
			focusCal = toDay(d);
			showMonth(focusCal);
		}
	}

	/**
	 * The model's current selection: these days are marked selected and are the previous
	 * selection of the next prediction. An empty list keeps the selection.
	 */
	public void setCurrentWeekSelection(MiList<Calendar> dates) {
		final MiList<Calendar> marked = McTypeSafe.createArrayList();
		for (Calendar date : dates) {
			marked.add(toDay(date.getTime()));
		}
		if (!marked.isEmpty()) {
			selection = marked;
		}
		recolorCells();
	}

	/** Re-reads today and repaints the today border and the footer. */
	public void updateTodayDate() {
		todayCal = toDay(new Date());
		footer.setText(DateFormat.getDateInstance(DateFormat.MEDIUM, locale).format(todayCal.getTime()));
		for (Cell cell : days) {
			cell.label.redraw();
		}
	}

	public void setAutoSelection(boolean autoSelection) {
		this.autoSelection = autoSelection;
	}

	/** When false, the user can change neither the month nor the selection. */
	public void setNavigationEnabled(boolean enabled) {
		this.navigationEnabled = enabled;
		if (!enabled) {
			setHoverCell(null);
		}
		header.redraw();
	}

	/** Lines between the cells, in the theme's grid line colours. */
	public void setGridVisible(boolean visible) {
		final GridLayout gridLayout = (GridLayout) grid.getLayout();
		gridLayout.horizontalSpacing = gridLayout.verticalSpacing = visible ? 1 : 0;
		grid.layout(true);
		grid.redraw();
	}

	public void setFooterVisible(boolean visible) {
		setPartVisible(footer, visible);
		layout(true);
	}

	/** Clicking today in the footer also selects it. */
	public void setAutoSelectOnFooter(boolean autoSelect) {
		this.autoSelectOnFooter = autoSelect;
	}

	/** The week-number column. */
	public void setWeeksVisible(boolean visible) {
		setPartVisible(corner, visible);
		for (CLabel weekNumber : weekNumbers) {
			setPartVisible(weekNumber, visible);
		}
		((GridLayout) grid.getLayout()).numColumns = visible ? DAYS_IN_WEEK + 1 : DAYS_IN_WEEK;
		layout(true, true);
	}

	private static void setPartVisible(Control control, boolean visible) {
		((GridData) control.getLayoutData()).exclude = !visible;
		control.setVisible(visible);
	}

	public void addSelectionListener(SelectionListener listener) {
		final TypedListener typedListener = new TypedListener(listener);
		addListener(SWT.Selection, typedListener);
		addListener(SWT.DefaultSelection, typedListener);
	}

	/** Baseline of the month name in the header. */
	public int getBaseline() {
		final GC gc = new GC(header);
		gc.setFont(theme.getFont());
		final FontMetrics metrics = gc.getFontMetrics();
		gc.dispose();
		return (border ? 1 : 0) + HEADER_MARGIN + metrics.getLeading() + metrics.getAscent();
	}

	private void paintHeader(GC gc) {
		final Rectangle area = header.getClientArea();
		gc.setForeground(theme.getHeaderGradientTop());
		gc.setBackground(theme.getHeaderGradientBottom());
		gc.fillGradientRectangle(area.x, area.y, area.width, area.height, true);
		gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_BLACK));
		final String text = new SimpleDateFormat("LLLL yyyy", locale).format(currentMonthCal.getTime());
		final Point extent = gc.textExtent(text);
		gc.drawText(text, (area.width - extent.x) / 2, (area.height - extent.y) / 2, true);
		// Triangles pointing left and right, centred in a square at each end.
		gc.setBackground(getDisplay().getSystemColor(navigationEnabled ? SWT.COLOR_BLACK : SWT.COLOR_GRAY));
		final int h = area.height;
		final int mid = h / 2;
		final int size = Math.max(2, h / 5);
		gc.fillPolygon(new int[] {mid - size, mid, mid + size, mid - size, mid + size, mid + size});
		final int right = area.width - mid;
		gc.fillPolygon(new int[] {right + size, mid, right - size, mid - size, right - size, mid + size});
	}

	/** The spacing between the grid children shows these colours as lines. */
	private void paintGridLines(GC gc) {
		final Rectangle area = grid.getClientArea();
		gc.setBackground(theme.getGridLinesColor());
		gc.fillRectangle(area);
		final Rectangle names = dayNames[0].getBounds();
		gc.setBackground(theme.getGridHeaderLinesColor());
		gc.fillRectangle(area.x, area.y, area.width, names.y + names.height + 1);
	}

	private void setHoverCell(Cell cell) {
		final Cell old = hoverCell;
		hoverCell = cell;
		for (Cell changed : new Cell[] {old, cell}) {
			if (changed != null) {
				setCellColors(changed);
				changed.label.redraw();
			}
		}
	}

	private Calendar toDay(Date date) {
		final Calendar cal = (Calendar) baseCal.clone();
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal;
	}

	private static boolean sameDay(Calendar a, Calendar b) {
		return a != null && b != null && a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}

	private boolean isSelected(Cell c) {
		for (Calendar date : selection) {
			if (sameDay(date, c.cal)) {
				return true;
			}
		}
		return false;
	}

	private boolean isExtraMonth(Cell c) {
		return currentMonthCal != null && c.cal.get(Calendar.MONTH) != currentMonthCal.get(Calendar.MONTH);
	}

	/**
	 * One day of the grid: its date and the label that paints it.
	 */
	public class Cell {
		private final CellLabel label;
		private Calendar cal;

		Cell() {
			this.label = new CellLabel(grid, this);
		}

		public Calendar getCal() {
			return cal;
		}

		public CellLabel getLabel() {
			return label;
		}
	}

	/**
	 * Paints a day: background, day number, and the borders of the selected date, today and the
	 * focused date. With alpha (adjacent-month days) background and number are semi-transparent.
	 */
	public class CellLabel extends Canvas {
		private final Cell cell;
		private boolean useAlpha = false;

		CellLabel(Composite parent, Cell cell) {
			super(parent, SWT.NO_FOCUS | SWT.NO_BACKGROUND);
			this.cell = cell;
			setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			addPaintListener(new CellLabelPaintListener(this));
			addPaintListener(new PaintListener() {
				@Override
				public void paintControl(PaintEvent e) {
					drawDay(e.gc);
				}
			});
			addMouseListener(new MouseAdapter() {
				@Override
				public void mouseDown(MouseEvent e) {
					DateChooser.this.forceFocus();
				}

				@Override
				public void mouseUp(MouseEvent e) {
					gridMouseUpEvent(e);
				}
			});
			addMouseTrackListener(new MouseTrackAdapter() {
				@Override
				public void mouseEnter(MouseEvent e) {
					if (navigationEnabled) {
						setHoverCell(CellLabel.this.cell);
					}
				}

				@Override
				public void mouseExit(MouseEvent e) {
					if (hoverCell == CellLabel.this.cell) {
						setHoverCell(null);
					}
				}
			});
		}

		public void setUseAlpha(boolean useAlpha) {
			this.useAlpha = useAlpha;
		}

		@Override
		public Point computeSize(int wHint, int hHint, boolean changed) {
			final GC gc = new GC(this);
			final Point extent = gc.textExtent("88");
			gc.dispose();
			return new Point(wHint != SWT.DEFAULT ? wHint : extent.x + 2 * CELL_MARGIN, hHint != SWT.DEFAULT ? hHint : extent.y + 2 * CELL_MARGIN);
		}

		void drawBg(GC gc) {
			final Rectangle area = getClientArea();
			if (useAlpha) {
				gc.setBackground(theme.getDayCellBackground());
				gc.fillRectangle(area);
				gc.setAlpha(EXTRA_DAY_ALPHA);
			}
			gc.setBackground(getBackground());
			gc.fillRectangle(area);
			gc.setAlpha(255);
		}

		private void drawDay(GC gc) {
			if (cell.cal == null) {
				return;
			}
			final Rectangle area = getClientArea();
			final String text = String.valueOf(cell.cal.get(Calendar.DAY_OF_MONTH));
			gc.setFont(getFont());
			gc.setForeground(getForeground());
			if (useAlpha) {
				gc.setAlpha(EXTRA_DAY_ALPHA);
			}
			final Point extent = gc.textExtent(text);
			gc.drawText(text, (area.width - extent.x) / 2, (area.height - extent.y) / 2, true);
			gc.setAlpha(255);
			if (sameDay(cell.cal, selectedCal)) {
				gc.setForeground(theme.getSelectedBorderColor());
				gc.drawRectangle(0, 0, area.width - 1, area.height - 1);
			}
			if (sameDay(cell.cal, todayCal)) {
				gc.setForeground(theme.getTodayBorderColor());
				gc.drawRectangle(1, 1, area.width - 3, area.height - 3);
			}
			if (sameDay(cell.cal, focusCal) && DateChooser.this.isFocusControl()) {
				gc.setForeground(theme.getFocusColor());
				gc.setLineStyle(SWT.LINE_DOT);
				gc.drawRectangle(2, 2, area.width - 5, area.height - 5);
				gc.setLineStyle(SWT.LINE_SOLID);
			}
		}
	}
}
