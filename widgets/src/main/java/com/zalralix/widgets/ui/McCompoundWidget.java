/*
 * A styled text widget that reserves room at its edges for small clickable parts and for a
 * secondary text field. A paint listener draws the parts and field, mouse-move and mouse-exit
 * listeners keep each part's hover state, and a display-wide filter catches mouse down/up over a
 * part, sends it straight to this widget's mouse listeners and then cancels the event. A
 * left-button press records the part under the cursor, and a release over that same enabled part
 * runs its action. Right parts and the secondary field take their space by widening the left or
 * right margin.
 */
package com.zalralix.widgets.ui;

import com.zalralix.ui.resources.McResourceManager;
import com.zalralix.ui.style.MiWidgetStyle;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.widgets.McAbstractMouseAdapter;
import com.zalralix.widgets.util.McStyleManager;
import com.zalralix.widgets.util.McUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.TextLayout;
import org.eclipse.swt.graphics.TextStyle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public abstract class McCompoundWidget extends McStyledText {

	private static final int MARGIN_BETWEEN_PARTS = 2;

	/**
	 * Left parts are all laid out from the origin; right parts are laid out right to left, so the
	 * first entry added is the rightmost.
	 */
	private final MiList<McWidgetPartEntry> leftParts;
	private final MiList<McWidgetPartEntry> rightParts;
	/**
	 * Copies every listener passed to addMouseListener, including the internal parts listener, so
	 * that firePartEvent can call them directly once the filter has cancelled the event.
	 */
	private final MiList<MouseListener> mouseListeners;

	// Shared by all instances; not thread-safe
	private static MiOpt<Listener> partsDisplayFilter = McOpt.none();

	/**
	 * The part under a left-button press, used to run an action only when press and release hit
	 * the same part; cleared on every left-button release.
	 */
	private MiOpt<McWidgetPartEntry> widgetPartBeingClicked;

	private String secondaryFieldValue;
	/**
	 * Unclipped size of the secondary text in the secondary font, or (0, 0) when the value is
	 * empty.
	 */
	private Point secondaryFieldTextExtent;
	private int secondaryFieldSpacing;
	/**
	 * Either SWT.LEFT or SWT.RIGHT; drawing throws on any other value.
	 */
	private int secondaryFieldLocation;

	// CONSTRUCTOR ==========================================================================================

	McCompoundWidget(final Composite parent, final int style, final MiWidgetStyle defaultStyle) {
		super(parent, style, defaultStyle);
		this.leftParts = McTypeSafe.createArrayList();
		this.rightParts = McTypeSafe.createArrayList();
		this.mouseListeners = McTypeSafe.createArrayList();
		this.widgetPartBeingClicked = McOpt.none();
		this.secondaryFieldValue = "";
		this.secondaryFieldTextExtent = new Point(0, 0);
		this.secondaryFieldSpacing = 0;
		this.secondaryFieldLocation = SWT.LEFT;
		// Runs after every field is set because the overridden addMouseListener, called in
		// hookControl, writes to mouseListeners.
		hookControl();
	}

	// INTERNAL =============================================================================================

	private void hookControl() {

		final MouseTrackListener partsMouseTrackListener = new MouseTrackAdapter() {
			@Override
			public void mouseExit(final MouseEvent e) {
				// exiting widget - marking all parts as non hot
				for (final McWidgetPartEntry partEntry : getParts()) {
					partEntry.setMouseOver(false, false);
				}
			}
		};
		addMouseTrackListener(partsMouseTrackListener);

		final MouseListener partsMouseListener = new McAbstractMouseAdapter(null) {

			@Override
			public void safeMouseUp(final MouseEvent e) {
				// Runs only for the left button; other buttons neither run an action nor reset the
				// recorded part.
				if (e.button == 1) {
					final McWidgetPartEntry widgetPartEntry = findPartByCoordinates(new Point(e.x, e.y));
					// A release over a different part, or one that is now disabled, runs nothing,
					// but the recorded part is still cleared below.
					if (widgetPartEntry != null && widgetPartEntry.getPart().isEnabled() && widgetPartEntry.equals(widgetPartBeingClicked.getElse(null))) {
						widgetPartEntry.getPart().executeAction();
					}
					widgetPartBeingClicked = McOpt.none();
				}
			}

			@Override
			public boolean safeMouseDown(final MouseEvent e) {
				if (e.button == 1) {
					final McWidgetPartEntry widgetPartEntry = findPartByCoordinates(new Point(e.x, e.y));
					if (widgetPartEntry != null) {
						widgetPartBeingClicked = McOpt.opt(widgetPartEntry);
						return widgetPartEntry.getPart().isEnabled();
					}
				}
				// When no part is hit or the button is not the left one, true is returned; when a
				// part is hit, its enabled state is returned.
				return true;
			}

		};
		addMouseListener(partsMouseListener);

		final MouseMoveListener partsMouseMoveListener = new MouseMoveListener() {

			@Override
			public void mouseMove(final MouseEvent e) {
				final McWidgetPartEntry hoveredWidgetPart = findPartByCoordinates(new Point(e.x, e.y));
				for (final McWidgetPartEntry part : getParts()) {
					// Comparing by identity leaves exactly one part hot, or none when
					// findPartByCoordinates returns null.
					part.setMouseOver(part == hoveredWidgetPart, false);
				}
			}

		};
		addMouseMoveListener(partsMouseMoveListener);

		final PaintListener partsPaintListener = new PaintListener() {

			@Override
			public void paintControl(final PaintEvent e) {
				drawLeftParts(e.gc);
				drawRightParts(e.gc);
				drawSecondaryField(e.gc);
			}

		};
		addPaintListener(partsPaintListener);

		final ControlAdapter secFieldResizeListener = new ControlAdapter() {

			@Override
			public void controlResized(final ControlEvent e) {
				// An empty value skips the recalculation, so secondaryFieldTextExtent is not reset
				// to zero by a resize.
				if (!("".equals(secondaryFieldValue))) {
					updateSecondaryFieldSpace();
				}
			}

		};
		addControlListener(secFieldResizeListener);

		// Installs the static filter only for the first instance; later instances reuse it.
		setupPartsFilter();

		addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(final DisposeEvent e) {
				removeMouseTrackListener(partsMouseTrackListener);
				removeMouseListener(partsMouseListener);
				removeMouseMoveListener(partsMouseMoveListener);
				removePaintListener(partsPaintListener);
				removeControlListener(secFieldResizeListener);
				// The display filter stays installed because it is static and shared by every
				// instance.
				mouseListeners.clear();
			}

		});
	}

	private void drawLeftParts(final GC gc) {
		for (final McWidgetPartEntry partEntry : leftParts) {
			partEntry.getPart().drawPart(gc, 0, 0);
		}
	}

	private void drawRightParts(final GC gc) {
		// Example: a client area at x 0 with width 200 and visible parts of widths 16 and 20 puts
		// the first at x 184, moves to 182 for the margin, and puts the second at 162. Invisible
		// parts take no space.
		int x = getClientArea().x + getClientArea().width;
		final int y = 0;
		for (final McWidgetPartEntry partEntry : rightParts) {
			final MiWidgetPart part = partEntry.getPart();
			if (part.isVisible()) {
				final Point partSize = part.getSize();
				x -= partSize.x;
				part.drawPart(gc, x, y);
				x -= MARGIN_BETWEEN_PARTS; // there is a small margin between parts
			}
		}
	}

	private void drawSecondaryField(final GC gc) {
		if (!("".equals(secondaryFieldValue))) {
			final TextLayout textLayout = new TextLayout(gc.getDevice());
			Font font = McResourceManager.getInstance().getFont(getSecondaryWidgetStyleFont());
			textLayout.setFont(font);
			gc.setFont(textLayout.getFont());
			textLayout.setWidth(SWT.DEFAULT);

			// Uses the width capped by the style manager's ratio, so the text is shortened to fit
			// the reserved margin and does not spill into the main text.
			final int availableWidth = calculateSecondaryFieldSize().x;
			final String textValue = McUtils.getShortString(gc, secondaryFieldValue, availableWidth);
			textLayout.setText(textValue);

			final TextStyle textStyle = new TextStyle();
			textStyle.underline = getSecondaryWidgetStyleUnderline();
			textStyle.foreground = McResourceManager.getInstance().getColor(getSecondaryWidgetStyleForeground());

			// The end index of TextLayout.setStyle is inclusive, so the style covers the whole
			// shortened text.
			textLayout.setStyle(textStyle, 0, textValue.length() - 1);

			final Rectangle bounds = getBounds();

			final FontMetrics fm = gc.getFontMetrics();
			// Places the secondary text so its top lines up with the main text's baseline minus
			// ascent and leading, but never above the top margin.
			final int y = Math.max(getTopMargin(), getBaseline() - (fm.getAscent() + fm.getLeading()));

			gc.setBackground(McResourceManager.getInstance().getColor(getSecondaryWidgetStyleBackground()));
			if (secondaryFieldLocation == SWT.RIGHT) {
				// Fills the whole right margin strip, which also holds the right parts, with the
				// secondary background.
				Rectangle rect = new Rectangle(bounds.width - getRightMargin(), 0, getRightMargin(), bounds.height);
				gc.fillRectangle(rect);

				if (!"".equals(getText())) {
					// Narrowing the clip by the initial right margin keeps the text out of the
					// edge spacing.
					rect.width -= getInitRightMargin();
					gc.setClipping(rect);

					textLayout.draw(gc, bounds.width - getRightMargin() + secondaryFieldSpacing, y);

					// Assigning null to a Rectangle variable selects the setClipping(Rectangle)
					// overload; a bare null would be ambiguous among GC's Rectangle, Region and
					// Path overloads. Passing null resets clipping for later drawing.
					rect = null;

					gc.setClipping(rect);
				}
			} else if (secondaryFieldLocation == SWT.LEFT) {
				// Stops MARGIN_BETWEEN_PARTS short of the left margin so the fill leaves a small
				// gap before the main text.
				Rectangle rect = new Rectangle(0, 0, getLeftMargin() - MARGIN_BETWEEN_PARTS, bounds.height);
				gc.fillRectangle(rect);

				if (!"".equals(getText())) {
					gc.setClipping(rect);
					textLayout.draw(gc, getInitLeftMargin(), y);

					rect = null;

					gc.setClipping(rect);
				}
			} else {
				throw McError.createNotSupported();
			}
			textLayout.dispose();
		}
	}

	@Override
	public void updateWidgetStyle(final MiWidgetStyle style) {
		super.updateWidgetStyle(style);
		// Recomputes the reserved space because the secondary font, and so the text extent, can
		// change with the style.
		updateSecondaryFieldSpace();
	}

	void appendSecondaryFieldTooltip(final StringBuilder tooltip) {
		if (!("".equals(secondaryFieldValue))) {
			if (secondaryFieldLocation == SWT.RIGHT) {
				tooltip.append(' ');
				tooltip.append(secondaryFieldValue);
			} else if (secondaryFieldLocation == SWT.LEFT) {
				// Example: tooltip "main" and value "ab" give "ab main"; with SWT.RIGHT it becomes
				// "main ab".
				tooltip.insert(0, secondaryFieldValue);
				tooltip.insert(secondaryFieldValue.length(), " ");
			}
		}
	}

	void setSecondaryFieldValue(final String value) {
		// Only stores the value; the reserved margin is recomputed later by updateWidgetStyle or
		// by a resize.
		secondaryFieldValue = value;
	}

	void setSecondaryFieldLocation(final int location) {
		secondaryFieldLocation = location;
	}

	Point getSecondaryFieldTextExtent() {
		return secondaryFieldTextExtent;
	}

	private void updateSecondaryFieldSpace() {
		if (!(secondaryFieldValue.isEmpty())) {
			// The extent must be updated first because calculateSecondaryFieldSize reads it on the
			// next line.
			secondaryFieldTextExtent = McUtils.getTextSize(McResourceManager.getInstance().getFont(getSecondaryWidgetStyleFont()), secondaryFieldValue);
			final int secondaryFieldWidth = calculateSecondaryFieldSize().x;
			// When the capped width is zero, no spacing is added and the margin falls back to the
			// initial margin.
			if (secondaryFieldWidth > 0) {
				secondaryFieldSpacing = McUtils.getCompoundFieldSpacing(getFont());
			} else {
				secondaryFieldSpacing = 0;
			}

			final int margin = (secondaryFieldWidth + secondaryFieldSpacing);

			if (secondaryFieldLocation == SWT.LEFT) {
				setLeftMargin(margin + getInitLeftMargin());
			} else if (secondaryFieldLocation == SWT.RIGHT) {
				setRightMargin(margin + getInitRightMargin());
			}

		} else {
			secondaryFieldTextExtent = new Point(0, 0);
		}
	}

	protected Point calculateSecondaryFieldSize() {
		final int percentageBase = 100;
		// Multiplying before dividing keeps integer precision. Example: bounds width 300, initial
		// margins 5 and 5, spacing 10 and ratio 30 give 280 * 30 / 100 = 84, so a 120-pixel text
		// is capped at 84; a negative cap is clamped to 0.
		final int maxWidth = (getBounds().width - getInitLeftMargin() - getInitRightMargin() - McUtils.getCompoundFieldSpacing(getFont()))
				* McStyleManager.getInstance().getSecondaryFieldRatio() / percentageBase;
		return new Point(Math.max(0, Math.min(secondaryFieldTextExtent.x, maxWidth)), secondaryFieldTextExtent.y);
	}

	private static void setupPartsFilter() {
		if (partsDisplayFilter.isNone()) {
			final Listener listener = new Listener() {

				@Override
				public void handleEvent(final Event event) {
					// Reacts only to presses and releases on instances of this class; other
					// widgets and events pass through unchanged.
					if (event.widget instanceof McCompoundWidget && (event.type == SWT.MouseDown || event.type == SWT.MouseUp)) {
						final McCompoundWidget control = (McCompoundWidget)event.widget;
						control.filterEvent(event);
					}
				}

			};
			partsDisplayFilter = McOpt.opt(listener);
			final Display display = Display.getDefault();
			display.addFilter(SWT.MouseDown, listener);
			display.addFilter(SWT.MouseUp, listener);
		}

	}

	private void filterEvent(final Event event) {
		final McWidgetPartEntry part = findPartByCoordinates(new Point(event.x, event.y));
		// A press over any part is captured, but a release is captured only over the part recorded
		// at press time, so a release elsewhere reaches the widget's normal listeners.
		if (part != null && (event.type != SWT.MouseUp || part == widgetPartBeingClicked.getElse(null))) {
			// we have a hit on one of the parts
			firePartEvent(event);

			// Setting the type to SWT.None stops the display from delivering the event, so the
			// text widget never sees a click over a part and only the listeners in mouseListeners,
			// called just above, handle it.
			event.type = SWT.None; // kill this event
		}
	}

	private void firePartEvent(final Event event) {
		if (event.type == SWT.MouseDown) {
			for (final MouseListener listener : mouseListeners) {
				// A new MouseEvent is built for each listener, so no listener sees changes made by
				// another.
				listener.mouseDown(new MouseEvent(event));
			}
		} else if (event.type == SWT.MouseUp) {
			for (final MouseListener listener : mouseListeners) {
				listener.mouseUp(new MouseEvent(event));
			}
		}
	}

	@Override
	public void addMouseListener(final MouseListener listener) {
		mouseListeners.add(listener);
		super.addMouseListener(listener);
	}

	@Override
	public void removeMouseListener(final MouseListener listener) {
		mouseListeners.removeTS(listener);
		super.removeMouseListener(listener);
	}

	// API ==================================================================================================

	public void addWidgetPart(final int alignment, final MiWidgetPart part) {
		switch (alignment) {
			case SWT.LEFT: {
				leftParts.add(new McWidgetPartEntry(part));
				break;
			}
			case SWT.RIGHT:
				rightParts.add(new McWidgetPartEntry(part));
				// Adding a right part widens the right margin at once; left parts leave the margin
				// alone.
				updateRightMargin();
				break;
			default: {
				throw McError.createNotSupported();
			}
		}

	}

	public void updateWidgetParts() {
		final Point mousePosition = getDisplay().getCursorLocation();
		// Turns the screen cursor position into control coordinates so a hover refresh works
		// without a mouse event; unlike the mouse handlers, it passes true as the second argument.
		final McWidgetPartEntry hoveredWidgetPartEntry = findPartByCoordinates(toControl(mousePosition));
		for (final McWidgetPartEntry partEntry : getParts()) {
			partEntry.setMouseOver(partEntry == hoveredWidgetPartEntry, true);
		}
	}

	/**
	 * Returns a new list each call, left parts first, so callers can iterate without touching the
	 * stored lists.
	 */
	private Iterable<McWidgetPartEntry> getParts() {
		final MiList<McWidgetPartEntry> parts = McTypeSafe.createArrayList();
		parts.addAll(leftParts);
		parts.addAll(rightParts);
		return parts;
	}

	McWidgetPartEntry findPartByCoordinates(final Point point) {
		// Left parts are checked first and all start at the origin, so the first left part whose
		// size covers the point wins.
		for (final McWidgetPartEntry partEntry : leftParts) {
			final MiWidgetPart part = partEntry.getPart();
			final Point partSize = part.getSize();
			final Rectangle partRectangle = new Rectangle(0, 0, partSize.x, partSize.y);
			if (partRectangle.contains(point)) {
				return partEntry;
			}
		}
		// Follows the same right-to-left layout as drawRightParts, skipping invisible parts, so
		// hit areas match what is drawn.
		int x = getClientArea().x + getClientArea().width;
		final int y = getClientArea().y;
		for (final McWidgetPartEntry partEntry : rightParts) {
			final MiWidgetPart part = partEntry.getPart();
			if (part.isVisible()) {
				final Point partSize = part.getSize();
				x -= partSize.x;
				final Rectangle partRectangle = new Rectangle(x, y, partSize.x, partSize.y);
				if (partRectangle.contains(point)) {
					return partEntry;
				}
				x -= MARGIN_BETWEEN_PARTS;
			}
		}
		// Null means the point is over the text area or margins and not over any part.
		return null;
	}

	@Override
	void updateLeftMargin() {
		setLeftMargin(getInitLeftMargin());
	}

	@Override
	void updateRightMargin() {
		// Example: an initial margin of 3 and parts of widths 16 and 20 give 3 + 16 + 2 + 20 + 2 -
		// 2 = 41. Every right part is counted here, whether visible or not.
		int x = getInitRightMargin();
		for (final McWidgetPartEntry partEntry : rightParts) {
			x += partEntry.getPart().getSize().x;
			x += MARGIN_BETWEEN_PARTS;
		}
		if (!rightParts.isEmpty()) {
			x -= MARGIN_BETWEEN_PARTS; // compensating for last increase
		}
		setRightMargin(x);
	}

}
