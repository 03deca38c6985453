/*
 * Declares the model of a checkbox widget, whose checked state is optional and which can also act
 * as a value or popup picker. It also supplies a factory that narrows a general widget model to
 * this type.
 */
package com.zalralix.widgets.models;

import com.zalralix.ui.style.McWidgetStyle;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.widgets.models.empty.McEmptyCheckboxModel;
import com.zalralix.widgets.models.valuepicker.MiPopupPickerWidgetModel;
import com.zalralix.widgets.models.valuepicker.MiValuePickerWidgetModel;

public interface MiCheckBoxWidgetModel extends MiValuePickerWidgetModel, MiPopupPickerWidgetModel {

	public abstract MiOpt<Boolean> isChecked();

	public abstract void setChecked(boolean selected);

	public abstract MeGuiWidgetType getWidgetType();

	public abstract boolean hasEmptyLineInDropdownMode();

	@Override
	public abstract boolean isTraverseAllowed();

	/**
	 * Returns the given model itself when it already is a checkbox model. An absent or empty model
	 * yields a new empty checkbox with the empty style, and any other model throws.
	 */
	public static MiCheckBoxWidgetModel getCheckboxWidgetModel(MiOpt<MiBasicWidgetModel> basicWidgetModelOpt) {
		if(basicWidgetModelOpt.isDefined()) {
			final MiBasicWidgetModel basicWidgetModel = basicWidgetModelOpt.get();
			if(basicWidgetModel instanceof MiCheckBoxWidgetModel) {
				return (MiCheckBoxWidgetModel)basicWidgetModel;
			} else if(basicWidgetModel.isEmpty()) {
				return new McEmptyCheckboxModel(McWidgetStyle.emptyWidgetStyle(), MeGuiWidgetType.CHECKBOX);
			} else {
				throw McError.create("Unexpected 'MiBasicWidgetModel' model");
			}
		}

		return new McEmptyCheckboxModel(McWidgetStyle.emptyWidgetStyle(), MeGuiWidgetType.CHECKBOX);
	}

}
