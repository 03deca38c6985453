/*
 * Keeps picker columns working on date models only. getModel returns a date model unchanged and
 * substitutes a new empty date picker model with the empty style when the cell is missing or
 * empty. It throws for any other model type, so every non-throwing call returns a defined option
 * to the inherited update and getBackground.
 */
package com.zalralix.widgets.ui.table.providers;

import com.zalralix.ui.style.McWidgetStyle;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.widgets.models.MiBasicWidgetModel;
import com.zalralix.widgets.models.MiDateWidgetModel;
import com.zalralix.widgets.models.empty.McEmptyDatePickerModel;

public class McDatePickerLabelProvider extends McAbstractPickerLabelProvider {

	public McDatePickerLabelProvider(MiIdentifier columnId) {
		super(columnId);
	}

	@Override
	public MiOpt<MiBasicWidgetModel> getModel(Object element) {
		final MiOpt<MiBasicWidgetModel> baseModel = super.getModel(element);
		if (baseModel.isDefined()) {
			final MiBasicWidgetModel model = baseModel.get();
			if (model instanceof MiDateWidgetModel) {
				return McOpt.<MiBasicWidgetModel>opt(model);
			} else if (model.isEmpty()) {
				// A new empty model is built on every call; nothing is cached between cells.
				return McOpt.<MiBasicWidgetModel>opt(new McEmptyDatePickerModel(McWidgetStyle.emptyWidgetStyle()));
			} else {
				// A cell that is neither a date model nor empty aborts rendering of this cell.
				throw McError.create("Unexpected 'MiBasicWidgetModel' model");
			}
		} else {
			return McOpt.<MiBasicWidgetModel>opt(new McEmptyDatePickerModel(McWidgetStyle.emptyWidgetStyle()));
		}
	}
}
