/*
 * Holds immutable number-formatting options for widgets, built through McBuilder. Edit mode is
 * fixed when the builder is created. The other options default to no zero suppression, the PRE
 * negative format and an empty list of operators to omit. A shared non-edit-mode default and a
 * factory for edit-mode defaults cover the common cases.
 */
package com.zalralix.widgets.util;

import com.zalralix.api.query.MeRestrictionOperator;
import com.zalralix.ui.style.MeNegativeNumberFormat;
import com.zalralix.util.MiBuilder;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

public final class McFormatParameters implements MiFormatParameters {

	private final boolean isEditMode;
	private final boolean isZeroSuppression;
	private final MeNegativeNumberFormat negativeNumberFormat;
	private final MiList<MeRestrictionOperator> operatorsToOmit;

	public static class McBuilder implements MiBuilder<MiFormatParameters> {

		private final boolean isEditMode;
		private boolean isZeroSuppression = false;
		private MeNegativeNumberFormat negativeNumberFormat = MeNegativeNumberFormat.PRE;
		/**
		 * Empty list by default; operatorsToOmit replaces it with the caller's list reference,
		 * which the built parameters then hold as given.
		 */
		private MiList<MeRestrictionOperator> operatorsToOmit = McTypeSafe.<MeRestrictionOperator> emptyList();

		public McBuilder(boolean isEditMode) {
			this.isEditMode = isEditMode;
		}

		public McBuilder zeroSuppression(boolean _isZeroSuppression) {
			this.isZeroSuppression = _isZeroSuppression;
			return this;
		}

		public McBuilder negativeNumberFormat(MeNegativeNumberFormat _negativeNumberFormat) {
			this.negativeNumberFormat = _negativeNumberFormat;
			return this;
		}

		public McBuilder operatorsToOmit(MiList<MeRestrictionOperator> _operatorsToOmit) {
			this.operatorsToOmit = _operatorsToOmit;
			return this;
		}

		@Override
		public MiFormatParameters build() {
			return new McFormatParameters(this);
		}

	}

	/**
	 * Built at class initialization with edit mode off and every builder default; getDefault
	 * returns this same object each time.
	 */
	private static final MiFormatParameters DEFAULT = new McBuilder(false).build();

	private McFormatParameters(McBuilder builder) {
		isEditMode = builder.isEditMode;
		isZeroSuppression = builder.isZeroSuppression;
		negativeNumberFormat = builder.negativeNumberFormat;
		operatorsToOmit = builder.operatorsToOmit;
	}

	public static MiFormatParameters getDefault() {
		return DEFAULT;
	}

	public static MiFormatParameters editModeWithDefaults(boolean isEditMode) {
		// Creates a new object on each call, even for false, where getDefault already holds the
		// same values.
		return new McBuilder(isEditMode).build();
	}

	@Override
	public boolean isEditMode() {
		return isEditMode;
	}

	@Override
	public boolean isZeroSuppression() {
		return isZeroSuppression;
	}

	@Override
	public MeNegativeNumberFormat getNegativeNumberFormat() {
		return negativeNumberFormat;
	}

	@Override
	public MiList<MeRestrictionOperator> getOperatorsToOmit() {
		return operatorsToOmit;
	}

}
