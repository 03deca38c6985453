/*
 * Resolves the cell model for a value picker column, starting from the model that the parent label
 * provider finds for an element. A value picker model passes through unchanged. An empty model, or
 * no model at all, is replaced by a new empty value picker model with the empty widget style, so
 * callers get a picker model or an error.
 */
package com.zalralix.widgets.ui.table.providers;

import com.zalralix.ui.style.McWidgetStyle;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.widgets.models.MiBasicWidgetModel;
import com.zalralix.widgets.models.empty.McEmptyValuePickerModel;
import com.zalralix.widgets.models.valuepicker.MiValuePickerWidgetModel;

public class McValuePickerLabelProvider extends McAbstractPickerLabelProvider {

	public McValuePickerLabelProvider(MiIdentifier columnId) {
		super(columnId);
	}

	@Override
	public MiOpt<MiBasicWidgetModel> getModel(Object element) {
		MiOpt<MiBasicWidgetModel> result = super.getModel(element);
		if (result.isDefined()) {
			MiBasicWidgetModel model = result.get();
			if (model instanceof MiValuePickerWidgetModel) {
				result = McOpt.opt(model);
			} else if (model.isEmpty()) {
				result = McOpt.opt(new McEmptyValuePickerModel(McWidgetStyle.emptyWidgetStyle()));
			} else {
				// Any other defined, non-empty model type is rejected with an error instead of
				// being rendered.
				throw McError.create("Unexpected 'MiBasicWidgetModel' model");
			}
		} else {
			result = McOpt.opt(new McEmptyValuePickerModel(McWidgetStyle.emptyWidgetStyle()));
		}
		return result;
	}
}
