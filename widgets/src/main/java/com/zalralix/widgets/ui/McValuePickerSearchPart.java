/*
 * Draws and handles the suggestions trigger inside a value picker. In ON_DEMAND mode it is a
 * button drawn by McControlRenderer, in AUTOMATIC mode the advanced-search icon, and in NONE mode
 * nothing. Size, visibility and enablement are recomputed from the picker's model on every call.
 * Hovering swaps in the hovered icon and redraws. The owner supplies the press state and the click
 * runnable, which executeAction runs.
 */
package com.zalralix.widgets.ui;

import com.zalralix.api.field.MeSuggestionsType;
import com.zalralix.ui.resources.MiIcon;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.widgets.models.valuepicker.MiValuePickerWidgetModel;
import com.zalralix.widgets.util.McStyleManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

class McValuePickerSearchPart implements MiWidgetPart<MiValuePickerWidgetModel> {

	/**
	 * Both icon sources are fetched once when the class loads; each instance calls get() on them
	 * to obtain its Image.
	 */
	private static final MiIcon hoveredAdvSearchIcon = McStyleManager.getInstance().getValuePickerAdvancedSearchHoveredIcon();
	private static final MiIcon advSearchIcon = McStyleManager.getInstance().getValuePickerAdvancedSearchIcon();

	protected final McValuePickerWidget<? extends MiValuePickerWidgetModel> pickerWidget;

	/**
	 * Currently shown image, switched between the normal and hovered icon by the mouse callbacks.
	 */
	private MiOpt<Image> advancedSearchIcon = McOpt.none();

	private boolean isMouseOver;
	private MeButtonPressedState pressState = MeButtonPressedState.RELEASED;
	private MiOpt<Runnable> executeRunnable = McOpt.none();

	McValuePickerSearchPart(final McValuePickerWidget<? extends MiValuePickerWidgetModel> pickerWidget) {
		this.pickerWidget = pickerWidget;
		advancedSearchIcon = McOpt.opt(advSearchIcon.get());
	}

	void setPressState(MeButtonPressedState state) {
		this.pressState = state;
	}

	void setClickHandler(Runnable runnable) {
		this.executeRunnable = McOpt.opt(runnable);
	}

	@Override
	public MiValuePickerWidgetModel getModel() {
		return pickerWidget.getModel();
	}

	/**
	 * Zero size when there is no model, no icon, NONE mode or a closed model. ON_DEMAND takes the
	 * button width + 1 and the full client height; AUTOMATIC takes the icon width + 1 and the icon
	 * height.
	 */
	private Point getAdvancedSearchImageSize() {
		final MiValuePickerWidgetModel model = getModel();
		if(model == null || !advancedSearchIcon.isDefined() || model.getSuggestionsMode() == MeSuggestionsType.NONE || model.isClosed()) {
			return new Point(0, 0);
		}

		final Image image = advancedSearchIcon.get();
		final Rectangle imageBounds = image.getBounds();
		final Rectangle clientArea = pickerWidget.getClientArea();
		switch(model.getSuggestionsMode()) {
			case ON_DEMAND:
				return new Point(McControlRenderer.getButtonWidth() + 1, clientArea.height);
			case AUTOMATIC:
				return new Point(imageBounds.width + 1, imageBounds.height);
			default:
				break;
		}
		return new Point(0, 0);
	}

	@Override
	public void drawPart(final GC gc, final int x, final int y) {
		final MiValuePickerWidgetModel model = getModel();
		if(model == null || model.isClosed()) {
			return;
		}

		switch(model.getSuggestionsMode()) {
			case NONE:
				// do nothing
				break;
			case ON_DEMAND:
			{
				// Example: a bordered picker 24 pixels high gets a button at y + 1 that is 22
				// high; an unbordered one keeps its height and shifts 1 pixel right.
				final Rectangle buttonBounds = new Rectangle(x, y, McControlRenderer.getButtonWidth(), pickerWidget.getSize().y);
				if(pickerWidget.hasBorderStyle()) {
					buttonBounds.y++;
					buttonBounds.height -= 2;
				}
				else {
					buttonBounds.x++;
				}
				McControlRenderer.drawButton(gc,
						buttonBounds,
						model.isClosed() || model.isWaiting(),
						pickerWidget.getBackground(),
						pressState,
						isMouseOver,
						model.isValueValid(),
						getLineHeight());
			}
			break;
			case AUTOMATIC:
				if(advancedSearchIcon.isDefined()) {
					gc.drawImage(advancedSearchIcon.get(), x, y);
				}
				break;
			default:
				// Any suggestions mode other than the three handled ones is rejected.
				throw McError.createNotSupported();
		}
	}

	/**
	 * Divides the height minus 4 by the row count (1 if undefined) and adds 4, plus 2 without a
	 * border. Example: height 44 with 2 rows gives 40 / 2 + 4 = 24, or 26 without a border.
	 */
	private int getLineHeight() {
		int lineHeight = (pickerWidget.getSize().y - 4) / pickerWidget.getModel().getWidgetStyle().getMultilineRowHeight().getElse(1) + 4;
		if(!pickerWidget.hasBorderStyle()) {
			lineHeight += 2;
		}
		return lineHeight;
	}

	@Override
	public Point getSize() {
		return getAdvancedSearchImageSize();
	}

	@Override
	public boolean isVisible() {
		return !getModel().isClosed();
	}

	@Override
	public boolean isEnabled() {
		// A click is refused while the model is closed or the picker popup is closing.
		if(getModel().isClosed() || pickerWidget.isPopupClosing()) {
			return false;
		}
		return true;
	}

	@Override
	public void executeAction() {
		if(executeRunnable.isDefined()) {
			executeRunnable.get().run();
		}
	}

	/**
	 * The hover flag is always set, but the icon swap, arrow cursor and redraw are skipped while
	 * the model is waiting.
	 */
	@Override
	public void onMouseEnter() {
		this.isMouseOver = true;
		if(!getModel().isWaiting()) {
			advancedSearchIcon = McOpt.opt(hoveredAdvSearchIcon.get());
			pickerWidget.setCursor(pickerWidget.getDisplay().getSystemCursor(SWT.CURSOR_ARROW));
			pickerWidget.redraw();
		}
	}

	/**
	 * Exit always restores the normal icon and cursor, even if the enter was skipped because the
	 * model was waiting.
	 */
	@Override
	public void onMouseExit() {
		this.isMouseOver = false;
		advancedSearchIcon = McOpt.opt(advSearchIcon.get());
		pickerWidget.resetCursor();
		pickerWidget.redraw();
	}

}
