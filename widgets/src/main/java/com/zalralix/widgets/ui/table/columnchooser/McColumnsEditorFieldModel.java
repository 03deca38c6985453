/*
 * Backs the column chooser's filter text field with a minimal text model. The current value lives
 * in a single field that starts as the empty string value, and the string passed to the
 * constructor is returned as the shadow title. The field is left-aligned, never mandatory, closed
 * or waiting, and has no id, style or links. Its length is capped at McStringDataType.MAX_VALUE,
 * and its focus, tab, selection and caret callbacks do nothing.
 */
package com.zalralix.widgets.ui.table.columnchooser;

import com.zalralix.api.data.type.McStringDataType;
import com.zalralix.ui.style.McWidgetStyle;
import com.zalralix.ui.style.MeTextJustification;
import com.zalralix.ui.style.MiWidgetStyle;
import com.zalralix.util.McOpt;
import com.zalralix.util.McText;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.widgets.models.McAbstractTextModel;
import com.zalralix.widgets.ui.link.McLink;
import com.zalralix.widgets.values.McStringGuiValue;
import com.zalralix.widgets.values.MiGuiValue;

import org.eclipse.swt.SWT;

/**
 * A field model for the column chooser filter field.
 */
final class McColumnsEditorFieldModel extends McAbstractTextModel<MiGuiValue<String>, String> {

	/**
	 * getModelValue returns whatever setModelValue last stored; nothing else in this class changes
	 * the value.
	 */
	private MiGuiValue<String> modelValue = McStringGuiValue.EMPTY;
	private final String shadowTitle;

	public McColumnsEditorFieldModel(final String shadowTitle) {
		this.shadowTitle = shadowTitle;
	}

	@Override
	protected MiGuiValue<String> getModelValue() {
		return this.modelValue;
	}

	@Override
	protected void setModelValue(final MiGuiValue<String> value) {
		this.modelValue = value;
	}

	@Override
	public void focusGained() {
	}

	@Override
	public MeTextJustification getDefaultTextAlignment() {
		return MeTextJustification.LEFT;
	}

	@Override
	public int getFieldCaretPosition() {
		// The caret is always reported at position 0, and updateCaretPosition discards new
		// positions, so no caret position is remembered.
		return 0;
	}

	@Override
	public int getSecondaryFieldAlignment() {
		return SWT.LEFT;
	}

	@Override
	public void updateCaretPosition(final int newCaretPosition) {
	}

	@Override
	public String getId() {
		return null;
	}

	@Override
	public MiWidgetStyle getWidgetStyle() {
		return McWidgetStyle.emptyWidgetStyle();
	}

	@Override
	public boolean isClosed() {
		return false;
	}

	@Override
	public boolean isMandatory() {
		return false;
	}

	@Override
	public boolean isWaiting() {
		return false;
	}

	@Override
	public void shiftTabPressed() {
	}

	@Override
	public void tabPressed() {
	}

	@Override
	public void selectionChanged() {
	}

	@Override
	public MiText getShadowTitle() {
		// Each call wraps the constructor's string in a new text.
		return McText.text(this.shadowTitle);
	}

	@Override
	public MiOpt<Integer> getMaxLength() {
		return McOpt.opt(McStringDataType.MAX_VALUE);
	}

	@Override
	public MiList<McLink> getLinks(final boolean useFormatting, final boolean isEditMode) {
		return McTypeSafe.<McLink> emptyList();
	}

}
