/*
 * Paints the frames, borders, buttons and drop-down arrows of picker-style widgets onto a caller's
 * SWT graphics context, taking every color from the current theme of the style manager and turning
 * it into a Color through the resource manager. Public entry points pick a theme color set from
 * state flags such as closed, active, valid, pressed and mouse-over, then delegate to private
 * helpers that draw the rectangles, gradients and lines. drawButton always finishes by painting
 * the arrow, so the arrow sits on top of whatever background was chosen. The arrow uses one shared
 * renderer whose coordinates are set just before each paint.
 */
package com.zalralix.widgets.ui;

import com.zalralix.ui.resources.McResourceManager;
import com.zalralix.widgets.ui.theme.MiWidgetsTheme;
import com.zalralix.widgets.util.McStyleManager;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;

public final class McControlRenderer {

	private static final int BUTTON_LEFT_BORDER_WIDTH = 1;
	private static final int BUTTON_INNER_FRAME_WIDTH = 1;
	private static final int BUTTON_ARROW_MARGIN = 3;
	private static final int BUTTON_ARROW_WIDTH = 7;
	private static final int BUTTON_ARROW_HEIGHT = 4;
	/**
	 * Single shared instance, so its polygon coordinates are overwritten on every drawArrow call
	 * and must be set before each paint.
	 */
	private static final McPickerArrowRenderer arrowRenderer = new McPickerArrowRenderer();

	public static void drawWidgetBorder(final GC gc, final Point size, final boolean isActive, final boolean isClosed, final boolean isValid) {
		final MiWidgetsTheme currentTheme = McStyleManager.getInstance().getCurrentTheme();
		// Closed takes precedence: when isClosed is true the active and valid flags are ignored.
		if (isClosed) {
			drawBorderFrame(gc, size, currentTheme.getBorderClosedTop(), currentTheme.getBorderClosedBottom());
		} else {
			if (isActive) {
				if (isValid) {
					drawBorderFrame(gc, size, currentTheme.getBorderActiveTop(), currentTheme.getBorderActiveBottom());
				} else {
					drawBorderFrame(gc, size, currentTheme.getBorderInvalidActiveTop(), currentTheme.getBorderInvalidActiveBottom());
				}
			} else {
				if (isValid) {
					drawBorderFrame(gc, size, currentTheme.getBorderInactiveTop(), currentTheme.getBorderInactiveBottom());
				} else {
					drawBorderFrame(gc, size, currentTheme.getBorderInvalidInactiveTop(), currentTheme.getBorderInvalidInactiveBottom());
				}
			}
		}
	}

	private static void drawBorderFrame(
		final GC gc,
		final Point size,
		final RGB topColor,
		final RGB bottomColor) {
		// The whole outline is drawn in the bottom color first, then the top edge is overdrawn in
		// the top color from x=1 to size.x-2, leaving both top corners in the bottom color; e.g.
		// size 100x20 gives a rectangle to (99,19) and a top line from (1,0) to (98,0).
		gc.setForeground(McResourceManager.getInstance().getColor(bottomColor));
		gc.drawRectangle(0, 0, size.x - 1, size.y - 1);
		gc.setForeground(McResourceManager.getInstance().getColor(topColor));
		gc.drawLine(1, 0, size.x - 2, 0);
	}

	@Deprecated
	public static void drawShelfBorderFrame(final GC gc, final int x, final int y, final int width, final int height) {
		final MiWidgetsTheme currentTheme = McStyleManager.getInstance().getCurrentTheme();
		// Always uses the active border colors, whatever the widget's state.
		drawBorderFrame(gc, x, y, width, height, currentTheme.getBorderActiveTop(), currentTheme.getBorderActiveBottom());
	}

	private static void drawBorderFrame(
		final GC gc,
		final int x,
		final int y,
		final int width,
		final int height,
		final RGB topColor,
		final RGB bottomColor) {
		gc.setForeground(McResourceManager.getInstance().getColor(bottomColor));
		// drawRectangle covers width+1 by height+1 pixels here, because width and height are
		// passed without subtracting one; the top line then runs from x+1 to x+width-1.
		gc.drawRectangle(x, y, width, height);
		gc.setForeground(McResourceManager.getInstance().getColor(topColor));
		gc.drawLine(x + 1, y, x + width - 1, y);
	}

	public static void drawButton(
		final GC gc,
		final Rectangle bounds,
		final boolean isEnabled,
		final Color background,
		final MeButtonPressedState pressedState,
		final boolean isMouseOver,
		final boolean isValid) {
		// Uses the full button height as the icon line height, so the arrow is centred vertically
		// in the whole button.
		drawButton(gc, bounds, isEnabled, background, pressedState, isMouseOver, isValid, bounds.height);
	}

	public static void drawButton(
		final GC gc,
		final Rectangle bounds,
		final boolean isEnabled,
		final Color background,
		final MeButtonPressedState pressedState,
		final boolean isMouseOver,
		final boolean isValid,
		final int iconLineHeight) {
		final MiWidgetsTheme currentTheme = McStyleManager.getInstance().getCurrentTheme();
		// Any pressed state other than RELEASED draws pressed or fetching colors, and a valid
		// state other than these two gets only the left border. drawGradientButton returns at once
		// when isEnabled is true, so in that case only the left border and arrow appear.
		if (pressedState != MeButtonPressedState.RELEASED) {
			if (isValid) {
				if (pressedState == MeButtonPressedState.PRESSED) {
					drawGradientButton(gc, bounds, isEnabled,
						currentTheme.getButtonGradientUpperTopPressed(), currentTheme.getButtonGradientUpperBottomPressed(),
						currentTheme.getButtonGradientLowerTopPressed(), currentTheme.getButtonGradientLowerBottomPressed(),
						currentTheme.getButtonInnerFramePressedTop(), currentTheme.getButtonInnerFramePressedBottom());
				} else if (pressedState == MeButtonPressedState.FETCHING) {
					drawGradientButton(gc, bounds, isEnabled,
						currentTheme.getButtonGradientUpperTopFetching(), currentTheme.getButtonGradientUpperBottomFetching(),
						currentTheme.getButtonGradientLowerTopFetching(), currentTheme.getButtonGradientLowerBottomFetching(),
						currentTheme.getButtonInnerFramePressedTop(), currentTheme.getButtonInnerFramePressedBottom());
				}
				drawLeftButtonBorder(gc, bounds, currentTheme.getBorderPressedTop());
			} else {
				// Invalid pressed buttons pass the same color as top and bottom of each half, so
				// each half is a flat fill instead of a gradient.
				drawGradientButton(gc, bounds, isEnabled,
					currentTheme.getButtonInvalidPressedTop(), currentTheme.getButtonInvalidPressedTop(),
					currentTheme.getButtonInvalidPressedBottom(), currentTheme.getButtonInvalidPressedBottom(),
					currentTheme.getButtonInnerFrameInvalidPressedTop(), currentTheme.getButtonInnerFrameInvalidPressedBottom());
				drawLeftButtonBorder(gc, bounds, currentTheme.getBorderInvalidPressedTop());
			}
		} else {
			if (isMouseOver) {
				if (isValid) {
					// A hovered, valid, disabled button gets the normal gradient; an enabled one
					// gets the flat waiting background instead.
					if (!isEnabled) {
						drawGradientButton(gc, bounds, isEnabled,
							currentTheme.getButtonGradientUpperTop(), currentTheme.getButtonGradientUpperBottom(),
							currentTheme.getButtonGradientLowerTop(), currentTheme.getButtonGradientLowerBottom(),
							currentTheme.getButtonInnerFrameMouseOver(), currentTheme.getButtonInnerFrameMouseOver());
						drawLeftButtonBorder(gc, bounds, currentTheme.getBorderActiveTop());
					} else {
						drawWaitingStateButtonBackground(gc, bounds, McResourceManager.getInstance().getColor(currentTheme.getWaitingBackground()));
						drawLeftButtonBorder(gc, bounds, currentTheme.getWaitingBackground());

					}
				} else {
					drawGradientButton(gc, bounds, isEnabled,
						currentTheme.getButtonInvalidTop(), currentTheme.getButtonInvalidTop(),
						currentTheme.getButtonInvalidBottom(), currentTheme.getButtonInvalidBottom(),
						currentTheme.getButtonInnerFrameMouseOver(), currentTheme.getButtonInnerFrameMouseOver());
					drawLeftButtonBorder(gc, bounds, currentTheme.getBorderInvalidActiveTop());
				}
			} else {
				// Released and not hovered: only the caller's background is filled, with no frame
				// and no left border.
				gc.setBackground(background);
				gc.fillRectangle(bounds);
			}
		}
		drawArrow(gc, bounds, isEnabled, iconLineHeight);
	}

	private static void drawArrow(final GC gc, final Rectangle bounds, final boolean isEnabled, final int iconLineHeight) {
		// Centres the 7x4 arrow with a one-pixel shift right and up; e.g. bounds (0,0,16,20) with
		// iconLineHeight 20 gives x = (16-7)/2+1 = 5 and y = (20-4)/2-1 = 7.
		arrowRenderer.setLocation(
			bounds.x + ((bounds.width - BUTTON_ARROW_WIDTH) / 2) + 1,
			bounds.y + ((iconLineHeight - BUTTON_ARROW_HEIGHT) / 2) - 1);
		arrowRenderer.paint(gc, resolveArrowColor(isEnabled));
	}

	/**
	 * Receives drawButton's isEnabled flag: true selects the theme's closed arrow color, false the
	 * open arrow color.
	 */
	private static Color resolveArrowColor(final boolean isWaiting) {
		if (isWaiting) {
			return McResourceManager.getInstance().getColor(McStyleManager.getInstance().getCurrentTheme().getButtonArrowClosed());
		} else {
			return McResourceManager.getInstance().getColor(McStyleManager.getInstance().getCurrentTheme().getButtonArrowOpen());
		}
	}

	private static void drawWaitingStateButtonBackground(final GC gc, final Rectangle bounds, final Color color) {
		final int buttonWidth = bounds.width;
		// Odd heights put the extra pixel in the lower half; e.g. height 21 gives upper 10 and
		// lower 11.
		final int upperHeight = bounds.height / 2;
		final int lowerHeight = bounds.height - upperHeight;

		// top part
		gc.setLineWidth(1);
		gc.setForeground(color);
		gc.drawRectangle(bounds.x, bounds.y,
			buttonWidth - 1, upperHeight - 1);

		// bottom part
		gc.setForeground(color);
		gc.drawRectangle(bounds.x, bounds.y + upperHeight,
			buttonWidth - 1, lowerHeight - 1);

		// The outlines and this fill all use the same color, and the fill spans the interior from
		// y+1 to the last row, so the result is one solid block of that color.
		gc.setBackground(color);
		gc.fillRectangle(bounds.x + 1, bounds.y + 1,
			buttonWidth - 2, bounds.height - 1);
	}

	private static void drawGradientButton(
		final GC gc,
		final Rectangle bounds,
		final boolean isClosed,
		final RGB upperTop,
		final RGB upperBottom,
		final RGB lowerTop,
		final RGB lowerBottom,
		final RGB frameTop,
		final RGB frameBottom) {
		// Nothing at all is drawn when this flag is true; callers pass isEnabled here.
		if (isClosed) {
			return;
		}
		// top part

		gc.setLineWidth(1);
		// Frames are drawn first and then partly covered by the gradients; e.g. x=0 and width 16
		// put the frame over columns 1 to 15 and the gradients over columns 2 to 14, just inside
		// it.
		gc.setForeground(McResourceManager.getInstance().getColor(frameTop));
		gc.drawRectangle(
			bounds.x + BUTTON_LEFT_BORDER_WIDTH,
			bounds.y,
			bounds.width - BUTTON_LEFT_BORDER_WIDTH - BUTTON_INNER_FRAME_WIDTH,
			(bounds.height / 2));

		// bottom part
		gc.setForeground(McResourceManager.getInstance().getColor(frameBottom));
		// The lower half starts at y + height/2, so it shares a row with the bottom edge of the
		// upper frame; ((h/2)-1)+1 reduces to h/2.
		gc.drawRectangle(
			bounds.x + BUTTON_LEFT_BORDER_WIDTH,
			bounds.y + ((bounds.height / 2) + BUTTON_INNER_FRAME_WIDTH) - 1,
			bounds.width - BUTTON_LEFT_BORDER_WIDTH - BUTTON_INNER_FRAME_WIDTH,
			((bounds.height / 2) - BUTTON_INNER_FRAME_WIDTH) + BUTTON_INNER_FRAME_WIDTH);

		// top part

		gc.setForeground(McResourceManager.getInstance().getColor(upperTop));
		gc.setBackground(McResourceManager.getInstance().getColor(upperBottom));
		// The upper gradient is one row taller than half the height, so it overlaps the lower
		// half's first row; the lower gradient is filled afterwards and wins there.
		gc.fillGradientRectangle(
			bounds.x + BUTTON_LEFT_BORDER_WIDTH + BUTTON_INNER_FRAME_WIDTH,
			bounds.y + BUTTON_INNER_FRAME_WIDTH,
			bounds.width - BUTTON_LEFT_BORDER_WIDTH - BUTTON_INNER_FRAME_WIDTH - 1,
			(bounds.height / 2) + BUTTON_INNER_FRAME_WIDTH,
			true);

		// bottom part
		gc.setForeground(McResourceManager.getInstance().getColor(lowerTop));
		gc.setBackground(McResourceManager.getInstance().getColor(lowerBottom));
		gc.fillGradientRectangle(
			bounds.x + BUTTON_LEFT_BORDER_WIDTH + BUTTON_INNER_FRAME_WIDTH,
			bounds.y + ((bounds.height / 2) + BUTTON_INNER_FRAME_WIDTH) - 1,
			bounds.width - BUTTON_LEFT_BORDER_WIDTH - BUTTON_INNER_FRAME_WIDTH - 1,
			((bounds.height / 2) - BUTTON_INNER_FRAME_WIDTH) + BUTTON_INNER_FRAME_WIDTH,
			true);
	}

	private static void drawLeftButtonBorder(final GC gc, final Rectangle bounds, final RGB color) {
		// Line width stays set on the GC after this call.
		gc.setLineWidth(BUTTON_LEFT_BORDER_WIDTH);
		gc.setForeground(McResourceManager.getInstance().getColor(color));
		gc.drawLine(bounds.x, bounds.y, bounds.x, bounds.y + bounds.height - 1);
	}

	public static void drawButtonFrame(
		final GC gc,
		final Rectangle buttonBounds,
		final boolean isClosed,
		final boolean mouseOver,
		final boolean pressed,
		final boolean valid) {
		final MiWidgetsTheme currentTheme = McStyleManager.getInstance().getCurrentTheme();
		// Nothing is drawn for closed buttons or buttons that are neither pressed nor hovered;
		// when both flags are set the pressed colors win.
		if (!isClosed && (pressed || mouseOver)) {
			if (pressed) {
				if (valid) {
					gc.setForeground(McResourceManager.getInstance().getColor(currentTheme.getBorderPressedTop()));
				} else {
					gc.setForeground(McResourceManager.getInstance().getColor(currentTheme.getBorderInvalidPressedTop()));
				}
			} else if (mouseOver) {
				if (valid) {
					gc.setForeground(McResourceManager.getInstance().getColor(currentTheme.getBorderActiveTop()));
				} else {
					gc.setForeground(McResourceManager.getInstance().getColor(currentTheme.getBorderInvalidActiveTop()));
				}
			}
			// Covers one row above the bounds through the row at y+height and columns x to
			// x+width, because drawRectangle spans width+1 by height+1 pixels.
			gc.drawRectangle(
				buttonBounds.x,
				buttonBounds.y - 1,
				buttonBounds.width,
				buttonBounds.height + 1);
		}
	}

	public static int getButtonWidth() {
		return 16;
	}

	private static final class McPickerArrowRenderer {

		private final int[] polygon = new int[6];

		/**
		 * Builds a downward-pointing triangle: two top corners 7 pixels apart and an apex 4 pixels
		 * below, 3 pixels right of the left corner; from (5,7) this gives (5,7), (12,7) and
		 * (8,11).
		 */
		private void setLocation(final int x, final int y) {
			polygon[0] = x;
			polygon[1] = y;
			polygon[2] = x + BUTTON_ARROW_WIDTH;
			polygon[3] = y;
			polygon[4] = x + BUTTON_ARROW_MARGIN;
			polygon[5] = y + BUTTON_ARROW_HEIGHT;
		}

		private void paint(final GC gc, final Color color) {
			gc.setBackground(color);
			gc.fillPolygon(polygon);
		}

	}
}
