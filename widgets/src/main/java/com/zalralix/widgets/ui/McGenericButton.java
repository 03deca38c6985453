package com.zalralix.widgets.ui;

import com.zalralix.ui.resources.McResourceManager;
import com.zalralix.ui.shapes.MiShapeRenderer;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiMap;
import com.zalralix.widgets.MiTextualWidget;
import com.zalralix.widgets.events.MiWidgetDisposedListener;
import com.zalralix.widgets.ui.theme.MiWidgetsTheme;
import com.zalralix.widgets.util.McStyleManager;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.TypedListener;

/**
 * A Canvas that behaves like a pushbutton. The background, border and image are all determined
 * by the enabled status of this button and its hover status. The image generally has transparent pixels signifying which
 * pixels from the background should be used.
 * 
 * 
 */
public final class McGenericButton extends Canvas implements MiTextualWidget {
	/**
	 * Paint picks one of these per repaint, with Pushed over Hovered over Disabled over Normal, so
	 * each should have a style set before the button is first painted.
	 */
	public enum State {
		Normal,
		Disabled,
		Pushed,
		Hovered
	}

	/**
	 * The background gradient colors of a button. The upper half and the lower half of the button
	 * are each painted with their own vertical gradient.
	 */
	public static class McGenericButtonGradientSet {
		private final Color upperTop;
		private final Color lowerTop;
		private final Color upperBottom;
		private final Color lowerBottom;

		/**
		 * Standard constructor, specifying all needed colors
		 * @param upperTop The color at the top of the upper half of the button
		 * @param upperBottom The color at the bottom of the upper half of the button
		 * @param lowerTop The color at the top of the lower half of the button
		 * @param lowerBottom The color at the bottom of the lower half of the button
		 */
		public McGenericButtonGradientSet(final Color upperTop, final Color upperBottom, final Color lowerTop, final Color lowerBottom) {
			this.upperTop = upperTop;
			this.lowerTop = lowerTop;
			this.upperBottom = upperBottom;
			this.lowerBottom = lowerBottom;
		}

		/**
		 * Simplified constructor that creates a gradient for the button from only two colors.
		 * The color where the upper and lower halves meet is the average of the two colors.
		 * @param top The color at the top of the button
		 * @param bottom The color at the bottom of the button
		 */
		public McGenericButtonGradientSet(final Color top, final Color bottom) {
			this.upperTop = top;
			// The seam color is the per-channel integer average, rounded down: top (200,100,0) and
			// bottom (101,50,255) give (150,75,127).
			this.upperBottom = new Color(top.getDevice(), (top.getRed() + bottom.getRed()) / 2, (top.getGreen() + bottom.getGreen()) / 2, (top.getBlue() + bottom.getBlue()) / 2);
			// Both halves share the same seam color, so the two gradients join without a visible
			// step.
			this.lowerTop = this.upperBottom;
			this.lowerBottom = bottom;
		}

		public Color getUpperTop() {
			return this.upperTop;
		}

		public Color getLowerTop() {
			return this.lowerTop;
		}

		public Color getUpperBottom() {
			return this.upperBottom;
		}

		public Color getLowerBottom() {
			return this.lowerBottom;
		}

	}

	private class McGenericButtonMouseTrackListener extends MouseTrackAdapter {
		@Override
		public void mouseEnter(final MouseEvent e) {
			// Hover state is tracked when enabled, or when disabled but not waiting; a disabled
			// button that is not waiting can still paint its Hovered style.
			if (McGenericButton.this.enabled || !McGenericButton.this.isWaiting()) {
				McGenericButton.this.isMouseOver = true;
				McGenericButton.this.redraw();
			}
		}

		@Override
		public void mouseExit(final MouseEvent e) {
			if (McGenericButton.this.enabled || !McGenericButton.this.isWaiting()) {
				McGenericButton.this.isMouseOver = false;
				McGenericButton.this.redraw();
			}
		}
	}

	private class McGenericButtonMouseClickListener extends MouseAdapter {
		@Override
		public void mouseDown(final MouseEvent e) {
			if (McGenericButton.this.enabled) {
				// Only the first press of a multi-click counts, so a double-click fires one
				// Selection, not two.
				if (e.count < 2) {
					McGenericButton.this.isPressed = true;
					final Event evt = new Event();
					// Selection fires on mouse down, not on release, and before the pushed state
					// is painted.
					McGenericButton.this.notifyListeners(SWT.Selection, evt);
					McGenericButton.this.redraw();
				}
			}
		}

		@Override
		public void mouseUp(final MouseEvent e) {
			// The second release of a double-click has count 2 and is ignored; the first release
			// has already cleared the pressed state.
			if (McGenericButton.this.enabled && (e.count < 2)) {
				McGenericButton.this.isPressed = false;
				McGenericButton.this.redraw();
			}
		}
	}

	private final McGenericButtonMouseClickListener mouseClickListener = new McGenericButtonMouseClickListener();
	private final McGenericButtonMouseTrackListener mouseTrackListener = new McGenericButtonMouseTrackListener();

	/**
	 * One style per State; a later setStyle for the same State replaces the earlier one.
	 */
	private final MiMap<State, McGenericButtonSingleStyle> stateStyles = McTypeSafe.createHashMap();

	private boolean border;
	private boolean enabled;
	private boolean isMouseOver;
	private boolean isWaiting;

	private boolean isPressed;

	/**
	 * Method to create the most basic image button. This button uses the default
	 * look and feel color settings for button frames and no background gradient.
	 * @param parent The parent component
	 * @param image The image to be used for the button (although within the button, this image will have transparent pixels
	 * @param border Whether or not there is a border around this button
	 * @return The created button
	 */
	public static McGenericButton createImageButton(final Composite parent, final Image image, final boolean border) {
		final MiWidgetsTheme currentTheme = McStyleManager.getInstance().getCurrentTheme();
		final McGenericButton button = new McGenericButton(parent);
		final McResourceManager resManager = McResourceManager.getInstance();

		button.setStyle(State.Normal, new McGenericButtonSingleStyle.Builder().setImage(image).build());

		button.setStyle(State.Pushed, new McGenericButtonSingleStyle.Builder()
			.setBorderInnerColor(resManager.getColor(currentTheme.getButtonInnerFramePressedTop()))
			.setBorderOuterColor(resManager.getColor(currentTheme.getBorderPressedTop()))
			.setImage(image)
			.build());

		button.setStyle(State.Hovered, new McGenericButtonSingleStyle.Builder()
			.setBorderInnerColor(resManager.getColor(currentTheme.getButtonInnerFrameMouseOver()))
			.setBorderOuterColor(resManager.getColor(currentTheme.getBorderActiveTop()))
			.setImage(image)
			.build());

		// Each factory call creates a new greyed copy of the image, which the button must free on
		// dispose.
		final Image disabledImage = new Image(parent.getDisplay(), image, SWT.IMAGE_DISABLE);
		button.setStyle(State.Disabled, new McGenericButtonSingleStyle.Builder()
			.setBorderInnerColor(resManager.getColor(currentTheme.getBorderInactiveBottom()))
			.setBorderOuterColor(resManager.getColor(currentTheme.getBorderInactiveBottom()))
			.setImage(disabledImage)
			.build());

		button.border = border;

		// The disabled image is owned by the button
		button.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(final DisposeEvent e) {
				disabledImage.dispose();
			}
		});

		return button;
	}

	/**
	 * Method to create a basic image button. The button uses the default look and feel color
	 * settings for button frames and a theme gradient for its background when pushed or hovered.
	 * The image is centered within the button.
	 * @param parent The parent component
	 * @param image The image to be used for the button (although within the button, this image will have transparent pixels
	 * @param border Whether or not there is a border around this button
	 * @return The created button
	 */
	public static McGenericButton createGradientImageButton(final Composite parent, final Image image, final boolean border) {
		final MiWidgetsTheme currentTheme = McStyleManager.getInstance().getCurrentTheme();
		final McResourceManager resManager = McResourceManager.getInstance();
		final McGenericButton button = new McGenericButton(parent);
		button.setStyle(State.Normal, new McGenericButtonSingleStyle.Builder()
			.setImage(image)
			.build());
		button.setStyle(State.Pushed, new McGenericButtonSingleStyle.Builder()
			.setBorderInnerColor(resManager.getColor(currentTheme.getButtonInnerFramePressedTop()))
			.setBorderOuterColor(resManager.getColor(currentTheme.getBorderPressedTop()))
			.setGradient(getPushedGradient(currentTheme, resManager))
			.setImage(image)
			.build());

		button.setStyle(State.Hovered, new McGenericButtonSingleStyle.Builder()
			.setBorderInnerColor(resManager.getColor(currentTheme.getButtonInnerFrameMouseOver()))
			.setBorderOuterColor(resManager.getColor(currentTheme.getBorderActiveTop()))
			.setGradient(getHoveredGradient(currentTheme, resManager))
			.setImage(image)
			.build());

		// The greyed image is owned by the button and freed when it is disposed.
		final Image disabledImage = new Image(parent.getDisplay(), image, SWT.IMAGE_DISABLE);
		button.setStyle(State.Disabled, new McGenericButtonSingleStyle.Builder().setImage(disabledImage).build());
		button.border = border;
		button.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(final DisposeEvent e) {
				disabledImage.dispose();
			}
		});

		return button;
	}

	/**
	 * Looked up once when the class loads and shared by every shaped button.
	 */
	private final static Color SPAPE_NORMAL = McResourceManager.getInstance().getColor(80, 84, 86);
	private final static Color SHAPE_DISABLED = McResourceManager.getInstance().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW);

	/**
	 * Method to create a basic shaped button. The button uses the default look and feel color
	 * settings for button frames and a theme gradient for its background when pushed or hovered.
	 * @param parent The parent component
	 * @param shape The shape to be painted in the center of the button
	 * @param border Whether or not there is a border around this button
	 * @param transparent Whether the background of the button should be transparent or not (and take the color of the parent)
	 * @return The created button
	 */
	public static McGenericButton createGradientShapedButton(final Composite parent, final MiShapeRenderer shape, final boolean border, final boolean transparent) {
		final MiWidgetsTheme currentTheme = McStyleManager.getInstance().getCurrentTheme();
		final McResourceManager resManager = McResourceManager.getInstance();
		// The transparent flag only takes effect on macOS; other platforms ignore it.
		final McGenericButton button = new McGenericButton(parent, transparent);
		button.setStyle(State.Normal, new McGenericButtonSingleStyle.Builder()
			.setShape(shape)
			.setShapeColor(SPAPE_NORMAL)
			.build());
		button.setStyle(State.Pushed, new McGenericButtonSingleStyle.Builder()
			.setBorderInnerColor(resManager.getColor(currentTheme.getButtonInnerFramePressedTop()))
			.setBorderOuterColor(resManager.getColor(currentTheme.getBorderPressedTop()))
			.setGradient(getPushedGradient(currentTheme, resManager))
			.setShape(shape)
			.setShapeColor(SPAPE_NORMAL)
			.build());

		button.setStyle(State.Hovered, new McGenericButtonSingleStyle.Builder()
			.setBorderInnerColor(resManager.getColor(currentTheme.getButtonInnerFrameMouseOver()))
			.setBorderOuterColor(resManager.getColor(currentTheme.getBorderActiveTop()))
			.setGradient(getHoveredGradient(currentTheme, resManager))
			.setShape(shape)
			.setShapeColor(SPAPE_NORMAL)
			.build());

		button.setStyle(State.Disabled, new McGenericButtonSingleStyle.Builder()
			.setShape(shape)
			.setShapeColor(SHAPE_DISABLED)
			.build());

		button.border = border;
		return button;
	}

	private static McGenericButtonGradientSet getPushedGradient(final MiWidgetsTheme currentTheme, final McResourceManager resManager) {
		return new McGenericButtonGradientSet(
			resManager.getColor(currentTheme.getButtonGradientUpperTopPressed()),
			resManager.getColor(currentTheme.getButtonGradientUpperBottomPressed()),
			resManager.getColor(currentTheme.getButtonGradientLowerTopPressed()),
			resManager.getColor(currentTheme.getButtonGradientLowerBottomPressed()));
	}

	private static McGenericButtonGradientSet getHoveredGradient(final MiWidgetsTheme currentTheme, final McResourceManager resManager) {
		return new McGenericButtonGradientSet(
			resManager.getColor(currentTheme.getButtonGradientUpperTop()),
			resManager.getColor(currentTheme.getButtonGradientUpperBottom()),
			resManager.getColor(currentTheme.getButtonGradientLowerTop()),
			resManager.getColor(currentTheme.getButtonGradientLowerBottom()));
	}

	private McGenericButton(final Composite parent) {
		this(parent, false);
	}

	private McGenericButton(final Composite parent, final boolean transparent) {
		super(parent, SWT.NO_FOCUS);
		if (transparent && Platform.getOS().equals(Platform.OS_MACOSX)) {
			this.setBackgroundImage(McStyleManager.getInstance().getTransparentImage());
		}
		enabled = true;
		border = false;
		final FillLayout layout = new FillLayout();

		// computeSize echoes its hints, so this sets the size from SWT.DEFAULT; the real size
		// comes from the parent's layout.
		this.setSize(computeSize(SWT.DEFAULT, SWT.DEFAULT));
		this.setLayout(layout);
		this.addMouseTrackListener(mouseTrackListener);
		this.addMouseListener(mouseClickListener);
		this.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(final PaintEvent e) {
				// Pushed or hovered overrides Disabled, so the order of these checks decides which
				// style is painted.
				State state = State.Normal;
				if (!enabled) {
					state = State.Disabled;
				}
				if (isPressed) {
					state = State.Pushed;
				} else if (isMouseOver) {
					state = State.Hovered;
				}
				final McGenericButtonSingleStyle style = getStyle(state);

				final Rectangle bounds = McGenericButton.this.getClientArea();
				if (style.getGradient().isDefined()) {
					// The upper half gets the rounded-down half and the lower half the rest:
					// height 25 gives 12 and 13.
					final int upperHeight = bounds.height / 2;
					e.gc.setForeground(style.getGradient().get().getUpperTop());
					e.gc.setBackground(style.getGradient().get().getUpperBottom());
					e.gc.fillGradientRectangle(bounds.x, bounds.y, bounds.width, upperHeight, true);

					e.gc.setForeground(style.getGradient().get().getLowerTop());
					e.gc.setBackground(style.getGradient().get().getLowerBottom());
					e.gc.fillGradientRectangle(bounds.x, bounds.y + upperHeight, bounds.width, bounds.height - upperHeight, true);
				}

				final MiOpt<Image> buttonImage = style.getImage();
				if (buttonImage.isDefined()) {
					final Rectangle rect = buttonImage.get().getBounds();
					// Centers the image; with width 30 and image 16, x is 7. An image larger than
					// the button gets a negative offset and is clipped equally on both sides.
					final int x = (bounds.width - rect.width) / 2;
					final int y = (bounds.height - rect.height) / 2;
					e.gc.drawImage(buttonImage.get(), rect.x, rect.y, rect.width, rect.height, bounds.x + x, bounds.y + y, rect.width, rect.height);
				}

				final MiOpt<MiShapeRenderer> buttonShape = style.getButtonShape();
				if (buttonShape.isDefined()) {
					final Point rect = buttonShape.get().getSize();
					final int x = (bounds.width - rect.x) / 2;
					final int y = (bounds.height - rect.y) / 2;
					// A style with a shape must also have a shape color, because get() is called
					// on it here.
					buttonShape.get().paint(e.gc, x, y, style.getColor().get());
				}

				// Borders are drawn last so they sit on top of the gradient, image and shape.
				if (border) {

					e.gc.setLineWidth(1);

					final MiOpt<Color> borderOuterColor = style.getBorderOuterColor();
					if (borderOuterColor.isDefined()) {
						e.gc.setForeground(borderOuterColor.get());
						// Width and height are reduced by 1 so the 1-pixel line stays inside the
						// client area: on a 20-pixel button it covers columns 0 to 19.
						e.gc.drawRectangle(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);
					}

					final MiOpt<Color> borderInnerColor = style.getBorderInnerColor();
					if (borderInnerColor.isDefined()) {
						e.gc.setForeground(borderInnerColor.get());
						// The inner frame is inset one pixel inside the outer one: on a 20-pixel
						// button it covers columns 1 to 18.
						e.gc.drawRectangle(bounds.x + 1, bounds.y + 1, bounds.width - 3, bounds.height - 3);
					}
				}
			}
		});

		// Make sure we remove listeners for mouse effects when the component is disposed
		this.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(final DisposeEvent e) {
				McGenericButton.this.removeMouseTrackListener(mouseTrackListener);
				McGenericButton.this.removeMouseListener(mouseClickListener);
			}
		});
		// Gradient heights and centering depend on the size, so a resize needs a full repaint.
		this.addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(final ControlEvent e) {
				McGenericButton.this.redraw();
			}
		});
	}

	/**
	 * Returns the hints unchanged, so the button has no natural size and relies on the hints or
	 * the layout it is placed in.
	 */
	@Override
	public Point computeSize(final int wHint, final int hHint) {
		return new Point(wHint, hHint);
	}

	@Override
	public void setEnabled(final boolean enabled) {
		// The button keeps its own flag, which both painting and isEnabled read.
		super.setEnabled(enabled);
		this.enabled = enabled;
		this.redraw();
	}

	@Override
	public boolean isEnabled() {
		return enabled;
	}

	public boolean isMouseOver() {
		return isMouseOver;
	}

	public boolean isWaiting() {
		return isWaiting;
	}

	/**
	 * Only read by the mouse track listener; does not trigger a repaint.
	 */
	public void setWaiting(final boolean waiting) {
		isWaiting = waiting;
	}

	public boolean isPressed() {
		return isPressed;
	}

	/**
	 * Lets same-package code show the pushed state without a mouse press and without firing
	 * Selection.
	 */
	void setPressed(final boolean pressed) {
		isPressed = pressed;
		redraw();
	}

	@Override
	public int getBaseline() {
		return 0;
	}

	@Override
	public Control getComponent() {
		return this;
	}

	@Override
	public int getNonTextHeight() {
		return 0;
	}

	@Override
	public int getNonTextWidth() {
		return 0;
	}

	@Override
	public String getText() {
		return "";
	}

	/**
	 * The generic button does not support disposal notifications outside of dispose itself
	 */
	@Override
	public void addWidgetDisposedListener(final MiWidgetDisposedListener listener) {
		//NOOP
	}

	public void setStyle(final State state, final McGenericButtonSingleStyle style) {
		stateStyles.put(state, style);
	}

	public McGenericButtonSingleStyle getStyle(final State state) {
		return stateStyles.getTS(state);
	}

	/**
	 * helper method for simpler and typesafe button listenening
	 * @param lsnr
	 */
	public void addSelectionListener(final SelectionListener lsnr) {
		// checkWidget throws if the widget is disposed or called from a non-UI thread; a null
		// listener raises an SWT null-argument error.
		checkWidget();
		if (lsnr == null) {
			SWT.error(SWT.ERROR_NULL_ARGUMENT);
		}
		// Wrapping in a TypedListener makes the notifyListeners(SWT.Selection) call in mouseDown
		// reach widgetSelected.
		final TypedListener typedListener = new TypedListener(lsnr);
		addListener(SWT.Selection, typedListener);
	}

	/**
	 * helper method for simpler and typesafe removal of button listenening
	 * @param lsnr
	 */
	public void removeSelectionListener(final SelectionListener lsnr) {
		checkWidget();
		if (lsnr == null) {
			SWT.error(SWT.ERROR_NULL_ARGUMENT);
		}
		// SWT removes the TypedListener that wraps this listener.
		removeListener(SWT.Selection, lsnr);
	}

}
