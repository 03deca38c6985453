package com.zalralix.api.data.type;

import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.api.data.datavalue.McStringDataValue;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;

/**
 * String type bounded by a maximum length (bytes in the server charset).
 */
public final class McStringDataType implements MiDataType {
	/** The largest allowed length; used by "unlimited" string fields. */
	public static final int MAX_VALUE = 32000;
	/** The server's per-field limit. */
	public static final int SERVER_LIMIT = 4000;

	private final int maxLength;

	private McStringDataType(final int maxLength) {
		this.maxLength = maxLength;
	}

	/** None gives the server limit. */
	public static McStringDataType get(final MiOpt<Integer> maxLength) {
		return new McStringDataType(maxLength.getElse(SERVER_LIMIT).intValue());
	}

	public static McStringDataType getServerLimited() {
		return get(McOpt.opt(SERVER_LIMIT));
	}

	public int getMaxLength() {
		return this.maxLength;
	}

	@Override
	public MeType getType() {
		return MeType.STRING;
	}

	@Override
	public McDataValue getNullValue() {
		return McStringDataValue.getNull();
	}

	@Override
	public String toString() {
		return "STRING(" + this.maxLength + ")";
	}
}
