/*
 * Shows a clickable link as up to three children of one composite: an icon label, a one-space
 * spacer label and a text label, placed in a single row by the inner McLinkLabelLayout using the
 * McLinkLabelData of each child. The widget listens to its MiLinkWidgetModel, and both changed and
 * setModel go through updateWidgetStyle, which decides which children are shown, the row
 * alignment, the side the icon sits on, the shared colours and the icon image. Enter on the text
 * label, or a left-button release on the icon or spacer, calls activate, which reaches the model
 * only while the link is enabled. Focus on the text label turns the model's link context on and
 * off and drives the focus frame painted by handleEvent. Disposal of the text label tears the
 * widget down: it notifies disposal listeners, frees the greyed icon copy and detaches from the
 * model.
 */
package com.zalralix.widgets.ui.link;

import com.zalralix.ui.resources.MiIcon;
import com.zalralix.ui.style.MeTextJustification;
import com.zalralix.ui.style.MiWidgetStyle;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McAssert;
import com.zalralix.util.listener.McAbstractChangeId;
import com.zalralix.util.listener.MiChange;
import com.zalralix.util.listener.MiListener;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.widgets.MiTextualWidget;
import com.zalralix.widgets.events.MiWidgetDisposedListener;
import com.zalralix.widgets.models.MiBasicWidgetModel;
import com.zalralix.widgets.models.MiLinkWidgetModel;
import com.zalralix.widgets.ui.McTextWidget;
import com.zalralix.widgets.ui.MiShowHideDropDownListener;
import com.zalralix.widgets.util.McStyleManager;
import com.zalralix.widgets.util.MiCellEditor;

import java.util.Map;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Caret;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Listener;

/**
 * Registers itself as the SWT Listener for the text label's paint and focus events and as the
 * listener of the model.
 */
public final class McLinkLabelWidget extends Composite implements Listener, MiTextualWidget,
	MiListener, MiCellEditor<MiLinkWidgetModel> {

	/**
	 * Line width in pixels of the dotted focus frame drawn on win32.
	 */
	public static final int FOCUS_FRAME_WIDTH = 1;

	/**
	 * Create the control for a link widget only containing a link label,
	 * using the label style of the current theme.
	 *
	 * @param parent the parent composite
	 * @param model the link field model
	 * @return the link label widget
	 */
	public static McLinkLabelWidget createLinkLabelCardField(
		final Composite parent,
		final MiLinkWidgetModel model) {
		// Differs from createTableCellEditor only in taking the default style from the label style
		// of the current theme.
		MiWidgetStyle labelStyle = McStyleManager.getInstance().getTheme().getLabelStyle();
		return new McLinkLabelWidget(parent, model, labelStyle);
	}

	/**
	 * Create the control for a link widget used as an editor in a table cell.
	 *
	 * @param parent the parent composite
	 * @param model the link field model
	 * @param style the default widget style
	 * @return the link widget
	 */
	public static McLinkLabelWidget createTableCellEditor(
		final Composite parent,
		final MiLinkWidgetModel model, final MiWidgetStyle style) {
		return new McLinkLabelWidget(parent, model, style);
	}

	/**
	 * Not final because setModel can swap it; both the constructor and setModel assert it is not
	 * null.
	 */
	private MiLinkWidgetModel model;
	private final McLinkLabelLayout layout;
	private final McTextWidget<MiLinkWidgetModel> linkLabel;
	private final Label imageLabel;
	private final Label spacingLabel;

	/**
	 * Every registered listener is called once, in registration order, when the text label is
	 * disposed; a listener added twice is called twice.
	 */
	private final MiList<MiWidgetDisposedListener> disposedListeners = McTypeSafe.createArrayList();
	/**
	 * The greyed copy of the icon that this widget created and must dispose; none while no such
	 * copy exists.
	 */
	private MiOpt<Image> disabledImagePtr = McOpt.none();
	/**
	 * Shared cursor from the style manager, so it is set on the labels but never disposed here.
	 */
	private final Cursor linkCursor = McStyleManager.getInstance().getLinkCursor();
	/**
	 * Kept so setSelectionMode can remove the caret by passing null and later put the same caret
	 * back.
	 */
	private final Caret caret;
	/**
	 * Read by the selection listener: while false, any selection the user makes in the text is
	 * collapsed.
	 */
	private boolean selectionMode = false;

	/**
	 * The model must be set before the labels are built because they read its tooltip, and the
	 * labels must exist before listeners are installed and the style is applied.
	 */
	private McLinkLabelWidget(final Composite parent, final MiLinkWidgetModel model, final MiWidgetStyle defaultStyle) {
		super(parent, SWT.NONE);

		McAssert.assertNotNull(model, "Widget model cannot be null");
		this.model = model;
		model.addListener(this);

		layout = new McLinkLabelLayout();
		setLayout(layout);

		// Creation order makes the initial child order icon, spacer, text; updateImagePosition may
		// reorder them later.
		imageLabel = createImageLabel();
		spacingLabel = createSpacingLabel();

		linkLabel = createLinkLabel(defaultStyle);
		// Captured before setSelectionMode can replace the label's caret with null.
		caret = linkLabel.getCaret();

		installLabelListeners();
		hookLabel();
		installImageListeners();
		hookTheme();
		// With the field still false this removes the caret, so the text reads as a link rather
		// than as editable text.
		setSelectionMode(selectionMode);
		updateWidgetStyle(model.getWidgetStyle());
	}

	@Override
	public void handleEvent(final Event e) {
		// FocusIn is also routed here but falls through to the default branch and does nothing.
		switch (e.type) {
			case SWT.Paint:
				// The frame is painted only while the text label has focus and has text, so an
				// icon-only link shows no frame.
				if (linkLabel.isFocusControl() && !linkLabel.getText().isEmpty()) {
					drawFocusedRectangle(e);
				}
				break;
			case SWT.FocusOut:
				// Repainting after focus is lost makes the paint branch skip the frame, which
				// erases it.
				linkLabel.redraw();
				break;
			default:
				break;
		}
	}

	/**
	 * Frames each text line separately: for line i it takes the offset of its first character and
	 * of its last visible one, then asks the text label for their bounds. On win32 the frame is a
	 * dotted rectangle as wide as the whole label; elsewhere it is the platform focus rectangle
	 * around the text.
	 */
	private void drawFocusedRectangle(final Event e) {
		boolean osWin32 = "win32".equals(Platform.getOS());
		if (osWin32) {
			e.gc.setLineStyle(SWT.LINE_DOT);
			e.gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_LIST_FOREGROUND));
			e.gc.setLineWidth(FOCUS_FRAME_WIDTH);
		}
		for (int i = 0; i < linkLabel.getLineCount(); i++) {
			int start = linkLabel.getOffsetAtLine(i);
			// The end offset is inclusive, hence the minus one; a line "abc" starting at offset 10
			// gives start 10 and end 12.
			int end = start + linkLabel.getLine(i).length() - 1; // get Visible length
			if (end < start) {
				continue; // an empty line has no visible text to frame
			}
			Rectangle lineBounds = linkLabel.getTextBounds(start, end);
			if (osWin32) {
				Math.min(lineBounds.width, linkLabel.getBounds().width - 1);
				// One pixel is taken off the width and height so the one-pixel line stays inside
				// the label bounds.
				e.gc.drawRectangle(0, lineBounds.y, linkLabel.getBounds().width - 1, lineBounds.height - 1);
			} else {
				int frameWidth = Math.min(lineBounds.width, linkLabel.getBounds().width);
				// The frame starts 3 px left of and 5 px above the line and is 8 px wider and 10
				// px taller; bounds y=2, width 40, height 15 in a 100 px label give drawFocus(-3,
				// -3, 48, 25).
				e.gc.drawFocus(-3, lineBounds.y - 5, frameWidth + 8, lineBounds.height + 10);
			}
		}
	}

	private void hookTheme() {
		updateWidgetStyle(model.getWidgetStyle());
	}

	/**
	 * The matching dispose listener unregisters this widget from the label so no paint or focus
	 * events are delivered to it after disposal.
	 */
	private void hookLabel() {
		linkLabel.addListener(SWT.Paint, this);
		linkLabel.addListener(SWT.FocusIn, this);
		linkLabel.addListener(SWT.FocusOut, this);

		linkLabel.addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(final DisposeEvent e) {
				linkLabel.removeListener(SWT.Paint, McLinkLabelWidget.this);
				linkLabel.removeListener(SWT.FocusIn, McLinkLabelWidget.this);
				linkLabel.removeListener(SWT.FocusOut, McLinkLabelWidget.this);
			}
		});
	}

	/**
	 * Marked as the base child, so the layout takes its height as the minimum row height and still
	 * places it, at zero size, when it is excluded.
	 */
	private McTextWidget<MiLinkWidgetModel> createLinkLabel(final MiWidgetStyle defaultStyle) {
		McTextWidget<MiLinkWidgetModel> label = McTextWidget.createLabel(this, model, defaultStyle);
		McLinkLabelData layoutData = new McLinkLabelData();
		layoutData.setBase(true);
		label.setLayoutData(layoutData);
		// Keeps focus from selecting the whole text, since selection is governed by selectionMode.
		label.setAutoSelectAll(false);
		label.setLeftMargin(1);// room for the focus rectangle
		label.setRightMargin(1);
		return label;
	}

	/**
	 * The tooltip is set from the model here and again in setModel; controlResized later copies
	 * the text label's tooltip over it.
	 */
	private Label createImageLabel() {
		final Label label = new Label(this, SWT.NONE);
		label.setCursor(linkCursor);
		label.setToolTipText(model.getTooltip().asString());
		McLinkLabelData imageLayoutData = new McLinkLabelData();
		label.setLayoutData(imageLayoutData);
		return label;
	}

	/**
	 * The single space is the gap between icon and text; updateWidgetStyle gives it the text
	 * label's font so the gap follows the text size.
	 */
	private Label createSpacingLabel() {
		final Label label = new Label(this, SWT.NONE);
		label.setCursor(linkCursor);
		label.setText(" ");
		McLinkLabelData imageLayoutData = new McLinkLabelData();
		label.setLayoutData(imageLayoutData);
		return label;
	}

	/**
	 * Decides which children take part in the layout: text only if it is not empty, icon only if
	 * the model has one, spacer only when both are shown. So text plus icon shows all three, text
	 * alone shows the text, an icon alone shows the icon, and neither shows nothing while the base
	 * text label is still placed at zero size.
	 */
	private void updateLinkStructure() {
		boolean withTextLabel;
		boolean withImage;
		McLinkLabelData textLabelLayoutData = (McLinkLabelData) linkLabel.getLayoutData();
		McLinkLabelData spacingLayoutData = (McLinkLabelData) spacingLabel.getLayoutData();
		McLinkLabelData imageLayoutData = (McLinkLabelData) imageLabel.getLayoutData();
		withTextLabel = !linkLabel.getText().isEmpty();
		withImage = model.getIcon().isDefined();
		if (withTextLabel) {
			textLabelLayoutData.setExclude(false);

			if (withImage) {
				imageLayoutData.setExclude(false);
				spacingLayoutData.setExclude(false);
			} else {
				imageLayoutData.setExclude(true);
				spacingLayoutData.setExclude(true);
			}
		} else {
			textLabelLayoutData.setExclude(true);
			spacingLayoutData.setExclude(true);
			if (withImage) {
				imageLayoutData.setExclude(false);
			} else {
				imageLayoutData.setExclude(true);
			}
		}

	}

	/**
	 * moveBelow(null) makes a child last in the child list and moveAbove(null) makes it first. For
	 * SWT.RIGHT the order becomes text, spacer, icon and the right-to-left layout places the icon
	 * at the far right; otherwise the order is icon, spacer, text, placed left to right.
	 */
	private void updateImagePosition() {
		if (model.getIconPosition() == SWT.RIGHT) {
			spacingLabel.moveBelow(null);
			imageLabel.moveBelow(null);
			layout.setLayoutType(SWT.RIGHT_TO_LEFT);
		} else {
			spacingLabel.moveAbove(null);
			imageLabel.moveAbove(null);
			layout.setLayoutType(SWT.LEFT_TO_RIGHT);
		}
	}

	/**
	 * Controls if the link text can be selected using the caret.
	 * Has no effect on the selection state while the link text is empty.
	 *
	 * @param selectionMode set to true for enabling selection of the link text,
	 *          false otherwise
	 */
	public void setSelectionMode(final boolean selectionMode) {
		if (!linkLabel.getText().isEmpty()) {
			this.selectionMode = selectionMode;
			if (selectionMode) {
				linkLabel.setSelection(linkLabel.getText().length(), 0);
				linkLabel.setCaret(caret);
			} else {
				// No selectionMode, display normally
				linkLabel.setSelection(0, 0);
				linkLabel.setCaret(null);
			}
		} else {
			linkLabel.setCaret(null);
		}
	}

	private void installLabelListeners() {
		installLabelFocusListener();
		installLabelKeyListener();
		installLabelDisposeListener();
		installLabelSelectionListener();
		installLabelTraverseListener();
		installLabelControlListener();
	}

	private void installImageListeners() {
		installImageMouseListener();
		installImageMouseTrackListener();
	}

	/**
	 * Over the icon and spacer the link cursor is set again on entry only while the link is
	 * enabled.
	 */
	private void installImageMouseTrackListener() {
		imageLabel.addMouseTrackListener(new MouseTrackAdapter() {
			@Override
			public void mouseEnter(final MouseEvent e) {
				if (model.isLinkEnabled()) {
					imageLabel.setCursor(linkCursor);
				}
			}
		});
		spacingLabel.addMouseTrackListener(new MouseTrackAdapter() {
			@Override
			public void mouseEnter(final MouseEvent e) {
				if (model.isLinkEnabled()) {
					spacingLabel.setCursor(linkCursor);
				}
			}
		});
	}

	/**
	 * Only the left button activates the link, but any button release moves focus to the text
	 * label so key handling and the focus frame apply there.
	 */
	private void installImageMouseListener() {
		imageLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(final MouseEvent e) {
				if (e.button == 1) {
					activate();
				}
				linkLabel.setFocus();
			}
		});
		spacingLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(final MouseEvent e) {
				if (e.button == 1) {
					activate();
				}
				linkLabel.setFocus();
			}
		});
	}

	/**
	 * Outside selection mode each selection is reset to offset 0, so the text of the link cannot
	 * be marked.
	 */
	private void installLabelSelectionListener() {
		linkLabel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				// Handle the selection
				if (!selectionMode) {
					linkLabel.setSelection(0, 0);
				}
			}
		});
	}

	/**
	 * Paired calls: focus gain enables the model's link context and redraws so the frame is
	 * painted; focus loss leaves selection mode and disables the context.
	 */
	private void installLabelFocusListener() {
		linkLabel.addFocusListener(new FocusListener() {

			@Override
			public void focusLost(final FocusEvent e) {
				setSelectionMode(false);
				model.disableLinkContext();
			}

			@Override
			public void focusGained(final FocusEvent e) {
				linkLabel.setSelection(0, 0);
				linkLabel.redraw();
				model.enableLinkContext();
			}
		});
	}

	/**
	 * Acts on key release; both Enter keys activate, and F2 toggles selection mode, which has no
	 * effect while the text is empty.
	 */
	private void installLabelKeyListener() {
		linkLabel.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(final KeyEvent e) {
				switch (e.keyCode) {
					case SWT.KEYPAD_CR:
					case SWT.CR:
						activate();
						break;

					case SWT.F2:
						setSelectionMode(!selectionMode);
						break;
					default:
						break;
				}
			}
		});
	}

	/**
	 * Tab and Shift+Tab are only reported to the model; the event itself is left unchanged.
	 */
	private void installLabelTraverseListener() {
		linkLabel.addTraverseListener(new TraverseListener() {
			@Override
			public void keyTraversed(final TraverseEvent e) {
				if (e.detail == SWT.TRAVERSE_TAB_NEXT) {
					model.tabPressed();
				} else if (e.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
					model.shiftTabPressed();
				}
			}
		});
	}

	/**
	 * Disposal of the text label is where this widget releases the greyed icon copy and stops
	 * listening to the model.
	 */
	private void installLabelDisposeListener() {
		linkLabel.addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(final DisposeEvent e) {
				notifyDisposeListeners();
				disposeDiabledImage();
				model.removeListener(McLinkLabelWidget.this);
			}
		});
	}

	/**
	 * Whenever the text label's component is resized, its current tooltip is copied to the icon
	 * and spacer so all parts show the same hint.
	 */
	private void installLabelControlListener() {
		linkLabel.getComponent().addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(final ControlEvent e) {
				imageLabel.setToolTipText(linkLabel.getComponent().getToolTipText());
				spacingLabel.setToolTipText(linkLabel.getComponent().getToolTipText());
			}
		});
	}

	@Override
	public void addWidgetDisposedListener(final MiWidgetDisposedListener listener) {
		disposedListeners.add(listener);
	}

	private void notifyDisposeListeners() {
		for (MiWidgetDisposedListener listener : disposedListeners) {
			listener.widgetDisposed();
		}
	}

	@Override
	public String getText() {
		return linkLabel.getText();
	}

	@Override
	public int getBaseline() {
		Point location = linkLabel.getLocation();
		int baseline;
		baseline = location.y + linkLabel.getBaseline();
		return baseline;
	}

	@Override
	public int getNonTextWidth() {
		if (model.getIcon().isDefined()) {
			return imageLabel.getSize().x + spacingLabel.getSize().x + linkLabel.getNonTextWidth();
		} else {
			return linkLabel.getNonTextWidth();
		}
	}

	@Override
	public int getNonTextHeight() {
		return linkLabel.getNonTextHeight();
	}

	@Override
	public Control getComponent() {
		return this;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("McLinkLabelWidget: ").append(super.toString());
		return sb.toString();
	}

	/**
	 * A model equal to the current one is ignored; otherwise the listener registration moves to
	 * the new model before the text label, tooltip and style are refreshed.
	 */
	@Override
	public void setModel(final MiLinkWidgetModel widgetModel) {
		McAssert.assertNotNull(widgetModel, "Widget model cannot be null");
		if (!widgetModel.equals(model)) {
			if (model != null) {
				model.removeListener(this);
			}
			model = widgetModel;
			model.addListener(this);
			linkLabel.setModel(model);
			imageLabel.setToolTipText(model.getTooltip().asString());

			updateWidgetStyle(model.getWidgetStyle());
		}
	}

	@Override
	public void changed(final Map<McAbstractChangeId<?>, MiChange> changes) {
		if (MiBasicWidgetModel.WAITING_STATE_CHANGED.isInMap(changes) ||
			MiBasicWidgetModel.CLOSED_STATE_CHANGED.isInMap(changes) ||
			MiBasicWidgetModel.WIDGET_STYLE_CHANGED.isInMap(changes) ||
			MiBasicWidgetModel.VALUE_CHANGED.isInMap(changes)) {
			updateWidgetStyle(model.getWidgetStyle());
		}
	}

	/**
	 * Structure, alignment and icon side are fixed before updateImage runs the final layout. The
	 * text label is styled first so its background can then be copied to the composite, icon and
	 * spacer, giving all parts one colour.
	 */
	private void updateWidgetStyle(final MiWidgetStyle style) {
		setBackground(getParent().getBackground());
		updateLinkStructure();
		updateLinkAlignment();
		updateImagePosition();
		linkLabel.updateWidgetStyle(style);
		Color background = linkLabel.getBackground();
		setBackground(background);
		imageLabel.setBackground(background);
		spacingLabel.setBackground(background);
		spacingLabel.setFont(linkLabel.getFont());
		updateImage();
	}

	/**
	 * In the disabled state the previous greyed copy is disposed before a new one is made, so at
	 * most one copy is held. Without an icon the image is cleared. The closing layout is needed
	 * because the image size changes the preferred row width.
	 */
	private void updateImage() {
		if (!imageLabel.isDisposed()) {
			MiOpt<MiIcon> iconPtr = model.getIcon();
			if (iconPtr.isDefined()) {
				MiIcon icon = iconPtr.get();
				Image image = icon.get();
				if (useDisabledImage()) {
					disposeDiabledImage();
					Image disabledImage = createDisabledImage(image);
					imageLabel.setImage(disabledImage);
				} else {
					imageLabel.setImage(image);
				}
			} else {
				imageLabel.setImage(null);
			}
			layout();
		}
	}

	private boolean useDisabledImage() {
		return !model.isLinkEnabled();
	}

	private Image createDisabledImage(final Image image) {
		// SWT.IMAGE_DISABLE builds a new image that this widget owns; the icon's own image is not
		// disposed here.
		Image disabledImage = new Image(getDisplay(), image, SWT.IMAGE_DISABLE);
		disabledImagePtr = McOpt.opt(disabledImage);
		return disabledImage;
	}

	private void disposeDiabledImage() {
		if (disabledImagePtr.isDefined()) {
			Image disabledImage = disabledImagePtr.get();
			if (!disabledImage.isDisposed()) {
				disabledImage.dispose();
			}
			disabledImagePtr = McOpt.none();
		}
	}

	/**
	 * The alignment is stored only when it changes, but layout runs every time.
	 */
	private void updateLinkAlignment() {
		// Align text align image left, right or center or
		// Align image left, right or center and have the text adapt, ie. text must have same horizontal alignment at image
		int newAlignment = getLinkHorizontalAlignment();

		if (layout.getHorizontalAlignement() != newAlignment) {
			layout.setHorizontalAlignement(newAlignment);
		}
		layout();
	}

	/**
	 * A justification in the widget style wins; without one the model's default text alignment is
	 * used. Either is converted to the SWT constant that getInitialHorizontalOffset reads.
	 */
	private int getLinkHorizontalAlignment() {
		int alignment;
		MiWidgetStyle widgetStyle = model.getWidgetStyle();
		if (widgetStyle.getJustify().isDefined()) {
			// Align text incl. image left, right or center
			MeTextJustification justification = widgetStyle.getJustify().get();
			alignment = justification.convertToSwtAlignment();
		} else {
			//  Align image left, right or center and have the text adapt,
			// ie. text must have same horizontal alignment at image
			MeTextJustification defaultTextAlignment = model.getDefaultTextAlignment();
			alignment = defaultTextAlignment.convertToSwtAlignment();
		}
		return alignment;
	}

	@Override
	public boolean setFocus() {
		return linkLabel.setFocus();
	}

	/**
	 * Places the children in one row: type picks the end the row is built from, and
	 * horizontalAlignement shifts the whole row within the available width.
	 */
	class McLinkLabelLayout extends Layout {

		private int type = SWT.LEFT_TO_RIGHT;
		private int horizontalAlignement = SWT.LEFT;

		@Override
		protected Point computeSize(final Composite composite, final int wHint, final int hHint, final boolean flushCache) {
			Point size = getPreferredSize(composite, flushCache);
			if (wHint != SWT.DEFAULT) {
				size.x = wHint;
			}
			if (hHint != SWT.DEFAULT) {
				size.y = hHint;
			}
			return size;
		}

		/**
		 * Returns the preferred size the controls layout will need
		 * based on the given layout data.
		 *
		 * @param composite
		 *          the parent composite
		 * @param flushCache
		 *          <code>true</code> if any cached information should be flushed
		 *
		 * @return the size necessary
		 */
		private Point getPreferredSize(final Composite composite, final boolean flushCache) {
			// Width is the sum of the widths of included children. Height is the largest of their
			// heights and the base child's height, which is measured even when excluded. Text
			// 80x18, spacer 4x18 and icon 16x16 give 100x18.
			int preferredWidth = 0; // sum of the widths
			int preferredHeight = 0; // height of the tallest control

			Control[] children = composite.getChildren();
			int count = 0;
			for (int i = 0; i < children.length; i++) {
				Control control = children[i];
				McLinkLabelData data = (McLinkLabelData) control.getLayoutData();
				if (null != data && !data.isExclude()) {
					// Included children are packed into the front of the array from getChildren,
					// and only the first count entries are used after the loop.
					children[count++] = children[i];
				}
				if (null != data && data.isBase()) {
					preferredHeight = computeSize(control, true).y; // the base control defines the minimum height
				}
			}

			for (int i = 0; i < count; i++) {
				Control child = children[i];
				Point childSize;
				childSize = computeSize(child, flushCache);

				preferredWidth += childSize.x;
				preferredHeight = Math.max(preferredHeight, childSize.y);
			}
			return new Point(preferredWidth, preferredHeight);
		}

		/**
		 * Without hints each child reports its natural size.
		 */
		Point computeSize(final Control control, final boolean flushCache) {
			int wHint = SWT.DEFAULT;
			int hHint = SWT.DEFAULT;

			return control.computeSize(wHint, hHint, flushCache);
		}

		@Override
		protected void layout(final Composite composite, final boolean flushCache) {
			Rectangle rect = composite.getClientArea();
			layout(composite, rect.width, rect.height, flushCache);
		}

		private void layout(final Composite composite, final int width, final int height, final boolean flushCache) {
			Control[] children = composite.getChildren();
			int count = 0;
			for (int i = 0; i < children.length; i++) {
				Control control = children[i];
				McLinkLabelData data = (McLinkLabelData) control.getLayoutData();
				// The base child is kept even when excluded so it receives zero-size bounds
				// instead of keeping its old ones.
				if (null != data && (!data.isExclude() || data.isBase())) {
					children[count++] = children[i];
				}
			}
			if (count == 0) {
				return;
			}

			Point preferredSize = getPreferredSize(composite, flushCache);
			// SWT.DEFAULT falls back to the preferred size.
			int totalWidth = width == SWT.DEFAULT ? preferredSize.x : width;
			int totalHeight = height == SWT.DEFAULT ? preferredSize.y : height;

			int availableWidth = totalWidth;
			if (type == SWT.LEFT_TO_RIGHT) {

				// get start coordinates
				int childX = getInitialHorizontalOffset(totalWidth, preferredSize.x);
				for (int i = 0; i < count; i++) {
					Control child = children[i];
					Point childSize = computeSize(child, flushCache);
					McLinkLabelData data = (McLinkLabelData) child.getLayoutData();

					int childY = getChildVerticalPosition(totalHeight, childSize.y, data.getVerticalAlignment());
					int childHeight = childSize.y;
					// make sure the children don't exceed the total width (prevents a horizontal
					// scrollbar)
					int childWidth = Math.min(availableWidth, childSize.x);
					// An excluded base child sits at the current x with zero size and does not
					// move later children.
					if (data.isBase() && data.isExclude()) { // Same starting point
						child.setBounds(childX, childY, 0, 0);
					} else {
						child.setBounds(childX, childY, childWidth, childHeight);
						childX += childWidth; // all are placed to the right
						availableWidth -= childWidth;
					}
				}
			} else {

				// get start coordinates, starting from the right end
				int childX = getInitialHorizontalOffset(totalWidth, preferredSize.x) + preferredSize.x;
				for (int i = count; i > 0; i--) { // Reversed order
					Control child = children[i - 1];
					Point childSize = computeSize(child, flushCache);
					McLinkLabelData data = (McLinkLabelData) child.getLayoutData();
					int childY = getChildVerticalPosition(totalHeight, childSize.y, data.getVerticalAlignment());
					int childHeight = childSize.y;
					// make sure the children don't exceed the total width (prevents a horizontal
					// scrollbar)
					int childWidth = Math.min(availableWidth, childSize.x);
					if (data.isBase() && data.isExclude()) { // Same starting point
						child.setBounds(childX, childY, 0, 0);
					} else {
						// Clamped at 0 so a row wider than the area does not start left of the
						// composite.
						childX = Math.max(0, childX - childWidth); // where do we start?
						child.setBounds(childX, childY, childWidth, childHeight);
						availableWidth -= childWidth;
					}

				}
			}
		}

		/**
		 * TOP and any other value give 0, and a child taller than the row is clamped to 0; CENTER
		 * with 24 and 16 gives 4.
		 */
		private int getChildVerticalPosition(final int totalHeight, final int childHeight, final int verticalAlignment) {
			switch (verticalAlignment) {
				case SWT.BOTTOM:
					return Math.max(0, totalHeight - childHeight);
				case SWT.CENTER:
					return Math.max(0, ((totalHeight - childHeight) / 2));
				default:
					return 0;
			}
		}

		/**
		 * Left-to-right offsets are never negative: center with 200 and 100 gives 50.
		 * Right-to-left offsets can be negative when the area is narrower: the default case with
		 * 80 and 100 gives -20, so the row still ends at x=80.
		 */
		private int getInitialHorizontalOffset(final int actualWidth, final int preferredWidth) {
			if (type == SWT.RIGHT_TO_LEFT) {
				switch (horizontalAlignement) {
					case SWT.RIGHT:
						return actualWidth - preferredWidth; // shift to right side
					case SWT.CENTER:
						return Math.min(actualWidth - preferredWidth, (actualWidth - preferredWidth) / 2);
					default:
						return Math.min(0, actualWidth - preferredWidth); // keep at left side
				}
			} else {
				switch (horizontalAlignement) {
					case SWT.RIGHT:
						return Math.max(0, actualWidth - preferredWidth); // don't go negative, ie outside window
					case SWT.CENTER:
						return Math.max(0, (actualWidth - preferredWidth) / 2);
					default:
						return 0;
				}
			}
		}

		public void setHorizontalAlignement(final int alignement) {
			horizontalAlignement = alignement;
		}

		public int getHorizontalAlignement() {
			return horizontalAlignement;
		}

		public void setLayoutType(final int priority) {
			this.type = priority;
		}
	}

	/**
	 * Per-child layout data: exclude drops a child from size and placement, base marks the child
	 * whose height is the minimum and which stays placed when excluded. Nothing in this class
	 * calls setVerticalAlignment, so every child stays centred.
	 */
	class McLinkLabelData {
		private boolean exclude = false;
		private boolean base = false;
		private int verticalAlignment = SWT.CENTER;

		/**
		 * @param exclude
		 *          sets if this label is excluded from the layout
		 */
		public void setExclude(final boolean exclude) {
			this.exclude = exclude;
		}

		public boolean isExclude() {
			return exclude;
		}

		public boolean isBase() {
			return base;
		}

		public void setBase(final boolean base) {
			this.base = base;
		}

		/**
		 * Sets the vertical alignment to SWT.TOP,SWT.BOTTOM or SWT.CENTER
		 *
		 * @param verticalAlignment
		 */
		public void setVerticalAlignment(final int verticalAlignment) {
			this.verticalAlignment = verticalAlignment;
		}

		public int getVerticalAlignment() {
			return verticalAlignment;
		}
	}

	@Override
	public MiLinkWidgetModel getModel() {
		return model;
	}

	/**
	 * Forwarded to the text and icon labels so a listener hears events from whichever part has
	 * focus; the spacer is not included. The remove methods mirror this.
	 */
	@Override
	public void addKeyListener(final KeyListener listener) {
		super.addKeyListener(listener);
		linkLabel.addKeyListener(listener);
		imageLabel.addKeyListener(listener);
	}

	@Override
	public void removeKeyListener(final KeyListener listener) {
		super.removeKeyListener(listener);
		linkLabel.removeKeyListener(listener);
		imageLabel.removeKeyListener(listener);
	}

	@Override
	public void addTraverseListener(final TraverseListener listener) {
		super.addTraverseListener(listener);
		linkLabel.addTraverseListener(listener);
		imageLabel.addTraverseListener(listener);
	}

	@Override
	public void removeTraverseListener(final TraverseListener listener) {
		super.removeTraverseListener(listener);
		linkLabel.removeTraverseListener(listener);
		imageLabel.removeTraverseListener(listener);
	}

	@Override
	public void addMenuDetectListener(final MenuDetectListener listener) {
		super.addMenuDetectListener(listener);
		linkLabel.addMenuDetectListener(listener);
		imageLabel.addMenuDetectListener(listener);
	}

	@Override
	public void removeMenuDetectListener(final MenuDetectListener listener) {
		super.removeMenuDetectListener(listener);
		linkLabel.removeMenuDetectListener(listener);
		imageLabel.removeMenuDetectListener(listener);
	}

	@Override
	public void addInvalidStateListener(final MiInvalidStateChangeListener listener) {
		// Not applicable
	}

	@Override
	public void removeInvalidStateListener(final MiInvalidStateChangeListener listener) {
		// Not applicable
	}

	@Override
	public void addShowHideDropDownListener(final MiShowHideDropDownListener listener) {
	}

	@Override
	public void removeShowHideDropDownListener(final MiShowHideDropDownListener listener) {
	}

	/**
	 * Disabled links ignore activation; both the keyboard and mouse paths end here.
	 */
	@Override
	public void activate() {
		if (model.isLinkEnabled()) {
			model.linkActivated();
		}
	}

	@Override
	public void selectAll() {
		// Not applicable
	}

	@Override
	public boolean isFocused() {
		if (!(isFocusControl() || linkLabel.isFocused() || imageLabel.isFocusControl())) {
			return false;
		}
		return true;
	}

}
