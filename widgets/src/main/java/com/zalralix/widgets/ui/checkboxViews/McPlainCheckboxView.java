/*
 * Shows a model-backed checkbox as an SWT check button inside a grid-laid composite, optionally
 * followed by a text widget showing the model's GUI value. The view registers as the model's
 * listener in setModel. In changed() it re-applies layout, selection, enabled state, style and
 * focus. User input flows the other way: clicks, selection events and Space write the checked
 * state into the model. The constructor creates checkbox and textWidget before calling setModel
 * and updateLayout, since both read them. The view also draws a dotted focus rectangle over the
 * text and copies the model's copy value to the clipboard.
 */
package com.zalralix.widgets.ui.checkboxViews;

import com.zalralix.ui.selection.MiSelectableControl;
import com.zalralix.ui.style.MiWidgetStyle;
import com.zalralix.util.listener.McAbstractChangeId;
import com.zalralix.util.listener.MiChange;
import com.zalralix.util.listener.MiListener;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.widgets.McAbstractMouseAdapter;
import com.zalralix.widgets.MiHasModel;
import com.zalralix.widgets.events.MiWidgetDisposedListener;
import com.zalralix.widgets.models.MeGuiWidgetType;
import com.zalralix.widgets.models.MiBasicWidgetModel;
import com.zalralix.widgets.models.MiCheckBoxWidgetModel;
import com.zalralix.widgets.ui.McTextWidget;
import com.zalralix.widgets.ui.MiShowHideDropDownListener;

import java.util.Map;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.ui.PlatformUI;

public class McPlainCheckboxView extends Composite implements MiCheckboxView<MiCheckBoxWidgetModel>, MiHasModel<MiCheckBoxWidgetModel>,
	org.eclipse.swt.widgets.Listener, MiListener, MiSelectableControl {

	private final MiList<MiWidgetDisposedListener> disposedListeners = McTypeSafe.createArrayList();

	/**
	 * Shared by updateLayout and the size methods, so computeSize and getNonTextWidth agree with
	 * the grid's margins and gap.
	 */
	private static final int MARGIN_WIDTH = 2;
	private static final int HORIZONTAL_SPACING = 3;

	private MiCheckBoxWidgetModel model;
	private final Button checkbox;
	private final McTextWidget<MiCheckBoxWidgetModel> textWidget;

	public McPlainCheckboxView(Composite parent, MiCheckBoxWidgetModel widgetModel, MiWidgetStyle defaultStyle) {
		super(parent, 0);
		// NO_FOCUS keeps keyboard focus off the button. Focus is routed to the view and its text
		// widget through hookButton and setFocus.
		checkbox = new Button(this, (SWT.CHECK | SWT.NO_FOCUS));

		checkbox.setText("");
		this.textWidget = McTextWidget.createTextField(this, widgetModel, defaultStyle);
		textWidget.setAutoSelectAll(false);
		// setModel touches checkbox and textWidget, and updateLayout reads the model, so this call
		// must sit between creating the controls and laying them out.
		setModel(widgetModel);
		addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent e) {
				// Detaches from the model on dispose so later notifications stop reaching this
				// view; changed() also guards against disposed controls.
				McPlainCheckboxView.this.model.removeListener(McPlainCheckboxView.this);
			}
		});

		updateLayout();
		if (defaultStyle.hasBackground().isDefined() && !defaultStyle.hasBackground().get()) { // no background of its own: use the parent's
			setBackground(getParent().getBackground());
		}
		if (defaultStyle.hasBackground().isDefined() && defaultStyle.getBackgroundImage().isDefined()) {
			// The background image is applied directly to the composite and button only on macOS.
			if (Platform.getOS().equals(Platform.OS_MACOSX)) {
				setBackgroundImage(defaultStyle.getBackgroundImage().get());
				checkbox.setBackgroundImage(defaultStyle.getBackgroundImage().get());
			} else {
				// let the shell's background show through the controls
				checkbox.getShell().setBackgroundMode(SWT.INHERIT_DEFAULT);
			}

		}

		hookTheme();
		hookButton();
		hookLabel();
		updateWidgetStyle();
	}

	/**
	 * Rebuilt on every value change because the emptiness of the GUI value, and with it the column
	 * count, can change at runtime.
	 */
	private void updateLayout() {

		final MiCheckBoxWidgetModel widgetModel = getModel();
		boolean grabExcessHorizontalSpace = widgetModel.getWidgetType() == MeGuiWidgetType.CHECKBOX;
		boolean emptyLabel = widgetModel.getGuiValue().isEmpty();
		final boolean exclude = grabExcessHorizontalSpace || emptyLabel; // hide textWidget for plain checkboxes and empty labels

		GridLayout layout = new GridLayout(2, false);
		if (exclude) {
			layout.numColumns = 1;
		}
		layout.marginHeight = 0;
		layout.marginWidth = MARGIN_WIDTH;
		layout.horizontalSpacing = HORIZONTAL_SPACING;
		super.setLayout(layout);

		// The button grabs horizontal space only for CHECKBOX-type models, where it is the single
		// column.
		GridData checkLayoutData = new GridData(SWT.CENTER, SWT.CENTER, grabExcessHorizontalSpace, true);
		final int heightDecrease = 3;
		// Shrinks the button's cell below its preferred height; a preferred height of 16 gives a
		// hint of 13.
		checkLayoutData.heightHint = this.checkbox.computeSize(SWT.DEFAULT, SWT.DEFAULT).y - heightDecrease;
		this.checkbox.setLayoutData(checkLayoutData);

		GridData textLayoutData = new GridData(SWT.BEGINNING, SWT.CENTER, true, true);
		// An excluded control is neither sized nor placed by the grid, so it is also hidden below.
		textLayoutData.exclude = exclude;
		this.textWidget.setLayoutData(textLayoutData);
		this.textWidget.setVisible(!exclude);

		// Applies the new grid to the existing children immediately.
		layout();
	}

	private void hookTheme() {
		updateWidgetStyle();
	}

	private void hookButton() {
		// Any focus that reaches the button is handed to setFocus, which prefers the text widget.
		final FocusAdapter focusListener = new FocusAdapter() {

			@Override
			public void focusGained(FocusEvent e) {
				McPlainCheckboxView.this.setFocus();
			}

		};
		this.checkbox.addFocusListener(focusListener);
		new McAbstractMouseAdapter(this.checkbox) {

			@Override
			public boolean safeMouseDown(MouseEvent e) {
				return true;
			}

			@Override
			public void safeMouseUp(MouseEvent e) {
				// A left-button release toggles the model inside a focusGained/endEditing bracket.
				if (e.button == 1) { // only toggle on left click
					McPlainCheckboxView.this.model.focusGained();
					// An undefined checked value counts as false, so the first click makes it
					// true.
					McPlainCheckboxView.this.model.setChecked(!McPlainCheckboxView.this.model.isChecked().getElse(false));
					McPlainCheckboxView.this.model.endEditing();
				}
			}
		};
		// Selection events write the button's own state into the model, bracketed the same way as
		// mouse clicks.
		final SelectionListener selectionListener = new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				McPlainCheckboxView.this.model.focusGained();
				McPlainCheckboxView.this.model.setChecked(McPlainCheckboxView.this.checkbox.getSelection());
				McPlainCheckboxView.this.model.endEditing();
			}

		};
		this.checkbox.addSelectionListener(selectionListener);
		// Removes the listeners added above when the button is disposed.
		this.checkbox.addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent e) {
				McPlainCheckboxView.this.checkbox.removeSelectionListener(selectionListener);
				McPlainCheckboxView.this.checkbox.removeFocusListener(focusListener);
			}
		});
	}

	private void hookLabel() {
		final KeyListener keyListener = new KeyAdapter() {

			@Override
			public void keyPressed(KeyEvent e) {
				if(isSelectionBySpace(e.character)) {
					// Sets the model to the inverse of the button's current selection. The button
					// itself follows only when the model reports a value change.
					McPlainCheckboxView.this.model.setChecked(!McPlainCheckboxView.this.checkbox.getSelection());
				}
			}
		};
		this.textWidget.addKeyListener(keyListener);
		// Paint and focus events on the text widget go to handleEvent, which draws or clears the
		// focus rectangle.
		this.textWidget.addListener(SWT.Paint, this);
		this.textWidget.addListener(SWT.FocusIn, this);
		this.textWidget.addListener(SWT.FocusOut, this);
		// Uses super so the overridden addKeyListener doesn't also attach this handler to the
		// button.
		super.addKeyListener(keyListener);
		this.textWidget.addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent e) {
				McPlainCheckboxView.this.textWidget.removeKeyListener(keyListener);
				McPlainCheckboxView.this.textWidget.removeListener(SWT.Paint, McPlainCheckboxView.this);
				McPlainCheckboxView.this.textWidget.removeListener(SWT.FocusIn, McPlainCheckboxView.this);
				McPlainCheckboxView.this.textWidget.removeListener(SWT.FocusOut, McPlainCheckboxView.this);
			}
		});
	}

	private boolean isSelectionBySpace(char character) {
		// A disabled button (closed, waiting or undefined value) makes Space do nothing.
		if(this.checkbox.getEnabled() && character == ' ') {
			return true;
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void changed(Map<McAbstractChangeId<?>, MiChange> changes) {
		// Notifications may arrive after disposal; nothing is touched once the composite or the
		// button is gone.
		if ((super.isDisposed() == false) && (this.checkbox.isDisposed() == false)) {
			if (changes.containsKey(MiBasicWidgetModel.VALUE_CHANGED) || changes.containsKey(MiBasicWidgetModel.RAW_VALUE_CHANGED)) {
				updateLayout();
				final boolean checked = this.model.isChecked().getElse(false);
				this.checkbox.setSelection(checked);
				// Enabled only when the model is open, not waiting, and has a defined checked
				// value. An undefined value shows as unchecked and disabled.
				boolean enabled = (this.model.isClosed() == false) && (this.model.isWaiting() == false) && (this.model.isChecked().isDefined());
				this.checkbox.setEnabled(enabled);
			}

			if (changes.containsKey(MiBasicWidgetModel.CLOSED_STATE_CHANGED)) {
				updateClosedState();
			}

			if (changes.containsKey(MiBasicWidgetModel.WIDGET_STYLE_CHANGED)) {
				updateWidgetStyle();
				updateClosedState();
			}

			if (changes.containsKey(MiBasicWidgetModel.WAITING_STATE_CHANGED)) {
				// While the model is closed, the button stays disabled whatever the waiting state
				// is.
				if (!this.model.isClosed()) {
					this.checkbox.setEnabled(!this.model.isWaiting() && this.model.isChecked().isDefined());
				}
			}

			if (changes.containsKey(MiBasicWidgetModel.SET_FOCUS_EVENT)
				|| changes.containsKey(MiBasicWidgetModel.SET_FOCUS_ON_TAB_EVENT)
				|| changes.containsKey(MiBasicWidgetModel.SET_FOCUS_ON_SHIFT_TAB_EVENT)) {
				setFocus();
			}
		}
	}

	@Override
	public void handleEvent(Event e) {
		switch (e.type) {
		case SWT.Paint:
			// draw a focus rectangle inside the bounds of the focused text
		{
			if(this.textWidget.isFocusControl()){
				// Drawing starts at 0,0 because the Paint GC uses the text widget's own
				// coordinates. A 100x20 text gets a rectangle from (0,0) to (99,19).
				Rectangle bounds = this.textWidget.getBounds();
				final int lineWidth = 1;
				e.gc.setLineStyle(SWT.LINE_DOT);
				e.gc.setLineWidth(lineWidth);
				e.gc.drawRectangle(0, 0, bounds.width - 1, bounds.height - 1); // the rectangle is drawn inclusively
			}
			break;
		}
		case SWT.FocusIn:
		case SWT.FocusOut:
		{
			// A redraw on each focus change lets the Paint branch add or drop the rectangle.
			this.textWidget.redraw();
			break;
		}
		default:
			break;
		}
	}

	public Button getCheckbox() {
		return this.checkbox;
	}

	@Override
	public int getBaseline() {
		// Takes the larger of the text baseline and half the preferred height. A baseline of 12
		// with a height of 20 gives max(12, 10) = 12.
		return Math.max(this.textWidget.getBaseline(), computeSize(SWT.DEFAULT, SWT.DEFAULT).y / 2);
	}

	@Override
	public Control getComponent() {
		return this;
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		Point textSize = this.textWidget.computeSize(wHint, hHint);
		Point checkSize = this.checkbox.computeSize(wHint, hHint);
		// Sums both children plus the gap and both margins. With text 50 and button 16 wide: 50 +
		// 16 + 3 + 2*2 = 73.
		int width = textSize.x + checkSize.x + HORIZONTAL_SPACING + 2 * MARGIN_WIDTH;
		int height = Math.max(textSize.y, checkSize.y);
		return new Point(width, height);
	}

	@Override
	public int getNonTextWidth() {
		// Everything except the text itself: button width, gap, both margins and the text widget's
		// own non-text width.
		return this.checkbox.computeSize(SWT.DEFAULT, SWT.DEFAULT).x + HORIZONTAL_SPACING + this.textWidget.getNonTextWidth() + 2 * MARGIN_WIDTH;
	}

	@Override
	public int getNonTextHeight() {
		return this.textWidget.getNonTextHeight();
	}

	@Override
	public boolean isFocused() {
		return this.checkbox.isFocusControl() || this.textWidget.isFocused() || this.isFocusControl();
	}

	@Override
	public void setModel(MiCheckBoxWidgetModel widgetModel) {
		// Unhooks the previous model so only the current one notifies this view.
		if (this.model != null) {
			this.model.removeListener(this);
		}

		this.model = widgetModel;
		this.model.addListener(this);

		// An undefined checked value leaves the button's selection as it was.
		if(this.model.isChecked().isDefined()) {
			this.checkbox.setSelection(this.model.isChecked().get());
		}
		// Only the closed state decides enablement here. Waiting and defined-ness are applied when
		// changed() sees a value or waiting change.
		this.checkbox.setEnabled(this.model.isClosed() == false);
		updateWidgetStyle();
	}

	@Override
	public MiCheckBoxWidgetModel getModel() {
		return this.model;
	}

	@Override
	public final void setBackground(Color color) {
		// updateWidgetStyle relies on this override to spread the text widget's background over
		// the composite and button.
		super.setBackground(color);
		this.checkbox.setBackground(color);
		this.textWidget.setBackground(color);
	}

	@Override
	public void addTraverseListener(TraverseListener listener) {
		// Registered on the composite, text and button so traversal reaches the listener from
		// whichever control has focus.
		super.addTraverseListener(listener);
		this.textWidget.addTraverseListener(listener);
		this.checkbox.addTraverseListener(listener);
	}

	@Override
	public void removeTraverseListener(org.eclipse.swt.events.TraverseListener listener) {
		super.removeTraverseListener(listener);
		this.textWidget.removeTraverseListener(listener);
		this.checkbox.removeTraverseListener(listener);
	}

	@Override
	public void addKeyListener(KeyListener keyListener) {
		super.addKeyListener(keyListener);
		this.checkbox.addKeyListener(keyListener);
		// Every call adds another dispose listener that removes this key listener from the button
		// and the composite.
		this.checkbox.addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent e) {
				McPlainCheckboxView.this.checkbox.removeKeyListener(keyListener);
				McPlainCheckboxView.this.removeKeyListener(keyListener);
			}
		});
	}

	@Override
	public void removeKeyListener(KeyListener listener) {
		super.removeKeyListener(listener);
		this.checkbox.removeKeyListener(listener);
	}

	@Override
	public void setLayout(Layout layout) {
		// the layout is set internally by updateLayout
	}

	private void updateWidgetStyle() {
		this.textWidget.updateWidgetStyle(this.model.getWidgetStyle());
		setBackground(this.textWidget.getBackground());
		setFont(this.textWidget.getFont());
	}

	private void updateClosedState() {
		// A closed model disables the button. Otherwise only the waiting state decides.
		if (this.model.isClosed()) {
			this.checkbox.setEnabled(false);
		} else {
			this.checkbox.setEnabled(!this.model.isWaiting());
		}
	}

	@Override
	public void addWidgetDisposedListener(MiWidgetDisposedListener listener) {
		this.disposedListeners.add(listener);
	}

	@Override
	public boolean setFocus() {
		// Tries the text widget first if it isn't already focused. Falls back to the composite's
		// own setFocus when that fails or was skipped.
		boolean setFocus = false;
		if (this.textWidget.isFocused() == false) {
			setFocus = this.textWidget.setFocus();
		}
		if (setFocus == false) {
			setFocus = super.setFocus();
		}
		return setFocus;
	}

	@Override
	public void addShowHideDropDownListener(MiShowHideDropDownListener listener) {
	}

	@Override
	public void removeShowHideDropDownListener(MiShowHideDropDownListener listener) {
	}

	@Override
	public void activate() {
	}

	@Override
	public boolean isCopyAllowed() {
		// Copy is offered here only while updateLayout has hidden the text widget.
		return !this.textWidget.isVisible();
	}

	@Override
	public boolean isCutAllowed() {

		return false;
	}

	@Override
	public boolean isPasteAllowed() {
		return false;
	}

	@Override
	public boolean isCutEnabled() {

		return false;
	}

	@Override
	public boolean isCopyEnabled() {
		return true;
	}

	@Override
	public boolean isPasteEnabled() {

		return false;
	}

	@Override
	public void copy() {
		// A clipboard is created per call and disposed in finally, so it is released even if
		// setContents throws.
		final Clipboard cb = new Clipboard(PlatformUI.getWorkbench().getDisplay());
		TextTransfer textTransfer = TextTransfer.getInstance();
		try {
			// Copies the model's copy value as plain text, not the button's selection.
			cb.setContents(new Object[] {this.model.copyValue()}, new Transfer[] {textTransfer});
		} finally {
			cb.dispose();
		}

	}

	@Override
	public void cut() {
		//Not allowed

	}

	@Override
	public void paste() {
		//not allowed
	}

}
