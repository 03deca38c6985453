/*
 * Base for placeholder picker models that show no real content. Text value, validity, closed and
 * mandatory state, shadow title and link state are delegated to an internal McEmptyTextModel built
 * from the same style, while focus, tab and link callbacks do nothing. It always reports itself
 * empty, with no links, no secondary field and left text alignment.
 */
package com.zalralix.widgets.models.empty;

import com.zalralix.ui.style.MeTextJustification;
import com.zalralix.ui.style.MiWidgetStyle;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.listener.McObserved;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.widgets.models.MiTextWidgetModel;
import com.zalralix.widgets.ui.link.McLink;

import org.eclipse.swt.SWT;

public abstract class McEmptyAbstractPickerModel extends McObserved implements MiTextWidgetModel {

	/**
	 * Delegate created once in the constructor; every text-related query goes through it.
	 */
	private final MiTextWidgetModel model;
	private final MiWidgetStyle widgetStyle;

	public McEmptyAbstractPickerModel(final MiWidgetStyle widgetStyle) {
		this.widgetStyle = widgetStyle;
		this.model = new McEmptyTextModel(widgetStyle);
	}

	@Override
	public String getGuiValue() {
		return getGuiValue(true, false);
	}

	@Override
	public String copyValue() {
		// Goes through getGuiValue() and so through the two-argument form, so a subclass that
		// overrides that form also changes the copied text.
		return getGuiValue();
	}

	@Override
	public String getGuiValue(final boolean useFormatting, final boolean isEditMode) {
		return model.getGuiValue(useFormatting, isEditMode);
	}

	@Override
	public boolean isValueEmpty() {
		return model.isValueEmpty();
	}

	@Override
	public boolean isValueValid() {
		return model.isValueValid();
	}

	@Override
	public void setGuiValue(final String value) {
		model.setGuiValue(value);
	}

	@Override
	public boolean isClosed() {
		return model.isClosed();
	}

	@Override
	public boolean isMandatory() {
		return model.isMandatory();
	}

	@Override
	public void focusGained() {}

	@Override
	public void linkActivated() {}

	@Override
	public MiList<McLink> getLinks(final boolean useFormatting, final boolean isEditMode) {
		return McTypeSafe.emptyList();
	}

	@Override
	public MiWidgetStyle getWidgetStyle() {
		return widgetStyle;
	}

	@Override
	public boolean isEmpty() {
		return true;
	}

	@Override
	public void tabPressed() {}

	@Override
	public void shiftTabPressed() {}

	@Override
	public MeTextJustification getDefaultTextAlignment() {
		return MeTextJustification.LEFT;
	}

	/**
	 * The given model is discarded, and getSecondaryField stays none.
	 */
	@Override
	public void setSecondaryField(final MiTextWidgetModel secondaryFieldModel) {}

	@Override
	public MiOpt<MiTextWidgetModel> getSecondaryField() {
		return McOpt.none();
	}

	@Override
	public void setSecondaryFieldAlignment(final int alignment) {}

	@Override
	public int getSecondaryFieldAlignment() {
		// Reported even though no secondary field can be set.
		return SWT.RIGHT;
	}

	@Override
	public MiText getShadowTitle() {
		return model.getShadowTitle();
	}

	@Override
	public boolean isLinkEnabled() {
		return model.isLinkEnabled();
	}

	@Override
	public void retrieveFocus() {}

	@Override
	public void selectText() {}

}
