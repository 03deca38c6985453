/*
 * Serves as a read-only text cell that always shows an empty string. The value getter returns the
 * shared empty string value and the setter throws the value away, so a write is never seen by a
 * later read. The style given to the constructor is returned unchanged, and every focus, caret,
 * key and change callback does nothing.
 */
package com.zalralix.widgets.models.empty;

import com.zalralix.ui.style.MeTextJustification;
import com.zalralix.ui.style.MiWidgetStyle;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.widgets.models.McAbstractTextModel;
import com.zalralix.widgets.ui.link.McLink;
import com.zalralix.widgets.values.McStringGuiValue;
import com.zalralix.widgets.values.MiGuiValue;

public class McEmptyTextModel extends McAbstractTextModel<MiGuiValue<String>, String> {

	private final MiWidgetStyle widgetStyle;

	public McEmptyTextModel(MiWidgetStyle widgetStyle)
	{
		this.widgetStyle = widgetStyle;
	}

	@Override
	protected MiGuiValue<String> getModelValue()
	{
		return McStringGuiValue.EMPTY;
	}

	@Override
	protected void setModelValue(MiGuiValue<String> value)
	{
		// do nothing...
	}

	@Override
	public boolean isMandatory()
	{
		return false;
	}

	/**
	 * Reports the value as empty yet valid, so the cell never flags a missing or wrong entry;
	 * isMandatory answers false as well.
	 */
	@Override
	public boolean isValueEmpty()
	{
		return true;
	}

	@Override
	public boolean isValueValid()
	{
		return true;
	}

	@Override
	public boolean isClosed()
	{
		return false;
	}

	@Override
	public void focusGained()
	{
		// Do nothing
	}

	@Override
	public void updateCaretPosition(int newCaretPosition)
	{
		// Do nothing
	}

	/**
	 * The caret stays at 0 because both updateCaretPosition overloads ignore their input.
	 */
	@Override
	public int getFieldCaretPosition()
	{
		return 0;
	}

	@Override
	public boolean isWaiting() {
		return false;
	}

	@Override
	public void updateCaretPosition()
	{
		// Do nothing
	}

	@Override
	public void closeStateChanged()
	{
		// Do nothing
	}

	@Override
	public void mandatoryStateChanged()
	{
		// Do nothing
	}

	@Override
	public void valueChanged(boolean useFormatting)
	{
		// Do nothing
	}

	@Override
	public void waitingStateChanged()
	{
		// Do nothing
	}

	/**
	 * Every instance returns the same empty id, so ids cannot tell these models apart.
	 */
	@Override
	public String getId()
	{
		return "";
	}

	@Override
	public MiWidgetStyle getWidgetStyle()
	{
		return this.widgetStyle;
	}

	@Override
	public void tabPressed()
	{
		// Do nothing
	}

	@Override
	public void shiftTabPressed()
	{
		// Do nothing
	}

	@Override
	public MeTextJustification getDefaultTextAlignment() {
		return MeTextJustification.LEFT;
	}

	@Override
	public void selectionChanged() {
	}

	/**
	 * None here means no maximum length is reported for the cell.
	 */
	@Override
	public MiOpt<Integer> getMaxLength() {
		return McOpt.none();
	}

	/**
	 * touch stores nothing, so wasTouched stays false.
	 */
	@Override
	public void touch() {
	}

	@Override
	public boolean wasTouched() {
		return false;
	}

	@Override
	public MiList<McLink> getLinks(boolean useFormatting, boolean isEditMode) {
		return McTypeSafe.emptyList();
	}

	@Override
	public boolean isEmpty() {
		return true;
	}
}
