/*
 * A visitor base that routes every typed visit callback, plain and restriction alike, to one
 * abstract visitDefault. A subclass overrides only the callbacks it can handle and deals with the
 * rest in one place. The restriction factory relies on this: its anonymous visitors override the
 * kinds they can convert and let visitDefault throw for everything else.
 */
package com.zalralix.widgets.values;

public abstract class McDefaultGuiValueVisitor<R> implements MiGuiValueVisitor<R> {

	/**
	 * This is the fallback for every callback that is not overridden. It receives the value typed
	 * only as MiGuiValue, so a subclass that needs the concrete type must override the specific
	 * visit method instead.
	 */
	public abstract R visitDefault(MiGuiValue<?> guiValue);

	@Override
	public R visitAmount(final McAmountGuiValue guiValue) {
		return visitDefault(guiValue);
	}

	@Override
	public R visitBoolean(final McBooleanGuiValue guiValue) {
		return visitDefault(guiValue);
	}

	@Override
	public R visitDate(final McDateGuiValue guiValue) {
		return visitDefault(guiValue);
	}

	@Override
	public R visitInteger(final McIntegerGuiValue guiValue) {
		return visitDefault(guiValue);
	}

	@Override
	public R visitTimeDuration(final McTimeDurationGuiValue guiValue) {
		return visitDefault(guiValue);
	}

	@Override
	public R visitString(final McStringGuiValue guiValue) {
		return visitDefault(guiValue);
	}

	@Override
	public R visitTime(final McTimeGuiValue guiValue) {
		return visitDefault(guiValue);
	}

	@Override
	public R visitPopup(final McPopupGuiValue guiValue) {
		return visitDefault(guiValue);
	}

	@Override
	public R visitDecimal(final McDecimalGuiValue guiValue) {
		return visitDefault(guiValue);
	}

	@Override
	public R visitChartData(final McChartDataGuiValue guiValue) {
		return visitDefault(guiValue);
	}

	/**
	 * Restriction callbacks fall back the same way. A subclass that overrides only plain-value
	 * callbacks still reaches visitDefault when it is handed a restriction.
	 */
	@Override
	public R visitAmountRestriction(final McAmountRestrictionGuiValue amountRestriction) {
		return visitDefault(amountRestriction);
	}

	@Override
	public R visitBooleanRestriction(final McBooleanRestrictionGuiValue booleanRestriction) {
		return visitDefault(booleanRestriction);
	}

	@Override
	public R visitDateRestriction(final McDateRestrictionGuiValue dateRestriction) {
		return visitDefault(dateRestriction);
	}

	@Override
	public R visitIntegerRestriction(final McIntegerRestrictionGuiValue integerRestriction) {
		return visitDefault(integerRestriction);
	}

	@Override
	public R visitTimeDurationRestriction(final McTimeDurationRestrictionGuiValue timeDurationRestriction) {
		return visitDefault(timeDurationRestriction);
	}

	@Override
	public R visitStringRestriction(final McStringRestrictionGuiValue stringRestriction) {
		return visitDefault(stringRestriction);
	}

	@Override
	public R visitTimeRestriction(final McTimeRestrictionGuiValue timeRestriction) {
		return visitDefault(timeRestriction);
	}

	@Override
	public R visitPopupRestriction(final McPopupRestrictionGuiValue popupRestriction) {
		return visitDefault(popupRestriction);
	}

	@Override
	public R visitDecimalRestriction(final McDecimalRestrictionGuiValue decimalRestriction) {
		return visitDefault(decimalRestriction);
	}

}
