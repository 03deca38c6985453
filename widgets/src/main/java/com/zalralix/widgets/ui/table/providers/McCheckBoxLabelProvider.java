/*
 * Draws a checkbox column as an image with no text, and mirrors the checked value into the Nebula
 * grid row's check state for that column. getImage maps the model's closed flag and checked value
 * to a status and asks the style manager for the matching image. update applies the image, colours
 * and font, then calls setChecked only when the row is a GridViewerRow and the cell holds a
 * checkbox model.
 */
package com.zalralix.widgets.ui.table.providers;

import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiOpt;
import com.zalralix.widgets.models.MiBasicWidgetModel;
import com.zalralix.widgets.models.MiCheckBoxWidgetModel;
import com.zalralix.widgets.util.McStyleManager;
import com.zalralix.widgets.util.MiWidgetStyleManager;

import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.viewers.ViewerRow;
import org.eclipse.nebula.jface.gridviewer.GridViewerRow;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;

public class McCheckBoxLabelProvider extends McAbstractLabelProvider {

	public McCheckBoxLabelProvider(MiIdentifier columnId) {
		super(columnId);
	}

	@Override
	public Image getImage(Object element) {
		// Uses the base getModel, which does no empty-model substitution, so the option passed
		// here may be none.
		final MiCheckBoxWidgetModel cell = MiCheckBoxWidgetModel.getCheckboxWidgetModel(getModel(element));
		// An undefined checked value counts as unchecked: getElse(FALSE) followed by
		// Boolean.TRUE.equals maps both undefined and false to false.
		final MiWidgetStyleManager.CheckBoxStatuses status = MiWidgetStyleManager.CheckBoxStatuses.getStatus(cell.isClosed(), Boolean.TRUE.equals(cell.isChecked().getElse(Boolean.FALSE)));
		return McStyleManager.getInstance().getCheckboxImage(status);
	}

	@Override
	public void update(ViewerCell cell) {
		final Object element = cell.getElement();
		final Image image = getImage(element);
		final Color background = getBackground(element);
		final Color foreground = getForeground(element);
		final Font font = getFont(element);
		cell.setImage(image);
		cell.setBackground(background);
		cell.setForeground(foreground);
		cell.setFont(font);
		// update the checked field of the grid row
		final ViewerRow viewerRow = cell.getViewerRow();
		// Other ViewerRow types have no per-column check state, so this step is skipped for them.
		if (viewerRow instanceof GridViewerRow) {
			final GridViewerRow row = ((GridViewerRow)viewerRow);
			final MiOpt<MiBasicWidgetModel> cellModelOpt = getModel(element);
			if (cellModelOpt.isDefined()) {
				final MiBasicWidgetModel cellModel = cellModelOpt.get();
				// A non-checkbox model leaves the row's check state untouched.
				if (cellModel instanceof MiCheckBoxWidgetModel) {
					final boolean value = Boolean.TRUE.equals(((MiCheckBoxWidgetModel)cellModel).isChecked().getElse(Boolean.FALSE));
					// Uses the cell's own column index, so several checkbox columns in one row
					// keep separate states.
					row.setChecked(cell.getColumnIndex(), value);
				}
			}
		}
	}

	@Override
	public String getText(Object element) {
		// Empty text, so only the status image is shown.
		return "";
	}
}
