/*
 * Describes popup values, keyed by a popup type name. Unlike the singleton types, callers
 * construct each instance, so two types with the same name are separate objects.
 */
package com.zalralix.api.data.type;

import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.api.data.datavalue.McPopupDataValue;
import com.zalralix.util.MiKey;

/**
 * The type of popup values: one per popup type name.
 */
public final class McPopupDataType implements MiDataType {
	private final MiKey typeName;

	public McPopupDataType(final MiKey typeName) {
		this.typeName = typeName;
	}

	public MiKey getTypeName() {
		return this.typeName;
	}

	@Override
	public MeType getType() {
		return MeType.POPUP;
	}

	@Override
	public McDataValue getNullValue() {
		// Passes this type's name on, so that the null value belongs to the same popup type.
		return McPopupDataValue.getNull(this.typeName);
	}

	@Override
	public String toString() {
		return "POPUP(" + this.typeName + ")";
	}
}
