/*
 * Provides a base text-field model that turns typed text into typed GUI values and back, and
 * relays widget events to observers. Subclasses own the stored value through setModelValue and
 * getModelValue. setGuiValue parses text with a formatter picked from the current value, and
 * stores either the parsed value or an invalid value that keeps the raw text. getGuiValue formats
 * the stored value using parameters taken from the widget style. Most notification and focus
 * methods just fire a matching change id, while the link action, secondary field, its alignment
 * and a touched flag are plain per-instance state.
 */
package com.zalralix.widgets.models;

import com.zalralix.api.query.MeRestrictionOperator;
import com.zalralix.ui.style.MeNegativeNumberFormat;
import com.zalralix.ui.style.MiWidgetStyle;
import com.zalralix.util.McOpt;
import com.zalralix.util.McText;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.listener.McObserved;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.widgets.formatters.McParseException;
import com.zalralix.widgets.formatters.McValueFormatterFactory;
import com.zalralix.widgets.formatters.MiValueFormatter;
import com.zalralix.widgets.util.McFormatParameters;
import com.zalralix.widgets.util.McStyleManager;
import com.zalralix.widgets.util.MiFormatParameters;
import com.zalralix.widgets.values.McAmountGuiValue;
import com.zalralix.widgets.values.McAmountRestrictionGuiValue;
import com.zalralix.widgets.values.McBooleanGuiValue;
import com.zalralix.widgets.values.McBooleanRestrictionGuiValue;
import com.zalralix.widgets.values.McChartDataGuiValue;
import com.zalralix.widgets.values.McDateGuiValue;
import com.zalralix.widgets.values.McDateRestrictionGuiValue;
import com.zalralix.widgets.values.McDecimalGuiValue;
import com.zalralix.widgets.values.McDecimalRestrictionGuiValue;
import com.zalralix.widgets.values.McIntegerGuiValue;
import com.zalralix.widgets.values.McIntegerRestrictionGuiValue;
import com.zalralix.widgets.values.McPopupGuiValue;
import com.zalralix.widgets.values.McPopupRestrictionGuiValue;
import com.zalralix.widgets.values.McStringGuiValue;
import com.zalralix.widgets.values.McStringRestrictionGuiValue;
import com.zalralix.widgets.values.McTimeDurationGuiValue;
import com.zalralix.widgets.values.McTimeDurationRestrictionGuiValue;
import com.zalralix.widgets.values.McTimeGuiValue;
import com.zalralix.widgets.values.McTimeRestrictionGuiValue;
import com.zalralix.widgets.values.MiGuiValue;
import com.zalralix.widgets.values.MiGuiValueVisitor;

import org.eclipse.swt.SWT;

/**
 * S is the GUI value kind the subclass stores and T the type it wraps; formatters are typed on
 * both.
 */
public abstract class McAbstractTextModel<S extends MiGuiValue<T>, T> extends McObserved implements MiTextWidgetModel {
	/**
	 * Returned by getGuiValue when the editor value is null.
	 */
	private static final String EMPTY_STRING = "";
	private Runnable linkClicker;
	private MiOpt<MiTextWidgetModel> secondaryFieldModel = McOpt.none();
	/**
	 * Defaults to SWT.RIGHT; setSecondaryFieldAlignment stores any int it is given without
	 * checking it.
	 */
	private int secondaryFieldAlignment = SWT.RIGHT;
	/**
	 * Starts false and is changed only by touch and untouch.
	 */
	private boolean wasTouched;

	@Override
	public void setGuiValue(final String guiValue) {
		try {
			final S v = getValueFormatter().stringToValue(guiValue);
			setModelValue(v);
		} catch(final McParseException e) {
			setInvalidValue(guiValue, e);
		}
	}

	@Override
	public String getGuiValue(final boolean useFormatting, final boolean isEditMode) {
		final S value = getModelValue();
		if(!value.isValid()
			|| value.isEmpty()
			|| (!useFormatting && (value.getEditorValue() instanceof String))) {
			return value.getEditorValue() != null ? value.getEditorValue().toString() : EMPTY_STRING;
		} else {
			@SuppressWarnings("unchecked")
			final MiValueFormatter<S, T> valueFormatter = McValueFormatterFactory.getFormatter(value, getMaxLength());
			final MiFormatParameters formatParameters = new McFormatParameters.McBuilder(isEditMode)
					.zeroSuppression(isZeroSuppressed())
					.negativeNumberFormat(getNegativeNumberFormat())
					.operatorsToOmit(getOperatorsToOmit())
					.build();
			return valueFormatter.valueToString(value, formatParameters);
		}
	}

	/**
	 * Takes the widget's own style first, then the theme's text-based field style, then false; for
	 * example, no widget setting and a theme setting of true gives true.
	 */
	private boolean isZeroSuppressed() {
		final MiWidgetStyle defaultWidgetStyle = McStyleManager.getInstance().getTheme().getTextBasedFieldStyle();
		return getWidgetStyle().isZeroSuppression().getElse(defaultWidgetStyle.isZeroSuppression().getElse(false));
	}

	/**
	 * Uses the same fallback chain as isZeroSuppressed, ending at MeNegativeNumberFormat.PRE when
	 * neither style sets a format.
	 */
	private MeNegativeNumberFormat getNegativeNumberFormat() {
		final MiWidgetStyle defaultWidgetStyle = McStyleManager.getInstance().getTheme().getTextBasedFieldStyle();
		return getWidgetStyle().getNegativeNumberFormat().getElse(defaultWidgetStyle.getNegativeNumberFormat().getElse(MeNegativeNumberFormat.PRE));
	}

	/**
	 * Empty by default, so nothing is omitted from the formatted output unless a subclass
	 * overrides this.
	 */
	protected MiList<MeRestrictionOperator> getOperatorsToOmit() {
		return McTypeSafe.emptyList();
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
	public MiText getShadowTitle() {
		return McText.undefined();
	}

	@Override
	public boolean isValueEmpty() {
		return getModelValue().isEmpty();
	}

	@Override
	public boolean isValueValid() {
		return getModelValue().isValid();
	}

	@SuppressWarnings("unchecked")
	protected MiValueFormatter<S, T> getValueFormatter() {
		return McValueFormatterFactory.getFormatter(getModelValue(), getMaxLength());
	}

	private void setInvalidValue(final String invalidValue, final McParseException e) {
		setModelValue(createInvalidValue(invalidValue, e));
	}

	/**
	 * Dispatches on the kind of the current value. Plain kinds build an invalid value from the raw
	 * text and the exception's validation message. Restriction kinds build a new restriction from
	 * the raw text alone, without the message. Both Boolean kinds throw an error and chart data
	 * throws not-supported, so setGuiValue fails for those values whenever parsing fails.
	 */
	private S createInvalidValue(final String invalidValue, final McParseException e) {
		return getModelValue().accept(new MiGuiValueVisitor<S>() {
			@Override
			public S visitAmount(final McAmountGuiValue guiValue) {
				return (S)McAmountGuiValue.createInvalid(invalidValue, e.getValidationMessage());
			}

			@Override
			public S visitBoolean(final McBooleanGuiValue guiValue) {
				throw McError.create("A Boolean value can not be invalid");
			}

			@Override
			public S visitDate(final McDateGuiValue guiValue) {
				return (S)McDateGuiValue.createInvalid(invalidValue, e.getValidationMessage());
			}

			@Override
			public S visitInteger(final McIntegerGuiValue guiValue) {
				return (S)McIntegerGuiValue.createInvalid(invalidValue, e.getValidationMessage());
			}

			@Override
			public S visitDecimal(final McDecimalGuiValue guiValue) {
				return (S)McDecimalGuiValue.createInvalid(invalidValue, e.getValidationMessage());
			}

			@Override
			public S visitTimeDuration(final McTimeDurationGuiValue guiValue) {
				return (S)McTimeDurationGuiValue.createInvalid(invalidValue, e.getValidationMessage());
			}

			@Override
			public S visitString(final McStringGuiValue guiValue) {
				return (S)McStringGuiValue.createInvalid(invalidValue, e.getValidationMessage());
			}

			@Override
			public S visitTime(final McTimeGuiValue guiValue) {
				return (S)McTimeGuiValue.createInvalid(invalidValue, e.getValidationMessage());
			}

			@Override
			public S visitPopup(final McPopupGuiValue guiValue) {
				return (S)McPopupGuiValue.createInvalid(invalidValue, e.getValidationMessage());
			}

			@Override
			public S visitChartData(final McChartDataGuiValue guiValue) {
				throw McError.createNotSupported();
			}

			@Override
			public S visitAmountRestriction(final McAmountRestrictionGuiValue guiValue) {
				return (S)new McAmountRestrictionGuiValue(invalidValue);
			}

			@Override
			public S visitBooleanRestriction(final McBooleanRestrictionGuiValue guiValue) {
				throw McError.create("A Boolean value can not be invalid");
			}

			@Override
			public S visitDateRestriction(final McDateRestrictionGuiValue guiValue) {
				return (S)new McDateRestrictionGuiValue(invalidValue);
			}

			@Override
			public S visitIntegerRestriction(final McIntegerRestrictionGuiValue guiValue) {
				return (S)new McIntegerRestrictionGuiValue(invalidValue);
			}

			@Override
			public S visitDecimalRestriction(final McDecimalRestrictionGuiValue guiValue) {
				return (S)new McDecimalRestrictionGuiValue(invalidValue);
			}

			@Override
			public S visitStringRestriction(final McStringRestrictionGuiValue guiValue) {
				return (S)new McStringRestrictionGuiValue(invalidValue);
			}

			@Override
			public S visitTimeRestriction(final McTimeRestrictionGuiValue guiValue) {
				return (S)new McTimeRestrictionGuiValue(invalidValue);
			}

			@Override
			public S visitTimeDurationRestriction(final McTimeDurationRestrictionGuiValue guiValue) {
				return (S)new McTimeDurationRestrictionGuiValue(invalidValue);
			}

			@Override
			public S visitPopupRestriction(final McPopupRestrictionGuiValue guiValue) {
				return (S)new McPopupRestrictionGuiValue(invalidValue);
			}
		});
	}

	protected abstract void setModelValue(S guiValue);

	protected abstract S getModelValue();

	@Override
	public void linkActivated() {
		if(linkClicker != null) {
			linkClicker.run();
		} else {
			throw McError.create("Click action is not defined");
		}
	}

	public void setLinkAction(final Runnable runnable) {
		linkClicker = runnable;
	}

	@Override
	public void valueChanged(final boolean useFormatting) {
		if(useFormatting) {
			fireSimpleChanged(VALUE_CHANGED);
		} else {
			fireSimpleChanged(RAW_VALUE_CHANGED);
		}
	}

	@Override
	public void waitingStateChanged() {
		fireSimpleChanged(WAITING_STATE_CHANGED);
	}

	@Override
	public void shadowTitleChanged() {
		fireSimpleChanged(SHADOW_TITLE_CHANGED);
	}

	@Override
	public void mandatoryStateChanged() {
		fireSimpleChanged(MANDATORY_STATE_CHANGED);
	}

	@Override
	public void closeStateChanged() {
		fireSimpleChanged(CLOSED_STATE_CHANGED);
	}

	@Override
	public void updateCaretPosition() {
		fireSimpleChanged(CHANGE_CARET_POSITION_EVENT);
	}

	@Override
	public void acquireFocus(final MeDirection direction) {
		if(direction == MeDirection.NO_DIRECTION) {
			fireSimpleChanged(SET_FOCUS_EVENT);
		} else if(direction == MeDirection.TAB) {
			fireSimpleChanged(SET_FOCUS_ON_TAB_EVENT);
		} else if(direction == MeDirection.SHIFT_TAB) {
			fireSimpleChanged(SET_FOCUS_ON_SHIFT_TAB_EVENT);
		} else {
			throw new IllegalArgumentException("Unknown MeDirection item: " + direction.name());
		}
	}

	@Override
	public void acquireFocusWithoutSelection() {
		fireSimpleChanged(SET_FOCUS_WO_SELECTION_EVENT);
	}

	@Override
	public void retrieveFocus() {
		//Do nothing
	}

	@Override
	public void widgetStyleChanged() {
		fireSimpleChanged(WIDGET_STYLE_CHANGED);
	}

	@Override
	public String toString() {
		return "McAbstractTextModel";
	}

	@Override
	public MiText getTooltip() {
		return McText.undefined();
	}

	@Override
	public void endEditing() {
		// default nothing
	}

	@Override
	public void setSecondaryField(final MiTextWidgetModel newSecondaryFieldModel) {
		secondaryFieldModel = McOpt.opt(newSecondaryFieldModel);
	}

	@Override
	public MiOpt<MiTextWidgetModel> getSecondaryField() {
		return secondaryFieldModel;
	}

	@Override
	public void setSecondaryFieldAlignment(final int alignment) {
		secondaryFieldAlignment = alignment;
	}

	@Override
	public int getSecondaryFieldAlignment() {
		return secondaryFieldAlignment;
	}

	@Override
	public boolean isLinkEnabled() {
		return false;
	}

	@Override
	public void touch() {
		wasTouched = true;
	}

	@Override
	public boolean wasTouched() {
		return wasTouched;
	}

	@Override
	public void untouch() {
		wasTouched = false;
	}

	@Override
	public void selectText() {
		fireSimpleChanged(SELECT_TEXT);
	}

	// snapshot of the field's unformatted value and caret position
	private static class McAbstractTextModelState {
		private final String guiValue;
		private final int fieldCaretPosition;

		public McAbstractTextModelState(final String guiValue, final int fieldCaretPosition) {
			this.guiValue = guiValue;
			this.fieldCaretPosition = fieldCaretPosition;
		}

		@Override
		public String toString() {
			return "McAbstractTextModelState [guiValue=" + guiValue + ", fieldCaretPosition=" + fieldCaretPosition + "]";
		}

		/**
		 * Combines caret position and text with the prime-31 scheme; a null text contributes 0,
		 * which matches how equals treats null.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + fieldCaretPosition;
			result = prime * result + (guiValue == null ? 0 : guiValue.hashCode());
			return result;
		}

		@Override
		public boolean equals(final Object obj) {
			if(this == obj) {
				return true;
			}
			if(obj == null) {
				return false;
			}
			if(getClass() != obj.getClass()) {
				return false;
			}
			final McAbstractTextModelState other = (McAbstractTextModelState)obj;
			if(fieldCaretPosition != other.fieldCaretPosition) {
				return false;
			}
			if(guiValue == null) {
				if(other.guiValue != null) {
					return false;
				}
			} else if(!guiValue.equals(other.guiValue)) {
				return false;
			}
			return true;
		}
	}

	@Override
	public MiOpt<Object> getSelectedTextInFocusedFieldState() {
		return McOpt.opt(new McAbstractTextModelState(getGuiValue(false, false), getFieldCaretPosition()));
	}

}
