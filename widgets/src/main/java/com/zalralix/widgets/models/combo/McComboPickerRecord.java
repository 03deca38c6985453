package com.zalralix.widgets.models.combo;

import com.zalralix.api.data.type.McStringDataType;
import com.zalralix.ui.style.MeTextJustification;
import com.zalralix.ui.style.MiWidgetStyle;
import com.zalralix.util.McOpt;
import com.zalralix.util.McText;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.listener.MiListener;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.widgets.models.MeDirection;
import com.zalralix.widgets.models.MiTextWidgetModel;
import com.zalralix.widgets.models.table.MiTableRowIdentifier;
import com.zalralix.widgets.models.table.MiTableWidgetRecord;
import com.zalralix.widgets.ui.link.McLink;

import org.eclipse.swt.SWT;

/**
 * One row of the combo picker popup. It shows a single text and keeps only expanded and selected
 * state. Children, parent and row id are null.
 */
public class McComboPickerRecord implements MiTableWidgetRecord<MiTextWidgetModel> {

	private final MiText string;

	private final int recordIndex;
	private boolean isExpanded;

	private boolean selected;

	public McComboPickerRecord(MiText string, int recordIndex) {
		this.string = string;
		this.recordIndex = recordIndex;
	}

	@Override
	public MiOpt<MiTextWidgetModel> getCellModel(MiIdentifier columnId) {
		// A new read-only text model is built on every call, and columnId is ignored. Every column
		// therefore shows the same string, and nothing set on the model persists between calls.
		return McOpt.opt(new MiTextWidgetModel() {

			@Override
			public void focusGained() {
				// Nothing to do
			}

			@Override
			public int getFieldCaretPosition() {
				return 0;
			}

			@Override
			public String getGuiValue(boolean useFormatting, boolean isEditMode) {
				return string.asString();
			}

			@Override
			public MiList<McLink> getLinks(boolean useFormatting, boolean isEditMode) {
				return McTypeSafe.emptyList();
			}

			@Override
			public boolean isValueEmpty() {
				return false;
			}

			@Override
			public boolean isValueValid() {
				return true;
			}

			@Override
			public void linkActivated() {
				// Nothing to do
			}

			@Override
			public void setGuiValue(String value) {
				// Can not be done
			}

			@Override
			public void updateCaretPosition(int newCaretPosition) {
				// Nothing to do

			}

			@Override
			public void closeStateChanged() {
				// Nothing to do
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
			public void mandatoryStateChanged() {
				// Nothing to do
			}

			@Override
			public void updateCaretPosition() {
				// Nothing to do
			}

			@Override
			public void valueChanged(boolean useFormatting) {
				// Nothing to do
			}

			@Override
			public void waitingStateChanged() {
				// Nothing to do
			}

			@Override
			public void shadowTitleChanged() {
				// Nothing to do
			}

			@Override
			public void addListener(MiListener listener) {
				// Nothing to do
			}

			@Override
			public void removeListener(MiListener listener) {
				// Nothing to do
			}

			@Override
			public String getId() {
				return "";
			}

			@Override
			public MiWidgetStyle getWidgetStyle() {
				// Callers must handle a null style here.
				return null; // Not supported
			}

			@Override
			public void tabPressed() {
				// Tab and Shift+Tab throw here, while McComboPickerWidgetModel ignores them.
				throw McError.createNotYetImplemented();
			}

			@Override
			public void shiftTabPressed() {
				throw McError.createNotYetImplemented();
			}

			@Override
			public MeTextJustification getDefaultTextAlignment() {
				return MeTextJustification.LEFT;
			}

			@Override
			public MiText getTooltip() {
				return McText.undefined();
			}

			@Override
			public void setSecondaryField(MiTextWidgetModel secondaryFieldModel) {
				// Nothing to do
			}

			@Override
			public MiOpt<MiTextWidgetModel> getSecondaryField() {
				return McOpt.none();
			}

			@Override
			public void setSecondaryFieldAlignment(int alignment) {
				// Nothing to do
			}

			@Override
			public int getSecondaryFieldAlignment() {
				// Same value as McComboPickerWidgetModel.getSecondaryFieldAlignment. Keep the two
				// in step.
				return SWT.RIGHT;
			}

			@Override
			public void selectionChanged() {
				// Nothing to do
			}

			@Override
			public void endEditing() {
				// Nothing to do
			}

			@Override
			public void acquireFocus(MeDirection direction) {
				// Nothing to do
			}

			@Override
			public void acquireFocusWithoutSelection() {
				// Nothing to do
			}

			@Override
			public void retrieveFocus() {
				// Nothing to do
			}

			@Override
			public void widgetStyleChanged() {
				// Nothing to do
			}

			@Override
			public MiText getShadowTitle() {
				return McText.undefined();
			}

			@Override
			public MiOpt<Integer> getMaxLength() {
				return McOpt.opt(McStringDataType.MAX_VALUE);
			}

			@Override
			public boolean isLinkEnabled() {
				// Throws, while McComboPickerWidgetModel returns false.
				throw McError.createNotSupported(); // Should not be called
			}

			@Override
			public String getGuiValue() {
				return getGuiValue(true, false);
			}

			@Override
			public String copyValue() {
				return getGuiValue();
			}

			@Override
			public void touch() {
				// A combo box widget cannot be touched.
			}

			@Override
			public boolean wasTouched() {
				// A combo box widget cannot be touched.
				return false;
			}

			@Override
			public void untouch() {
				// A combo box widget cannot be touched.
			}

			@Override
			public void selectText() {
				// Nothing to do
			}

		});
	}

	@Override
	public boolean hasCellModel(MiIdentifier columnId) {
		// Always true, matching getCellModel, which never returns none.
		return true;
	}

	@Override
	public MiTableWidgetRecord<MiTextWidgetModel>[] getChildren() {
		// Nothing to do
		return null;
	}

	@Override
	public MiTableWidgetRecord getParent() {
		// Nothing to do
		return null;
	}

	@Override
	public MiTableRowIdentifier getRowId() {
		// Nothing to do
		return null;
	}

	@Override
	public int getRowIndex() {
		// This is the position in the items array the record was built from, not the position
		// among records. Null items are skipped without renumbering, so the two can differ.
		return recordIndex;
	}

	@Override
	public boolean hasChildren() {
		return false;
	}

	@Override
	public void addListener(MiListener listener) {
		// Nothing to do

	}

	@Override
	public void removeListener(MiListener listener) {
		// Nothing to do
	}

	@Override
	public boolean isExpanded() {
		return isExpanded;
	}

	@Override
	public void setExpanded(boolean expanded) {
		this.isExpanded = expanded;
	}

	@Override
	public boolean isCellSelected(MiIdentifier columnId) {
		return false; // Nothing can be selected, since it is only
		// the string which is shown. Use isSelected instead.
	}

	@Override
	public boolean isSelected() {
		return selected;
	}

	@Override
	public void setSelected(boolean b) {
		this.selected = b;
	}

	@Override
	public boolean isEmpty() {
		return false;
	}

	@Override
	public void clearCache() {
		// Nothing to do
	}

	@Override
	public void setMultiSelected(boolean b) {
		// Nothing to do
	}

}
