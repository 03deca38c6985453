/*
 * Drop-down button drawn at the date picker's right edge. It reads the picker's model for
 * visibility, enabled state and drawing flags, tracks mouse hover itself, and holds a press state
 * that only the picker sets. Activating it toggles the popup.
 */
package com.zalralix.widgets.ui;

import com.zalralix.widgets.models.MiDateWidgetModel;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

final class McDatePickerWidgetPart implements MiWidgetPart<MiDateWidgetModel> {

	private final McDatePickerWidget datePicker;
	private boolean isMouseOver;
	private MeButtonPressedState pressState = MeButtonPressedState.RELEASED;

	McDatePickerWidgetPart(final McDatePickerWidget datePicker) {
		this.datePicker = datePicker;
	}

	@Override
	public void drawPart(final GC gc, final int x, final int y) {
		final MiDateWidgetModel model = getModel();
		if(!model.isClosed()) {
			// The button spans the widget's full height; with a border it shrinks one pixel top
			// and bottom to stay inside it, without one it shifts one pixel right.
			final Rectangle buttonBounds = new Rectangle(x, y, McControlRenderer.getButtonWidth(), this.datePicker.getSize().y);
			if(this.datePicker.hasBorderStyle()) {
				buttonBounds.y++;
				buttonBounds.height -= 2;
			} else {
				buttonBounds.x++;
			}
			McControlRenderer.drawButton(
				gc,
				buttonBounds,
				model.isWaiting(),
				this.datePicker.getBackground(),
				this.pressState,
				this.isMouseOver,
				model.isValueValid(),
				getLineHeight());
		}
	}

	private int getLineHeight() {
		int lineHeight = this.datePicker.getSize().y;
		if(!this.datePicker.hasBorderStyle()) {
			lineHeight += 2; // Add one empty line to cover what would normally be the TOP and BOTTOM border
		}
		return lineHeight;
	}

	void setPressState(final MeButtonPressedState state) {
		this.pressState = state;
	}

	@Override
	public MiDateWidgetModel getModel() {
		return this.datePicker.getModel();
	}

	@Override
	public Point getSize() {
		// Reported width is the button width plus one pixel.
		return new Point(McControlRenderer.getButtonWidth() + 1, this.datePicker.getSize().y);
	}

	@Override
	public boolean isVisible() {
		return !getModel().isClosed();
	}

	@Override
	public boolean isEnabled() {
		// The button is disabled while the model is closed or the popup is closing.
		if(getModel().isClosed() || this.datePicker.isPopupClosing()) {
			return false;
		}
		return true;
	}

	@Override
	public void executeAction() {
		// Toggles the popup; setPopupVisible also updates this part's press state.
		this.datePicker.setPopupVisible(!this.datePicker.isPopupVisible());
	}

	@Override
	public void onMouseEnter() {
		this.isMouseOver = true;
		// While the model is waiting, the hover flag is still set but the cursor and redraw are
		// skipped.
		if(!getModel().isWaiting()) {
			this.datePicker.setCursor(this.datePicker.getDisplay().getSystemCursor(SWT.CURSOR_ARROW));
			this.datePicker.redraw();
		}
	}

	@Override
	public void onMouseExit() {
		this.isMouseOver = false;
		// Exit always resets to the default cursor and redraws, even if entry skipped those steps.
		this.datePicker.setCursor(null);
		this.datePicker.redraw();
	}

}
