/*
 * Placeholder checkbox model that is always unchecked, shows no text and ignores attempts to check
 * it; its widget type comes from the constructor.
 */
package com.zalralix.widgets.models.empty;

import com.zalralix.ui.style.MiWidgetStyle;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;
import com.zalralix.widgets.models.MeGuiWidgetType;
import com.zalralix.widgets.models.MiCheckBoxWidgetModel;

/**
 * The empty method bodies below are deliberate, so the static-analysis warning about them is
 * suppressed.
 */
@edu.umd.cs.findbugs.annotations.SuppressWarnings(value="ACEM_ABSTRACT_CLASS_EMPTY_METHODS", justification="Intentionally empty in empty model")
public class McEmptyCheckboxModel extends McEmptyValuePickerModel implements MiCheckBoxWidgetModel {

	private final MeGuiWidgetType type;

	public McEmptyCheckboxModel(final MiWidgetStyle widgetStyle, final MeGuiWidgetType type) {
		super(widgetStyle);
		this.type = type;
	}

	@Override
	public MiOpt<Boolean> isChecked() {
		return McOpt.opt(Boolean.FALSE);
	}

	@Override
	public void setChecked(final boolean isChecked) {
		// Intentionally empty
	}

	@Override
	public String getGuiValue(final boolean useFormatting, final boolean isEditMode) {
		return "";
	}

	@Override
	public String copyValue() {
		final MiOpt<Boolean> checked = isChecked();
		// isChecked is always defined as FALSE, so the copied text is always "false" even though
		// the shown text is empty.
		return String.valueOf(checked.getElse(Boolean.FALSE));
	}

	@Override
	public MeGuiWidgetType getWidgetType() {
		return type;
	}

	@Override
	public boolean hasEmptyLineInDropdownMode() {
		return false;
	}

	@Override
	public boolean isTraverseAllowed() {
		return true;
	}

}
