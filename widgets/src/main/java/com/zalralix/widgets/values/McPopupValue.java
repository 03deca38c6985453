/*
 * An immutable popup selection identified by its type key and ordinal, which also carries a
 * display title, a literal name and an optional type version. Instances come only from the static
 * factories: create builds a full value, empty builds a type's nil selection, and copy rebuilds
 * one from any MiPopupValue. Equality, hashing and ordering look only at type and ordinal, so two
 * values with different titles or literal names still count as equal.
 */
package com.zalralix.widgets.values;

import com.zalralix.api.data.datavalue.McLiteralName;
import com.zalralix.api.data.datavalue.McPopupDataValue;
import com.zalralix.api.data.datavalue.MiLiteralName;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;

public final class McPopupValue implements MiPopupValue {

	private final MiKey type;
	private final Integer ordinal;
	private final MiLiteralName literalValue;
	private final MiText title;
	private final MiOpt<Integer> typeVersion;

	private McPopupValue(final MiKey type, final Integer ordinal, final MiText title, final MiLiteralName literalValue, final MiOpt<Integer> typeVersion) {
		super();
		this.type = type;
		this.ordinal = ordinal;
		this.title = title;
		this.literalValue = literalValue;
		this.typeVersion = typeVersion;
	}

	public static MiPopupValue create(final MiKey type, final Integer ordinal, final MiText title, final MiLiteralName literal, final MiOpt<Integer> typeVersion) {
		return new McPopupValue(type, ordinal, title, literal, typeVersion);
	}

	public static MiPopupValue empty(final MiKey type) {
		// The empty selection keeps the type but takes the nil ordinal, which is the only thing
		// isEmpty checks. Title, literal name and type version play no part in emptiness.
		return new McPopupValue(type, McPopupDataValue.NIL_ORDINAL, McPopupDataValue.EMPTY_TITLE, McLiteralName.NIL, McPopupDataValue.UNDEFINED_TYPE_VERSION);
	}

	public static MiPopupValue copy(final MiPopupValue popupValue) {
		return create(popupValue.getType(), popupValue.getOrdinal(), popupValue.getTitle(), popupValue.getLiteralName(), popupValue.getTypeVersion());
	}

	@Override
	public MiLiteralName getLiteralName() {
		return this.literalValue;
	}

	@Override
	public MiText getTitle() {
		return this.title;
	}

	@Override
	public Integer getOrdinal() {
		return this.ordinal;
	}

	@Override
	public MiKey getType() {
		return this.type;
	}

	@Override
	public MiOpt<Integer> getTypeVersion() {
		return this.typeVersion;
	}

	@Override
	public int compareTo(final MiPopupValue o) {
		// A null argument, or one of another type, yields -1 whatever the ordinals are. Within one
		// type the Integer ordinals decide: for example, ordinal 2 against 5 gives a negative
		// result.
		if (o == null || !o.getType().equalsTS(this.type)) {
			return -1;
		}
		return this.ordinal.compareTo(o.getOrdinal());
	}

	@Override
	public boolean isEmpty() {
		return McPopupDataValue.NIL_ORDINAL.equals(this.ordinal);
	}

	@Override
	public int hashCode() {
		// Hashes the ordinal alone. This agrees with equals, because equal values always share an
		// ordinal; values of different types with the same ordinal simply share a hash.
		return this.ordinal.hashCode();
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o) {
			return true;
		}
		// The classes must match exactly, so another MiPopupValue implementation with the same
		// type and ordinal is not equal to this one.
		if (o == null || o.getClass() != this.getClass()) {
			return false;
		} else {
			final McPopupValue popup = (McPopupValue)o;
			if (popup.type.equalsTS(this.type) && popup.ordinal.equals(this.ordinal)) {
				return true;
			}
			return false;
		}
	}

	@Override
	public String toString() {
		// Shows the title text, not the ordinal or the literal name.
		return this.title.asString();
	}

}
