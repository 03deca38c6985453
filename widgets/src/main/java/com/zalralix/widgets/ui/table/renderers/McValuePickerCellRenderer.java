/*
 * Draws the button area of a value-picker table cell and tracks whether the pointer is over it.
 * drawPickerButton acts only for an editable cell in the current row. It stores the hover result
 * in isButtonHovered, then draws nothing, a button or an advanced-search icon, depending on the
 * model's suggestions mode. needRedraw compares a fresh hover test with the stored flag, and
 * drawAdvancedSearchIcon reads that flag, so both depend on drawPickerButton having run first.
 */
package com.zalralix.widgets.ui.table.renderers;

import com.zalralix.api.field.MeSuggestionsType;
import com.zalralix.ui.resources.McResourceManager;
import com.zalralix.ui.resources.MiIcon;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.widgets.models.MiBasicWidgetModel;
import com.zalralix.widgets.models.MiTextWidgetModel;
import com.zalralix.widgets.models.valuepicker.MiValuePickerWidgetModel;
import com.zalralix.widgets.ui.McControlRenderer;
import com.zalralix.widgets.ui.MeButtonPressedState;
import com.zalralix.widgets.ui.table.McCellState;
import com.zalralix.widgets.ui.table.viewer.McAbstractColumnViewer;
import com.zalralix.widgets.util.McStyleManager;
import com.zalralix.widgets.util.McTableStyle;

import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;

public class McValuePickerCellRenderer extends McAbstractPickerCellRenderer {
	/**
	 * Hover result of the last drawPickerButton call that passed isDrawEnabled; when drawing is
	 * skipped it keeps its previous value.
	 */
	protected boolean isButtonHovered;

	public McValuePickerCellRenderer(final McAbstractColumnViewer tableViewer) {
		super(tableViewer);
	}

	@Override
	protected void drawPickerButton(final GridItem item, final Rectangle bounds, final GC gc) {
		final McCellState cellState = getState();

		if (isDrawEnabled(item)) {
			final Rectangle buttonBounds = computeButtonBounds(bounds);
			final Point mousePosition = getMousePosition();
			isButtonHovered = buttonBounds.contains(mousePosition);

			// Hover was already tested on the full button; the current cell then draws a smaller
			// one, e.g. 20x18 at y=5 becomes 19x16 at y=6.
			if (cellState.isCurrentCell()) {
				buttonBounds.height--;
				buttonBounds.height--;
				buttonBounds.width--;
				buttonBounds.y++;
			}

			MiOpt<MiTextWidgetModel> model = getCellModel(item);
			// With no model nothing is drawn, but isButtonHovered has already been updated above.
			if (model.isDefined()) {
				MeSuggestionsType suggestions = MiValuePickerWidgetModel.getValuePickerWidgetModel(
					(MiBasicWidgetModel)model.get()).getSuggestionsMode();
				switch (suggestions) {
				case NONE:
					break;
				case ON_DEMAND:
					final RGB background = McTableStyle.getInstance().getCellBackgroundColor(cellState);
					McControlRenderer.drawButton(gc, buttonBounds, !cellState.isCellEditable(), McResourceManager.getInstance().getColor(
							background), MeButtonPressedState.RELEASED, isButtonHovered, !cellState.isInvalid(), buttonBounds.height + 2);
					break;
				case AUTOMATIC:
					// The icon is placed against the whole cell bounds, so the current-cell shrink
					// above does not move it.
					drawAdvancedSearchIcon(gc);
					break;
				default:
					// Any suggestions mode without a case here fails when the cell is painted.
					throw McError.create("Unknown value picker mode: " + suggestions);
				}
			}
		}
	}

	/**
	 * True only when hover changed since the last paint, e.g. stored false and the pointer is now
	 * on the button; it measures from getBounds() rather than from the bounds passed to drawing.
	 */
	public boolean needRedraw() {
		final Rectangle buttonBounds = computeButtonBounds(getBounds());
		final Point mousePosition = getMousePosition();
		boolean isHovered = buttonBounds.contains(mousePosition);
		return isHovered ^ isButtonHovered;
	}

	private void drawAdvancedSearchIcon(final GC gc) {
		final MiIcon image = isButtonHovered ? McStyleManager.getInstance().getValuePickerAdvancedSearchHoveredIcon()
				: McStyleManager.getInstance().getValuePickerAdvancedSearchIcon();
		final Rectangle bounds = getBounds();
		final Rectangle imageRect = image.get().getBounds();
		// The icon's right edge sits 3 px inside the cell: x=100, width 80 and an icon 16 wide
		// give 100+80-16-3=161.
		final int markerX = bounds.x + bounds.width - imageRect.width - 3;
		// Centered cells get the icon centered vertically (y=10, height 24, icon 16 gives 14);
		// every other alignment puts it 1 px below the top.
		switch (getAlignment()) {
		case SWT.CENTER:
			gc.drawImage(image.get(), markerX,
					bounds.y + (bounds.height / 2) - (imageRect.height / 2));
			break;
		default:
			gc.drawImage(image.get(), markerX, bounds.y + 1);
		}
	}

	protected boolean isDrawEnabled(final GridItem item) {
		if (getState().isCellEditable() && isCurrentRow(item))
			return true;
		return false;
	}

}
