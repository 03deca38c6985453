/*
 * Supplies cell text and images for one picker column by reading the record's cell model for that
 * column id. Text comes only from text widget models; images come only from checkbox models,
 * mapped to the style manager's checkbox images, with other cells falling back to the default
 * image.
 */
package com.zalralix.widgets.ui.valuepicker;

import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiOpt;
import com.zalralix.widgets.models.MiBasicWidgetModel;
import com.zalralix.widgets.models.MiCheckBoxWidgetModel;
import com.zalralix.widgets.models.MiTextWidgetModel;
import com.zalralix.widgets.models.table.MiTableWidgetRecord;
import com.zalralix.widgets.util.McStyleManager;
import com.zalralix.widgets.util.MiWidgetStyleManager;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;

final class McValuePickerColumnLabelProvider extends ColumnLabelProvider {

    private final MiIdentifier columnId;

    McValuePickerColumnLabelProvider(MiIdentifier columnId) {
        this.columnId = columnId;
    }

    @Override
    public String getText(Object element) {
        // Stays null when the cell has no model or the model is not a text widget model.
        String text = null;
        MiTableWidgetRecord gridRecord = (MiTableWidgetRecord) element;
        MiOpt<?> model = gridRecord.getCellModel(this.columnId);
        MiBasicWidgetModel basicModel;
        if (model.isDefined() && model.get() instanceof MiBasicWidgetModel) {
            basicModel = (MiBasicWidgetModel) model.get();
            // The null check is already implied by the instanceof test on the previous line.
            if (basicModel != null && basicModel instanceof MiTextWidgetModel) {
                text = ((MiTextWidgetModel) basicModel).getGuiValue(true, false);
            }
        }
        return text;
    }

    @Override
    public Image getImage(Object element) {
        MiTableWidgetRecord gridRecord = (MiTableWidgetRecord) element;
        MiOpt<?> model = gridRecord.getCellModel(this.columnId);
        MiBasicWidgetModel basicModel;
        if (model.isDefined() && model.get() instanceof MiBasicWidgetModel) {
            basicModel = (MiBasicWidgetModel) model.get();
            if (basicModel instanceof MiCheckBoxWidgetModel) {
                MiCheckBoxWidgetModel checkBoxWMModel = (MiCheckBoxWidgetModel) basicModel;
                // A checked value of null counts as unchecked because only Boolean.TRUE matches;
                // the closed flag and checked state together pick the status image.
                MiWidgetStyleManager.CheckBoxStatuses status = MiWidgetStyleManager.CheckBoxStatuses.getStatus(checkBoxWMModel.isClosed(),
                        Boolean.TRUE.equals(checkBoxWMModel.isChecked().get()));
                return McStyleManager.getInstance().getCheckboxImage(status);
            }
        }
        // Reached for undefined cells and any non-checkbox model.
        return super.getImage(element);
    }

}
