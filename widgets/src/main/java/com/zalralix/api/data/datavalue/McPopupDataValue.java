package com.zalralix.api.data.datavalue;

import com.zalralix.api.data.type.McPopupDataType;
import com.zalralix.util.McOpt;
import com.zalralix.util.McText;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.typesafe.MiList;

/**
 * A value of a popup type: ordinal, title and literal name. A raw value carries only its type and
 * literal name and is resolved through the popup cache; a type entry carries the predefined values
 * of its type.
 */
public final class McPopupDataValue extends McDataValue {
	/** The ordinal of an empty popup value. */
	public static final Integer NIL_ORDINAL = Integer.valueOf(-1);
	public static final MiText EMPTY_TITLE = McText.empty();
	@SuppressWarnings("unchecked")
	public static final MiOpt<Integer> UNDEFINED_TYPE_VERSION = McOpt.none();

	private final McPopupDataType type;
	private final boolean isNull;
	private final boolean isRaw;
	private final Integer ordinal;
	private final MiText title;
	private final MiLiteralName literalName;
	private final MiOpt<Integer> typeVersion;
	private final MiOpt<MiList<McPopupDataValue>> predefinedValues;

	@SuppressWarnings("unchecked")
	private McPopupDataValue(final MiKey popupType, final boolean isNull, final boolean isRaw, final Integer ordinal, final MiText title,
			final MiLiteralName literalName, final MiOpt<Integer> typeVersion, final MiList<McPopupDataValue> predefinedValues) {
		this.type = new McPopupDataType(popupType);
		this.isNull = isNull;
		this.isRaw = isRaw;
		this.ordinal = ordinal;
		this.title = title;
		this.literalName = literalName;
		this.typeVersion = typeVersion;
		this.predefinedValues = McOpt.opt(predefinedValues);
	}

	public static McPopupDataValue getNull(final MiKey popupType) {
		return new McPopupDataValue(popupType, true, false, NIL_ORDINAL, EMPTY_TITLE, McLiteralName.NIL, UNDEFINED_TYPE_VERSION, null);
	}

	public static McPopupDataValue create(final MiText title, final MiKey popupType, final MiLiteralName literalName, final int ordinal,
			final MiOpt<Integer> typeVersion) {
		return new McPopupDataValue(popupType, false, false, Integer.valueOf(ordinal), title, literalName, typeVersion, null);
	}

	/** A value known only by its literal name, as long as it is not resolved. */
	public static McPopupDataValue createRaw(final MiKey popupType, final MiLiteralName literalName) {
		return new McPopupDataValue(popupType, false, true, NIL_ORDINAL, EMPTY_TITLE, literalName, UNDEFINED_TYPE_VERSION, null);
	}

	/** The entry of a popup type with its predefined values, as held by the popup cache. */
	public static McPopupDataValue createTypeEntry(final MiKey popupType, final MiList<McPopupDataValue> predefinedValues) {
		return new McPopupDataValue(popupType, true, false, NIL_ORDINAL, EMPTY_TITLE, McLiteralName.NIL, UNDEFINED_TYPE_VERSION,
				predefinedValues);
	}

	@Override
	public boolean isNull() {
		return this.isNull;
	}

	public boolean isRaw() {
		return this.isRaw;
	}

	@Override
	public McPopupDataType getType() {
		return this.type;
	}

	public MiKey getPopupType() {
		return this.type.getTypeName();
	}

	/** The ordinal. */
	public Integer getValue() {
		return this.ordinal;
	}

	public MiText getTitle() {
		return this.title;
	}

	public MiLiteralName getLiteralName() {
		return this.literalName;
	}

	public MiOpt<Integer> getTypeVersion() {
		return this.typeVersion;
	}

	public MiOpt<MiList<McPopupDataValue>> getPredefinedValues() {
		return this.predefinedValues;
	}

	@Override
	public String getAsString() {
		return this.isNull ? "" : this.isRaw ? this.literalName.asString() : this.ordinal.toString();
	}

	@Override
	public <R> R accept(final MiDataValueVisitor<R> visitor) {
		return visitor.visitPopup(this);
	}
}
